/*
 * Applies the same two-host routing as SdkHostRouteInterceptor, but replaces the fixed base prefix
 * with the chosen host plus herelink-task/. Requests use host 1 unless host 2 is configured and
 * was last fallen back to within 300 000 ms (five minutes). A non-2xx reply from host 1 triggers
 * one retry on host 2 and records the current time in the shared store.
 */
package com.zhuge;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Date;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.utils.DateTimerUtils;
import link.here.btprotocol.utils.store.SDKDataUtilStore;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TaskHostRouteInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;

        if (isTaskHost2Recent()) {
            // 使用 host2
            response = rewriteToTaskHost(chain, HereLinkManager.getInstance().getBusHost2());
        } else {
            // 使用 host（默认
            response = rewriteToTaskHost(chain, HereLinkManager.getInstance().getBusHost1());

            // 请求失败并且有 host2，重试一次
            if (!response.isSuccessful() && !TextUtils.isEmpty(HereLinkManager.getInstance().getBusHost2())) {
                response.close();
                response = rewriteToTaskHost(chain, HereLinkManager.getInstance().getBusHost2());
                // 更新 host2 的使用时间
                SDKDataUtilStore.saveLastHost2DataTime(DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss", new Date()));
            }
        }

        return response;
    }

    public final Response rewriteToTaskHost(Interceptor.Chain chain, String hereLinkHost) throws IOException {
        String host = hereLinkHost + "herelink-task/";
        // String.replace swaps every literal occurrence of the prefix, and the host is
        // concatenated as given, so it must end with a slash for the path to join. Example: host
        // "H/" turns prefix + "a/b" into "H/herelink-task/a/b".
        String urlNew = chain.request().url().toString().replace("https://www.lockapi.example/", host);
        Request request = chain.request().newBuilder().url(urlNew).build();
        return chain.proceed(request);
    }

    public final boolean isTaskHost2Recent() {
        if (TextUtils.isEmpty(HereLinkManager.getInstance().getBusHost2())) {
            return false;
        }
        Date lastHost2Time = DateTimerUtils.forStrFormatDate("yyyy-MM-dd HH:mm:ss", SDKDataUtilStore.getLastHost2DataTime());
        // A stored time in the future gives a negative elapsed value, which also counts as recent.
        long elapsedMs = System.currentTimeMillis() - lastHost2Time.getTime();
        return elapsedMs <= 300 * 1000;
    }
}
