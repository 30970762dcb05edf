/*
 * Fails requests at once while the server is marked unhealthy, and decides when to mark it so.
 * After a non-2xx response it probes an outside site with 2-second timeouts. If that probe
 * succeeds, the fault is blamed on the server: the health flag is cleared and a fresh
 * HealthCheckThread starts polling until the server recovers.
 */
package com.zhuge;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkCheckInterceptor implements Interceptor {
    /**
     * Static, so all instances share one poller; any earlier thread is interrupted before it is
     * replaced.
     */
    public static HealthCheckThread healthThread;

    public final boolean isInternetReachable() throws IOException {
        final Response response = new OkHttpClient().newBuilder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build()
                .newCall(new Request.Builder()
                        .url(HostSetting.resolve("https://www.baidu.com"))
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build())
                .execute();
        // isSuccessful reads the status code, which stays available after close.
        response.close();
        return response.isSuccessful();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if (!ServerState.isHealthy()) {
            throw new IOException();
        }

        Response response = chain.proceed(request);

        if (!response.isSuccessful() && isInternetReachable()) {
            ServerState.setHealthy(false);
            if (healthThread != null) {
                healthThread.interrupt();
            }
            healthThread = new HealthCheckThread();
            healthThread.start();
        }
        return response;
    }
}
