/*
 * Turns the first bind step's result into the second: on code 1 it runs
 * LockApiManager.bindWithCallback with the manager, ids, key and callback read from the wrapped
 * UserBindSdkCallback; any other code goes straight to that inner callback with null data.
 */
package com.zhuge;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.api.bean.UserBstBean;

/**
 * 绑定结果回调
 */
public class InstructCallback implements LockApiExecuteCallBack<UserBstBean> {

    public final UserBindSdkCallback bindCallback;

    public InstructCallback(UserBindSdkCallback callback) {
        bindCallback = callback;
    }

    @Override
    public void result(int errorCode, String message, UserBstBean data) {
        if (errorCode != 1)
            bindCallback.callback.result(errorCode, message, null);
        else
            LockApiManager.bindWithCallback(bindCallback.manager, bindCallback.deviceId, bindCallback.userId, bindCallback.openDoorKey, bindCallback.callback);
    }
}
