/*
 * Turns OkHttp callbacks into a typed result T or an error code, and delivers both on
 * HereLinkManager's handler. T is read at run time from the subclass's generic superclass, so a
 * subclass must name a concrete type argument. For URLs that ResponseCacheInterceptor reports as
 * cacheable, a network failure, a non-2xx status or an errorCode 996 body is answered from the
 * last stored response for that request. That stored response is looked up by buildCacheKey. Codes
 * used: -2000 for network or HTTP failures, -2001 for local problems, otherwise the server's
 * errorCode.
 */
package com.zhuge;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.http.HttpApiResult;
import link.here.btprotocol.utils.GsonUtil;
import link.here.btprotocol.utils.store.SDKDataUtilStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpCallback<T> implements Callback {

    public abstract void onSuccess(T result);

    public abstract void onError(int errorCode, String errorMessage);


    /**
     * 读取该请求缓存的响应，errorCode == 0 时回调成功结果。
     */
    public final void deliverCachedResult(Request originalRequest) {
        try {
            String cacheKey = ResponseCacheInterceptor.buildCacheKey(originalRequest);
            String cachedJson = SDKDataUtilStore.getLastHttpResponesDataCmd(cacheKey);

            if (TextUtils.isEmpty(cachedJson)) {
                postFailure(-2001, "\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002");
                return;
            }

            HttpApiResult apiResult = GsonUtil.changeGsonToBean(cachedJson, HttpApiResult.class);

            // A subclass that does not declare a type argument makes this cast throw
            // ClassCastException, which the catch below only prints, so no callback fires.
            ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
            if (type == null) {
                postFailure(-2001, "\u83b7\u53d6\u7c7b\u578b\u53c2\u6570\u9519\u8bef");
                return;
            }

            // On errorCode 0 the whole cached JSON, not a sub-field, is parsed into T; otherwise
            // the server's own code and message go to onError.
            if (apiResult.getErrorCode() == 0) {
                T result = GsonUtil.changeGsonToType(cachedJson, type.getActualTypeArguments()[0]);
                postSuccess(result);
            } else {
                postFailure(apiResult.getErrorCode(), apiResult.getMessage());
            }
        } catch (Exception e) {
            // Any exception here is only printed, and neither onSuccess nor onError is called.
            e.printStackTrace();
        }
    }


    public final void postSuccess(final T result) {
        try {
            final HereLinkManager sdkManager = HereLinkManager.getInstance();
            // The Thread object is only used as a Runnable: the handler runs run() on its own
            // looper thread, and the thread is never started.
            sdkManager.handler.post(new Thread() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp calls this for transport failures (no HTTP response at all); the error text is
        // the exception message.
        if (ResponseCacheInterceptor.isCacheableUrl(call.request().url().toString())) {
            deliverCachedResult(call.request());
        } else {
            postFailure(-2000, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff1a" + e.getMessage());
        }
    }


    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                if (ResponseCacheInterceptor.isCacheableUrl(call.request().url().toString())) {
                    deliverCachedResult(call.request());
                } else {
                    postFailure(-2000, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff1a\u670d\u52a1\u5668" + response.code());
                }
                return;
            }

            ResponseBody body = response.body();

            if (body == null) {
                postFailure(-2001, "body \u4e3a\u7a7a");
                return;
            }

            // string() consumes the body and can be read only once, so the text is kept for both
            // the 996 check and parsing.
            String bodyStr = body.string();

            // A 996 body from a cacheable URL is replaced by the cached response; from any other
            // URL it is parsed into T like a normal reply.
            if (ResponseCacheInterceptor.isCacheableUrl(call.request().url().toString()) && isTokenInvalid(bodyStr)) {
                deliverCachedResult(call.request());
                return;
            }

            ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
            if (type == null) {
                postFailure(-2001, "\u83b7\u53d6\u7c7b\u578b\u53c2\u6570\u9519\u8bef");
                return;
            }

            T result = GsonUtil.changeGsonToType(bodyStr, type.getActualTypeArguments()[0]);
            postSuccess(result);

        } catch (Exception e) {
            // Parse errors and a ClassCastException from the generic lookup both end here as -2001
            // with the exception's message.
            postFailure(-2001, e.getMessage());
        }
    }

    public final void postFailure(final int code, final String errorMsg) {
        try {
            final HereLinkManager sdkManager = HereLinkManager.getInstance();
            sdkManager.handler.post(new Thread() {
                @Override
                public void run() {
                    onError(code, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // errorCode 为 996 时返回 true
    public static boolean isTokenInvalid(String errorBody) {
        try {
            JsonObject jsonObject = GsonUtil.changeGsonToBean(errorBody, JsonObject.class);
            if (jsonObject.has("errorCode")) {
                int errorCode = jsonObject.get("errorCode").getAsInt();
                return errorCode == 996;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
