/*
 * Lazily created singleton, built under the class lock on first getInstance. Its client extends
 * the inherited one, so the cache and network-check interceptors run before the two added here.
 * post puts the api path after a fixed base URL, then sends the request as the parent does.
 */
package com.zhuge;

/**
 * Client of the lock platform's task service (busHost + "herelink-task/").
 */
public class ApiClient extends BaseHttpClient {
    public static ApiClient instance;

    public ApiClient() {
        client = client.newBuilder()
                .addInterceptor(new TaskHostRouteInterceptor())
                .addInterceptor(new BstHeaderInterceptor())
                .build();
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    @Override
    public void post(String api, String json, okhttp3.Callback callback) {
        super.post("https://www.lockapi.example/" + api, json, callback);
    }
}
