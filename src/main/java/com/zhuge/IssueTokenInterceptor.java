package com.zhuge;

import android.text.TextUtils;

import com.obterex.fun.funbase.model.HttpResult;

import java.io.IOException;
import java.nio.charset.Charset;

public class IssueTokenInterceptor implements okhttp3.w {

    @Override
    public okhttp3.ad intercept(okhttp3.w.a chain) throws IOException {
        okhttp3.ad response = chain.a(chain.a());
        final String newToken = response.a("X-FUN-ISSUE");
        // Only a non-empty value replaces the stored "client_jwt"; an empty or null one leaves it
        // unchanged.
        if (!TextUtils.isEmpty(newToken)) {
            PrefsCache.getInstance().putEncodedString("client_jwt", newToken);
        }
        reportFailedResponse(response);
        return response;
    }

    /**
     * 将服务端接口请求成功但返回错误信息的响应上报
     */
    private void reportFailedResponse(okhttp3.ad response) {
        okhttp3.ae responseBody = response.k();
        if (responseBody == null || response.h() != 200) {
            return;
        }
        // Any read or parse failure is printed and swallowed, so the response is still returned.
        try {
            okio.h source = responseBody.source();
            source.c(Long.MAX_VALUE); // Buffer the entire body.
            String originResponse = source.b().A().a(Charset.forName("UTF-8"));
            HttpResult result = JsonUtils.fromJson(originResponse, HttpResult.class);
            // Only bodies that parse and report !isOk() are sent; a null parse result is ignored.
            if (result != null && !result.isOk()) {
                ErrorReporter.reportMessage(CommonUtils.getAppContext(),
                        String.format("url:%s\n%s", String.valueOf(response.e().e()), originResponse));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
