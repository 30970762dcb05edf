/*
 * Drives lock binding and business authorization over HTTP, with results cached in BindStateStore.
 * bindLock makes two random strings and AES-encrypts them. It sends the first through saveSecret
 * and, through BindCallback and BindResultCallback, the second through initLockApp, storing both
 * plain values once both steps succeed. queryUserBst returns the UserBstBean cached per huid and
 * pid, or fetches and caches one. Callers get code 1 for success and the server's code otherwise.
 */
package com.zhuge;

import android.text.TextUtils;

import door.lock.ble.command.LockResponseParser;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.LockBtExecuteCallBack;
import link.here.btprotocol.http.HttpApiResult;
import link.here.btprotocol.http.api.bean.UserBstBean;
import link.here.btprotocol.utils.BitConverter;
import link.here.iot.jni.DoorLockKit;

public class DoorLockManager {
    public static DoorLockManager instance;

    /**
     * Creates the instance lazily, taking the lock only while it is still null.
     */
    public static DoorLockManager getInstance() {
        if (instance == null) {
            synchronized (DoorLockManager.class) {
                if (instance == null) {
                    instance = new DoorLockManager();
                }
            }
        }
        return instance;
    }

    public void bindLock(String lockId, LockBtExecuteCallBack callBack) {
        // If both randoms are stored, the lock counts as already bound, so success is reported
        // without a request.
        if (!TextUtils.isEmpty(BindStateStore.getInstance().getAppRandom(lockId))
                && !TextUtils.isEmpty(BindStateStore.getInstance().getSecretRandom(lockId))) {
            if (callBack != null) {
                callBack.result("", 1, "绑定成功");
            }
            return;
        }

        // 生成随机数
        String firstRandom = LockResponseParser.generateRandomString();
        String secondRandom = LockResponseParser.generateRandomString();

        // 使用AES加密第二次随机数
        String encryptedSecond  = BitConverter.toHexString(DoorLockKit.getInstance().aesEncrypt2(secondRandom.getBytes()), "");
        // 第一步：saveSecret
        String uAesRandom = BitConverter.toHexString(DoorLockKit.getInstance().aesEncrypt2(firstRandom.getBytes()), "");
        DoorLockApi.saveSecret(lockId,uAesRandom, new BindCallback(this,callBack, lockId, encryptedSecond, secondRandom, firstRandom));
    }

    /**
     * 请求授权码
     */
    public void queryUserBst(String appId,String huid, String pid, LockApiExecuteCallBack<UserBstBean> callback) {
        UserBstBean userBstBean = BindStateStore.getInstance().getUserBst(huid, pid);
        // callback must not be null here. A cached result is reported without a request.
        if (userBstBean != null) {
            callback.result(1, "成功", userBstBean);
            return;
        }
        DoorLockApi.authorizeBusiness(appId, huid, pid, new HttpCallback<HttpApiResult<UserBstBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBstBean> data) {
                // Server code 0 means success. It is turned into 1 for the caller, and the bean is
                // cached only in that case.
                if (data.getErrorCode() != 0) {
                    callback.result(data.getErrorCode(), data.getMessage(), null);
                } else {
                    BindStateStore.getInstance().saveUserBst(huid, pid, data.getData());
                    callback.result(1, data.getMessage(), data.getData());
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.result(code, message, null);
            }
        });

    }

}
