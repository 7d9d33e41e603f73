/*
 * Map helpers for the analytics code.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtil {
    /** A map of the given keys and values, in pairs. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> createMap(Object... keysAndValues) {
        final Map<K, V> map = new HashMap<>();
        // Pairs run key, value. An odd trailing key is dropped and a repeated key keeps its last
        // value, e.g. ("a",1,"b") gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    public static <K> void putIfNotEmpty(Map<K, Object> map, K key, String value) {
        // Null and empty strings are skipped.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
