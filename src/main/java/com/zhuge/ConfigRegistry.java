/*
 * Keeps a map of keyed Values and a list of listeners, both guarded by the instance lock.
 * copyValues hands out a snapshot, so callers never iterate the live map.
 */
package com.zhuge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigRegistry {

    private final Map<String, Value> valuesByKey = new HashMap<String, Value>();

    private final List<Listener> listeners = new ArrayList<Listener>();

    public synchronized void addListener(Listener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }

        this.listeners.add(listener);
    }

    public synchronized Map<String, Value> copyValues() {
        // This is a shallow copy: the map is new, but it holds the same Value objects.
        return new HashMap<String, Value>(valuesByKey);
    }

    public static interface Listener {
    }

    public static class Value {
        public int type;
        private Object rawValue;
        private Object altValue;

        /**
         * rawValue takes precedence over altValue. A null or String rawValue replaces the result,
         * while a rawValue of another type leaves altValue's string in place; e.g. rawValue 5 and
         * altValue "x" give "x".
         */
        public String asString() {
            String s = null;
            try {
                s = (String) altValue;
            } catch (ClassCastException e) {
            }
            try {
                s = (String) rawValue;
            } catch (ClassCastException e) {
            }
            return s;
        }

        public Number asNumber() {
            // The result defaults to 0 when neither field holds a Number. A non-null Number in
            // rawValue overrides altValue, and null fields are skipped.
            Number n = 0;
            if (altValue != null) {
                try {
                    n = (Number) altValue;
                } catch (ClassCastException e) {
                }
            }
            if (rawValue != null) {
                try {
                    n = (Number) rawValue;
                } catch (ClassCastException e) {
                }
            }
            return n;
        }

        public Boolean asBoolean() {
            // The same precedence applies here, with false as the default.
            Boolean b = false;
            if (altValue != null) {
                try {
                    b = (Boolean) altValue;
                } catch (ClassCastException e) {
                }
            }
            if (rawValue != null) {
                try {
                    b = (Boolean) rawValue;
                } catch (ClassCastException e) {
                }
            }
            return b;
        }
    }
}
