/*
 * Reads every response body in full. For a few door-lock endpoints it stores the body under a key
 * built from the request URL and body text, but only when the HTTP status is 2xx and the JSON
 * errorCode is 0. Reading consumes the body, so intercept returns a rebuilt response holding the
 * same text. Other interceptors also use bodyToString to read request bodies.
 */
package com.zhuge;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.IOException;

import link.here.btprotocol.utils.GsonUtil;
import link.here.btprotocol.utils.store.SDKDataUtilStore;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;

public class ResponseCacheInterceptor implements Interceptor {
    public static String logTag = "StoreDataInterceptor";

    public static String buildCacheKey(Request request)
    {
        // The key is the URL and body text joined with no separator; a bodiless request
        // contributes an empty string.
        return request.url().toString() + bodyToString(request);
    }

    public static String bodyToString(final Request request) {
        try {
            // A request without a body, such as a GET whose body() is null, lands in the catch and
            // yields an empty string.
            final BufferedSink buffer = new Buffer();
            request.body().writeTo(buffer);
            return buffer.getBuffer().readUtf8();
        } catch (final Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isCacheableUrl(String url) {

        if (url.contains("api/v2/sdk/execute/doorlock/open")) {

            return true;
        } else if (url.contains("api/v2/sdk/execute/get/doorlock/time/power")) {

            return true;
        } else if (url.contains("herelink/api/herelinkv2/sdk/door/lock/bluetooth/instruction/request")) {

            return true;
        }
         else {
            return false;
        }
    }

    public static boolean isSuccessResponse(String responseBody) {
        try {
            JsonObject jo = GsonUtil.changeGsonToBean(responseBody, JsonObject.class);
            // A body that is not JSON, or that lacks errorCode, throws and is reported as not
            // successful.
            int errorCode = jo.get("errorCode").getAsInt();
            if (errorCode == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        MediaType mediaType = response.body().contentType();

        // This URL comes from response.request(), which can differ from the request used for the
        // cache key when interceptors further down rewrite the URL.
        String requestUrl = response.request().url().toString();

        String responseBody = response.body().string();

        // 请求头和响应体中含有令牌和密钥，不写入日志
        Log.d(logTag, "\nRequest URl : " + response.request().url().toString() + "\n");

        if (response.isSuccessful() && isCacheableUrl(requestUrl) && isSuccessResponse(responseBody)) {
            //缓存响应数据
            SDKDataUtilStore.saveLastHttpResponesDataCmd(buildCacheKey(request), responseBody);
        }
        return response.newBuilder().body(ResponseBody.create(mediaType, responseBody)).build();
    }
}
