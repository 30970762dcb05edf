/*
 * Forwards user identity and analytics events to ZhugeSDK. Map-based events become a JSONObject
 * first, with values that match RegexPatterns.amountWithCommas rewritten by
 * CommonUtils.stripTrailingZeros; JSON events pass straight through.
 */
package com.zhuge;

import android.content.Context;
import android.text.TextUtils;

import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class ZhugeTracker {

    /**
     * 识别用户
     */
    public static void identify(String uid) {
        JSONObject identify = new JSONObject();
        // Uses the application context from CommonUtils and sends an empty property object along
        // with the uid.
        ZhugeSDK.getInstance().identify(CommonUtils.getAppContext(), uid, identify);
    }

    /**
     * 使用 Map 进行数据统计
     */
    public static void trackWithMap(Context context, String eventName, HashMap<String, String> eventMap) {
        JSONObject event = toJsonObject(eventMap);
        ZhugeSDK.getInstance().track(context, eventName, event);

    }

    public static JSONObject toJsonObject(HashMap<String, String> eventMap) {
        JSONObject eventJson = new JSONObject();

        // An exception stops the loop but keeps the keys already added, so a partial object is
        // returned after logging.
        try {
            for (String key : eventMap.keySet()) {
                String value = eventMap.get(key);
                // RegexPatterns.matches decides which values count as amounts; only those are
                // rewritten, and all others are stored unchanged.
                if (RegexPatterns.matches(value, RegexPatterns.amountWithCommas)) {
                    value = CommonUtils.stripTrailingZeros(value);
                }

                eventJson.put(key, value);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }

        return eventJson;
    }

    /**
     * 是单一属性的统计
     *
     * @param eventName  事件名
     * @param attrName   参数名
     * @param attrValues 参数 value
     */
    public static void trackSingleProperty(Context context, String eventName, String attrName, String attrValues) {

        try {
            HashMap<String, String> tempMap = new HashMap<>();

            // If either the name or the value is empty, the event is still tracked, just with no
            // properties.
            if (!TextUtils.isEmpty(attrName) && !TextUtils.isEmpty(attrValues)) {
                tempMap.put(attrName, attrValues);
            }

            trackWithMap(context, eventName, tempMap);
        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    /**
     * 使用 Json 统计数据
     *
     * @param eventName 事件名
     */
    public static void trackWithJson(Context context, String eventName, JSONObject eventJson) {
        ZhugeSDK.getInstance().track(context, eventName, eventJson);
    }

}
