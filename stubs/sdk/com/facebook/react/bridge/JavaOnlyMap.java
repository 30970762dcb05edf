/* Stand-in for React Native's JavaOnlyMap: a WritableMap held in a plain Java map (no native memory). */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only string, int, map and array values can be put; React Native's map also takes doubles,
 * booleans and null.
 */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    /** Nested maps and arrays come back as HashMap and ArrayList, as JavaScript would see them. */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            map.put(e.getKey(), JavaOnlyArray.plain(e.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
