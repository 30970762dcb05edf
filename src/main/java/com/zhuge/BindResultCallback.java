/*
 * Finishes binding after the second request. On success it stores both plain randoms for the lock,
 * which later makes bindLock report success without any request.
 */
package com.zhuge;

import link.here.btprotocol.http.HttpApiResult;

class BindResultCallback extends HttpCallback<HttpApiResult<Object>> {
    private final BindCallback bindCallback;

    BindResultCallback(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    @Override
    public void onSuccess(HttpApiResult<Object> data) {
        // 检查请求是否成功
        if (data.getErrorCode() != 0) {
            // 请求失败，将错误信息返回给App调用者
            if (bindCallback.callback != null) {
                // A server failure is passed on with the server's own code, so the caller never
                // sees 1 here.
                bindCallback.callback.result("", data.getErrorCode(), data.getMessage());
            }
            return;
        }

        // 绑定成功
        BindStateStore.getInstance().saveAppRandom(bindCallback.deviceId, bindCallback.secondRandom);
        BindStateStore.getInstance().saveSecretRandom(bindCallback.deviceId, bindCallback.firstRandom);

        // 返回成功消息给App调用者
        if (bindCallback.callback != null) {
            bindCallback.callback.result("", 1, "绑定成功");
        }
    }

    @Override
    public void onError(int code, String message) {
        // 请求出错，将错误信息返回给App调用者
        if (bindCallback.callback != null) {
            bindCallback.callback.result("", code, message);
        }
    }
}
