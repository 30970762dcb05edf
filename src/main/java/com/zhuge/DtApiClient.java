/*
 * Singleton HTTP client for the door-lock endpoints used by DoorLockApi. It copies the inherited
 * OkHttp client, adds two interceptors, and prefixes a fixed base URL to each relative path given
 * to post.
 */
package com.zhuge;

/**
 * SDK API客户端
 */
public class DtApiClient extends BaseHttpClient {
    public static DtApiClient instance;

    public DtApiClient() {
        // newBuilder keeps the inherited client's settings, and the interceptors run in the order
        // they are added.
        client = client.newBuilder()
                .addInterceptor(new SdkHostRouteInterceptor())
                .addInterceptor(new BstHeaderInterceptor())
                .build();
    }

    public static DtApiClient getInstance() {
        if (instance == null) {
            synchronized (DtApiClient.class) {
                if (instance == null) {
                    instance = new DtApiClient();
                }
            }
        }
        return instance;
    }

    @Override
    public void post(String api, String json, okhttp3.Callback callback) {
        super.post("https://www.lockapi.example/" + api, json, callback);
    }
}
