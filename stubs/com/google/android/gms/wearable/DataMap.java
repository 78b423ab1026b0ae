// Stand-in for Google Play services (Wearable data layer: DataMap), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Typed key/value map carried by data items. A getter whose key is missing or holds another
 * type returns the default.
 */
public class DataMap {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public DataMap() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, Boolean.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : defaultValue;
    }

    public void putLong(String key, long value) {
        values.put(key, Long.valueOf(value));
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object v = values.get(key);
        return v instanceof Long ? ((Long) v).longValue() : defaultValue;
    }

    public void putLongArray(String key, long[] value) {
        values.put(key, value);
    }

    public long[] getLongArray(String key) {
        Object v = values.get(key);
        return v instanceof long[] ? (long[]) v : null;
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public Asset getAsset(String key) {
        Object v = values.get(key);
        return v instanceof Asset ? (Asset) v : null;
    }

    /** Copies every entry of other into this map (arrays are copied). */
    public void putAll(DataMap other) {
        for (Map.Entry<String, Object> e : other.values.entrySet()) {
            Object v = e.getValue();
            values.put(e.getKey(), v instanceof long[] ? ((long[]) v).clone() : v);
        }
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** A separate map with the same entries. */
    DataMap copy() {
        DataMap c = new DataMap();
        c.putAll(this);
        return c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataMap{");
        boolean first = true;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            Object v = e.getValue();
            sb.append(e.getKey()).append('=')
                    .append(v instanceof long[] ? java.util.Arrays.toString((long[]) v) : v);
        }
        return sb.append('}').toString();
    }
}
