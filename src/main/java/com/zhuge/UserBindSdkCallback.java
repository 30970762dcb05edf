/*
 * Handles the SDK bind result in the bind chain. On success it calls DoorLockManager.queryUserBst
 * with the registered app id, deviceId and userId, and wraps itself in InstructCallback so the
 * last step can reach the stored arguments and the caller's callback.
 */
package com.zhuge;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.SdkExecuteCallBack;

/**
 * 绑定回调
 */
public class UserBindSdkCallback implements SdkExecuteCallBack {

    /**
     * Holds the bindUserSdk arguments until InstructCallback hands them to the last step.
     */
    public final LockApiManager manager;
    public final LockApiExecuteCallBack callback;
    public final String deviceId;
    public final String userId;
    public final String openDoorKey;

    public UserBindSdkCallback(LockApiManager manager, LockApiExecuteCallBack callback, String deviceId, String userId, String openDoorKey) {
        this.manager = manager;
        this.callback = callback;
        this.deviceId = deviceId;
        this.userId = userId;
        this.openDoorKey = openDoorKey;
    }

    @Override
    public void result(int errCode, String msg) {
        // Only code 1 from the SDK bind moves on to queryUserBst. Any other code, 0 included, goes
        // straight to the caller with null data.
        if (errCode != 1) callback.result(errCode, msg, null);
        else DoorLockManager.getInstance().queryUserBst(SdkManager.getInstance().getConfig().getAppId(), deviceId, userId, new InstructCallback(this));
    }
}
