/*
 * Wraps one SharedPreferences file named after the package plus ".cache", opened in private mode
 * through the application context from CommonUtils. getInstance creates the single instance on
 * first use. The typed getters and setters read and write straight through it, putValue dispatches
 * on the runtime type of the value, and the encoded-string pair stores text as Base64 through
 * putValue.
 */
package com.zhuge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

public class PrefsCache {
    private static PrefsCache instance;

    private SharedPreferences prefs = null;

    private PrefsCache() {
        Context context = CommonUtils.getAppContext();

        // If no app context exists when the instance is built, prefs stays null for that
        // instance's whole life; only putValue checks for this, so the other methods need the
        // context ready before the first getInstance call.
        if(context != null) {
            prefs = context.getSharedPreferences(context.getPackageName() + ".cache", Context.MODE_PRIVATE);

        }
    }

    public static PrefsCache getInstance() {
        if (instance == null) {
            instance = new PrefsCache();
        }
        return instance;
    }

    // stores the value Base64-encoded
    public void putEncodedString(final String key, final String value) {
        // getBytes uses the platform charset, and Base64.DEFAULT adds line breaks every 76
        // characters plus a trailing newline; for example "ab" is stored as "YWI=" plus a newline,
        // a form that decode accepts.
        final String base64value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        putValue(key, base64value);
    }

    public String getDecodedString(final String key) {
        String base64value = prefs.getString(key, "");
        // A missing key and a stored empty string both return "" without decoding.
        if (!TextUtils.isEmpty(base64value)) {
            return new String(Base64.decode(base64value.getBytes(), Base64.DEFAULT));
        }
        return base64value;
    }

    public String getString(final String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after sees the new value.
        editor.apply();
    }

    public Integer getInt(final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(final String key, final int value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public Long getLong(final String key, final long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(final String key, final long value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Does nothing when prefs is null. Boolean, String, Float, Integer and Long are stored
     * natively. Any other value, including Double and null, is stored as a string from
     * JsonUtils.toJsonOrNull, so it must be read back with getString.
     */
    public void putValue(final String key, final Object value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, JsonUtils.toJsonOrNull(value));
            }
            editor.apply();
        }
    }


}
