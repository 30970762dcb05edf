/*
 * Holds one Gson, built in the static initializer to read and write dates as yyyy-MM-dd HH:mm:ss,
 * and routes all three JSON conversions through it.
 */
package link.here.btprotocol.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtil {
    public volatile static Gson instance;
    static {
        instance = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    public static <T> T changeGsonToBean(String json, Class<T> cls) {
        return instance.fromJson(json, cls);
    }
    /**
     * Takes a Type so generic targets such as lists keep their element type.
     */
    public static <T> T changeGsonToType(String gsonString, Type type) {
        return instance.fromJson(gsonString, type);
    }
    public static String createGsonString(Object object) {
        return instance.toJson(object);
    }

}
