/*
 * Stand-in for the Zhuge analytics SDK's ZhugeSDK (it uploads to the vendor's servers): identify and track
 * build the events the SDK would send and keep them, in order, in {@link #getEvents()}.
 */
package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();
    private final List<JSONObject> events = new ArrayList<>();
    private String userId = "";

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void identify(Context context, String uid, JSONObject properties) {
        userId = uid;
        events.add(event("identify", uid, properties));
    }

    public synchronized void track(Context context, String eventName, JSONObject properties) {
        events.add(event("track", eventName, properties));
    }

    /** The events built so far, oldest first. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    private JSONObject event(String type, String name, JSONObject properties) {
        try {
            return new JSONObject().put("type", type).put("name", name).put("uid", userId)
                    .put("time", System.currentTimeMillis())
                    .put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
