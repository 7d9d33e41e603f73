/*
 * Debug logger that puts the logger's name before each message sent to the Android log.
 */
package csdk.gluads.util.log;

import android.util.Log;

public class YLogger {
    private final String mName;

    YLogger(String name) {
        mName = name;
    }

    public void d(String tag, String message) {
        Log.d(tag, mName + ": " + message);
    }
}
