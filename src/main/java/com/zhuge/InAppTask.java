package com.zhuge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppTask extends Task {

    private JSONObject inAppData;

    public InAppTask(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public void handleResult() {
        if (isSuccess()) {
            // Pending in-app data is cleared on success, before the listener runs.
            Tracker.getInstance().setInAppData("");
            if (((InAppHost) getCallback()).getInAppListener() != null) {
                long mills = System.currentTimeMillis();
                // Records the time since InAppUtils.startTime. For example, start 1000 and now
                // 1350 records 350.
                InAppUtils.costTimes.put(mills - InAppUtils.startTime);
                ((InAppHost) getCallback()).getInAppListener().zgOnInAppDataReturned(getInAppData());
            }
        } else {
            if (((InAppHost) getCallback()).getInAppListener() != null) {
                ((InAppHost) getCallback()).getInAppListener().zgOnFailed(getErrorMessage());
            }
        }
    }

    @Override
    public void parseResult(JSONObject cloudObject) throws JSONException {
        if (cloudObject.has("inapp_data")) {
            inAppData = InAppUtils.parseJson(cloudObject.getString("inapp_data"));
        }
        // When the key is absent or parsing yields null, an empty object is used, so the puts
        // below always have a target.
        if (inAppData == null) {
            inAppData = new JSONObject();
        }
        // tag_deep is 0 when the data has entries and 2 when it is empty. It is set before channel
        // is added.
        if (inAppData.length() > 0) {
            inAppData.put("tag_deep", 0);
        } else {
            inAppData.put("tag_deep", 2);
        }
        if (cloudObject.has("channels")) {
            JSONArray jsonArray = cloudObject.getJSONArray("channels");
            if (inAppData != null) {
                // Only the first channel is kept. optString gives "" for an empty array.
                String channel = jsonArray.optString(0);
                inAppData.put("channel", channel);
            }
        }
    }

    public JSONObject getInAppData() {
        return inAppData;
    }
}
