/*
 * Reads typed values out of loosely typed maps: each getter looks up the exact key, accepts the
 * native type or its string form, and falls back to a default when the map or the value is null.
 */
package csdk.gluads.util;

import java.util.Map;

/**
 * Typed reads from config and event maps. A null map reads as empty; a key with dots is one plain
 * key. Numbers may come as any Number, booleans and numbers also as strings.
 */
public class ConfigUtil {
    public static String getString(Map<String, ?> map, String key) {
        return getString(map, key, null);
    }

    public static String getString(Map<String, ?> map, String key, String defaultValue) {
        final Object value = map != null ? map.get(key) : null;
        // Any non-null value becomes its string, so the number 3 reads as "3".
        return value != null ? value.toString() : defaultValue;
    }

    public static boolean getBoolean(Map<String, ?> map, String key) {
        return getBoolean(map, key, false);
    }

    public static boolean getBoolean(Map<String, ?> map, String key, boolean defaultValue) {
        final Object value = map != null ? map.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the text "true", in any case, gives true; "yes" or "1" give false, not the default.
        return value != null ? Boolean.parseBoolean(value.toString()) : defaultValue;
    }

    public static int getInteger(Map<String, ?> map, String key, int defaultValue) {
        final Number value = getNumber(map, key);
        // intValue truncates: a value of 2.9 or "2.9" gives 2.
        return value != null ? value.intValue() : defaultValue;
    }

    public static long getLong(Map<String, ?> map, String key) {
        // A missing key gives 0, not null.
        return getNullableLong(map, key, 0L);
    }

    public static Long getNullableLong(Map<String, ?> map, String key, Long defaultValue) {
        final Number value = getNumber(map, key);
        return value != null ? Long.valueOf(value.longValue()) : defaultValue;
    }

    public static double getDouble(Map<String, ?> map, String key) {
        final Number value = getNumber(map, key);
        return value != null ? value.doubleValue() : 0;
    }

    private static Number getNumber(Map<String, ?> map, String key) {
        final Object value = map != null ? map.get(key) : null;
        if (value instanceof Number) {
            return (Number) value;
        }
        // Other values are parsed as a double, so "30" becomes 30.0; text that is not a number
        // throws NumberFormatException rather than giving the default.
        return value != null ? Double.valueOf(value.toString()) : null;
    }

    public static <K, V> Map<K, V> getMap(Map<String, ?> map, String key) {
        return getMap(map, key, null);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> getMap(Map<String, ?> map, String key, Map<K, V> defaultValue) {
        final Object value = map != null ? map.get(key) : null;
        // A value that is present but not a map gives the default, not an error; the cast is
        // unchecked, so wrong key or value types show only when used.
        return value instanceof Map ? (Map<K, V>) value : defaultValue;
    }

    /** The value as a map; a required key that is missing throws. */
    public static <K, V> Map<K, V> getConfigMapVariant(Map<String, ?> map, String key,
                                                       boolean required, Map<K, V> defaultValue) {
        // Required means present and non-null; a present value that is not a map still passes and
        // returns defaultValue.
        if (required && (map == null || map.get(key) == null)) {
            throw new IllegalArgumentException("Missing config key " + key);
        }
        return getMap(map, key, defaultValue);
    }

    public static Map<String, Object> configSdk(Map<String, ?> config) {
        // The "sdk" submap, or null if it is absent or not a map.
        return getMap(config, "sdk");
    }

    public static Map<String, Object> configDisabled(Map<String, ?> config) {
        return getMap(config, "disabled");
    }
}
