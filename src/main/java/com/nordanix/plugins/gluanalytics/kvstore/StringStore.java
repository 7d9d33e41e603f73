package com.nordanix.plugins.gluanalytics.kvstore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The last analytics values handed out, for the rest of the program to read. */
public class StringStore {
    public enum Key {
        ANALYTICS_APP_NAME, ANALYTICS_ENV, ANALYTICS_ID, REV_ID, SESSION_ID
    }

    private static final Map<Key, String> sValues = new ConcurrentHashMap<>();

    /** A null value removes the key. */
    public static void set(Key key, String value) {
        if (value != null) {
            sValues.put(key, value);
        } else {
            sValues.remove(key);
        }
    }

    public static String get(Key key) {
        return sValues.get(key);
    }
}
