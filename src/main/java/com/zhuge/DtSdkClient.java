/*
 * Second singleton HTTP client, built like DtApiClient but with SignatureInterceptor followed by
 * ProtocolHostInterceptor. Both post and get prepend the same fixed base URL to the relative path.
 */
package com.zhuge;

/**
 * API 客户端
 */
public class DtSdkClient extends BaseHttpClient {
    public static DtSdkClient instance;

    public DtSdkClient() {
        // The inherited client is replaced, so requests sent through the base-class methods pass
        // through both interceptors.
        client = client.newBuilder()
                .addInterceptor(new SignatureInterceptor())
                .addInterceptor(new ProtocolHostInterceptor())
                .build();
    }

    public static DtSdkClient getInstance() {
        if (instance == null) {
            synchronized (DtSdkClient.class) {
                if (instance == null) {
                    instance = new DtSdkClient();
                }
            }
        }
        return instance;
    }

    @Override
    public void post(String api, String json, okhttp3.Callback callback) {
        super.post("https://www.lockapi.example/" + api, json, callback);
    }

    @Override
    public void get(String api, okhttp3.Callback callback) {
        super.get("https://www.lockapi.example/" + api, callback);
    }
}
