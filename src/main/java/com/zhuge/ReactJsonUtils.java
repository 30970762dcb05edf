/*
 * Converts React Native ReadableMaps to JSONObject by parsing the map's string form, and copies
 * keys from one JSON object to another. Failures are logged under "RNZhugePlugin" rather than
 * thrown.
 */
package com.zhuge;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import java.util.Iterator;

import org.json.JSONObject;

public class ReactJsonUtils {

    public static JSONObject toJsonObject(ReadableMap map) {

        if (map == null) return null;
        JSONObject jsonObject = null;
        ReadableNativeMap readableNativeMap = null;
        try {
            readableNativeMap = (ReadableNativeMap) map;
            // The entries are read from the nested object under the key "NativeMap" in the parsed
            // string.
            jsonObject = new JSONObject(map.toString())
                                 .getJSONObject("NativeMap");
        } catch (Exception e) {
            Log.e("RNZhugePlugin", e.getMessage());
            // As a fallback, the simple name of the map class's superclass is used as the nested
            // key; null is returned if this also fails.
            String name = readableNativeMap.getClass()
                                  .getSuperclass()
                                  .getSimpleName();
            try {
                jsonObject = new JSONObject(map.toString())
                                     .getJSONObject(name);
            } catch (Exception e2) {
                Log.e("RNZhugePlugin", e2.getMessage());
            }
        }
        return jsonObject;
    }

    public static void copyJson(JSONObject src, JSONObject dst) {
        try {
            Iterator<String> iterator = src.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Existing keys in dst are overwritten. An exception stops the copy, and keys
                // already put stay in place.
                dst.put(key, src.get(key));
            }
        } catch (Exception e) {
            Log.e("RNZhugePlugin", e.getMessage());
        }
    }


}
