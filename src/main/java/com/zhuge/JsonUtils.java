/*
 * One shared Gson instance serves every call, which Gson allows across threads. The Type overload
 * is for generic targets such as a list type built with a TypeToken, and a null json string gives
 * null.
 */
package com.zhuge;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson to and from JSON. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** A null object gives a null string, not the text "null". */
    public static String toJsonOrNull(Object object) {
        return object == null ? null : GSON.toJson(object);
    }
}
