/*
 * Inspects each OkHttp response after it returns. A token sent back in the X-FUN-ISSUE header
 * replaces the stored client token. HTTP 200 responses whose JSON body is not ok are reported
 * together with their URL.
 */
package com.zhuge;

import android.text.TextUtils;

import com.obterex.fun.funbase.model.HttpResult;

import java.io.IOException;
import java.nio.charset.Charset;

public class IssueTokenInterceptor implements okhttp3.Interceptor {

    @Override
    public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        okhttp3.Response response = chain.proceed(chain.request());
        final String newToken = response.header("X-FUN-ISSUE");
        if (!TextUtils.isEmpty(newToken)) {
            PrefsCache.getInstance().putEncodedString("client_jwt", newToken);
        }
        reportFailedResponse(response);
        return response;
    }

    /**
     * 将服务端接口请求成功但返回错误信息的响应上报
     */
    private void reportFailedResponse(okhttp3.Response response) {
        okhttp3.ResponseBody responseBody = response.body();
        if (responseBody == null || response.code() != 200) {
            return;
        }
        try {
            okio.BufferedSource source = responseBody.source();
            // The body is buffered in full and read from a clone of the buffer, so the response
            // passed on can still read its whole body.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            String originResponse = source.getBuffer().clone().readString(Charset.forName("UTF-8"));
            HttpResult result = JsonUtils.fromJson(originResponse, HttpResult.class);
            // A body that is not HttpResult JSON is not reported: a null result is skipped and a
            // parse exception is caught below.
            if (result != null && !result.isOk()) {
                ErrorReporter.reportMessage(CommonUtils.getAppContext(),
                        String.format("url:%s\n%s", String.valueOf(response.request().url()), originResponse));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
