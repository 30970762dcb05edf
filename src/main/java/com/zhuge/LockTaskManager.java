/*
 * Wraps two TaskApi requests behind a lazily created shared instance. fetchLockTasks sends the
 * config appId, a device id and task keys; reportTaskResult sends a sequence number and an int
 * result. Each forwards the server's code, message and data to the caller's callback unchanged on
 * success. On a transport error it passes the error code and message with null data.
 */
package com.zhuge;

import java.util.List;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.HttpApiResult;
import link.here.btprotocol.http.api.bean.LockTaskBean;

/**
 * 任务相关接口
 */
public class LockTaskManager {

    /**
     * The shared instance, null until the first getInstance call; it is the only field, so calls
     * share no request state.
     */
    public static LockTaskManager instance;

    /**
     * 通过标识符查询等待执行的任务的中转接口。
     *
     * @param deviceId    锁具ID
     * @param taskKeyList 任务KEY
     */
    public void fetchLockTasks(String deviceId, List<String> taskKeyList, final LockApiExecuteCallBack<List<LockTaskBean>> callback) {
        // The appId is read from SdkManager's config at call time and placed first, before
        // deviceId and the key list.
        TaskApi.getTasks(SdkManager.getInstance().getConfig().getAppId(), deviceId, taskKeyList, new HttpCallback<HttpApiResult<List<LockTaskBean>>>() {
            @Override
            public void onSuccess(HttpApiResult<List<LockTaskBean>> listHttpApiResult) {
                // A server code of 0 is not turned into 1 here, unlike some LockApiManager
                // queries.
                callback.result(listHttpApiResult.getErrorCode(), listHttpApiResult.getMessage(), listHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 根据任务标识符执行任务结果
     *
     * @param seqNum   任务标识符
     * @param result   任务结果
     * @param callback 执行结果回调，errCode:0：请求执行失败，1：请求执行成功
     */
    public void reportTaskResult(String seqNum, int result, LockApiExecuteCallBack<String> callback) {
        // Sends only seqNum and result (an int), with no appId.
        TaskApi.reportTaskCallback(seqNum, result, new HttpCallback<HttpApiResult<String>>() {
            @Override
            public void onSuccess(HttpApiResult<String> stringHttpApiResult) {
                callback.result(stringHttpApiResult.getErrorCode(), stringHttpApiResult.getMessage(), stringHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    public static LockTaskManager getInstance() {
        if (instance == null) {
            // The lock and the second null check stop two threads that both saw null from creating
            // two managers.
            synchronized (LockTaskManager.class) {
                if (instance == null) {
                    instance = new LockTaskManager();
                }
            }
        }
        return instance;
    }
}
