/*
 * Pairs a lock command with the callback that reports on it; getParams and getLockInfo both return
 * the same request. The queue slot in LockCmdManager is freed only when a result other than 400
 * passes through getResultCallback's wrapper. getProgressCallback hands out the bare callback,
 * which never frees the slot.
 */
package com.zhuge;

import link.here.btprotocol.LockApiExecuteCallBack;

/**
 * A queued lock command: the request and the caller's callback. Progress (code 400) and the final
 * result go to the same callback; the final result also ends the request in LockCmdManager.
 */
public class InstructRequest {
    public UserReqIndexCmdBean request;
    public LockApiExecuteCallBack callback;

    public void setRequest(UserReqIndexCmdBean request) {
        this.request = request;
    }

    public void setCallback(LockApiExecuteCallBack callback) {
        this.callback = callback;
    }

    public UserReqIndexCmdBean getParams() {
        return request;
    }

    public UserReqIndexCmdBean getLockInfo() {
        return request;
    }

    @SuppressWarnings("unchecked")
    public LockApiExecuteCallBack getResultCallback() {
        return new LockApiExecuteCallBack() {
            @Override
            public void result(int code, String message, Object data) {
                callback.result(code, message, data);
                // Code 400 counts as progress, so the request keeps its slot and any other code
                // ends it. A repeated final result does no harm, because finish removes the map
                // entry only while it still maps to this request.
                if (code != 400) {
                    LockCmdManager.getInstance().finish(InstructRequest.this);
                }
            }
        };
    }

    public LockApiExecuteCallBack getProgressCallback() {
        return callback;
    }
}
