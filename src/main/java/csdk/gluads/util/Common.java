/*
 * Static helpers: running a Callable with checked exceptions made unchecked, making a HashMap,
 * copying a map with its values as strings, turning empty strings into null, and posting work to
 * the main thread.
 */
package csdk.gluads.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class Common {
    public static <T> T call(Callable<T> callable) {
        // Runtime exceptions pass through unchanged; checked ones are wrapped, so callers need no
        // throws clause.
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <K, V> Map<K, V> createMap() {
        return new HashMap<>();
    }

    /** Each value as its string; null gives an empty map. */
    public static Map<String, String> mapSSFromConfig(Map<String, ?> config) {
        final Map<String, String> map = createMap();
        if (config != null) {
            for (Map.Entry<String, ?> e : config.entrySet()) {
                // A null value stays null rather than becoming the text "null".
                map.put(e.getKey(), e.getValue() != null ? e.getValue().toString() : null);
            }
        }
        return map;
    }

    public static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    public static void runOnUIThread(Runnable runnable) {
        // Always posts, so the runnable runs later even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
