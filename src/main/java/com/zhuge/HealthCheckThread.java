package com.zhuge;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.http.HttpApiResult;
import link.here.btprotocol.utils.GsonUtil;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Polls the health endpoint until the server reports healthy. NetworkCheckInterceptor starts this
 * thread after a server-side failure.
 */
public class HealthCheckThread extends Thread{
        @Override
        public void run() {
            try {
                // The sleep comes first, so the first probe runs 90 s after start. An interrupt
                // during the sleep ends the loop through the catch; a failed probe waits for the
                // next one.
                while(!ServerState.isHealthy()){
                    Thread.sleep(90000);
                    try {
                        pollHealth();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public final void pollHealth() throws IOException {
            Response response = new OkHttpClient().newBuilder()
                    .connectTimeout(4, TimeUnit.SECONDS)
                    .readTimeout(4, TimeUnit.SECONDS)
                    .build()
                    .newCall(new Request.Builder()
                            .url(HereLinkManager.getInstance().getProtocolHost() + "herelink/api/herelinkv2/sdk/health")
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build())
                    .execute();

            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                // Only errorCode 0 in the parsed body counts as healthy. If the parse throws,
                // polling stops in run's catch.
                if (GsonUtil.changeGsonToBean(responseBody, HttpApiResult.class).getErrorCode() == 0) {
                    ServerState.setHealthy(true);
                    interrupt();
                }
            }
        }
    }
