/*
 * Handles the reply to the first bind step, which saved the encrypted first random. On success it
 * starts the second step by sending the encrypted second random, and passes itself to
 * BindResultCallback so the randoms and the caller's callback carry through.
 */
package com.zhuge;

import link.here.btprotocol.LockBtExecuteCallBack;
import link.here.btprotocol.http.HttpApiResult;

class BindCallback extends HttpCallback<HttpApiResult<Object>> {
    /**
     * These fields are package-visible because BindResultCallback reads them after the second
     * request completes.
     */
    final LockBtExecuteCallBack callback;
    final String deviceId;
    private final String encryptedSecond;
    final String secondRandom;
    final String firstRandom;


    BindCallback(DoorLockManager doorLockManager, LockBtExecuteCallBack callback, String deviceId,
                 String encryptedSecond, String secondRandom, String firstRandom) {
        this.callback = callback;
        this.deviceId = deviceId;
        this.encryptedSecond = encryptedSecond;
        this.secondRandom = secondRandom;
        this.firstRandom = firstRandom;
    }

    @Override
    public void onSuccess(HttpApiResult<Object> data) {
        // 检查请求是否成功
        if (data.getErrorCode() != 0) {
            // 请求失败，将错误信息返回给App调用者
            if (callback != null) {
                // A non-zero server code goes back to the caller with an empty first argument, and
                // the chain stops here.
                callback.result("", data.getErrorCode(), data.getMessage());
            }
            return;
        }
        DoorLockApi2.initLockApp(deviceId, encryptedSecond, new BindResultCallback(this));
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.result("", code, message);
        }
    }
}
