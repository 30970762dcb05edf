/*
 * Reads and writes strings in the app's default SharedPreferences, reached through
 * AppContextHolder's context. persistObject stores each declared field of an object as a string
 * under the field's name.
 */
package com.zhuge;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.chinaums.pppay.app.AppContextHolder;

import java.lang.reflect.Field;

public class PreferenceStore {
    private static final String DEFAULT_STRING_VALUE = "";

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
    }

    public static String getString(String key) {
        return getSharedPreferences().getString(key, DEFAULT_STRING_VALUE);
    }

    public static void persistObject(Object obj, Class<?> fieldClass) {
        Field[] fields = fieldClass.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // Every value goes through String.valueOf, so a null field is stored as "null". A
                // field that fails to read is logged and skipped. Only fieldClass's own declared
                // fields count, not inherited ones.
                persistString(field.getName(), String.valueOf(field.get(obj)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void persistString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
