package com.zhuge;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallOpenTask extends Task {

    private int newInstall;
    private int newOpen;

    public InstallOpenTask(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public void handleResult() {
        // Both branches call onFinished, so the listener cannot tell failure from success.
        // getCallback must be a TaskListener.
        if (isSuccess()) {
            ((TaskListener) getCallback()).onFinished();
        } else {
            ((TaskListener) getCallback()).onFinished();
        }
    }

    @Override
    public void parseResult(JSONObject cloudObject) throws JSONException {
        // getInt throws JSONException if either key is missing or not numeric.
        newInstall = cloudObject.getInt("new_install");
        newOpen = cloudObject.getInt("new_open");
    }

}
