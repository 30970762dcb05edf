/*
 * Builds one OkHttpClient per instance, with the response cache first and the network check
 * second, and sends every request asynchronously. Subclasses replace client with an extended copy,
 * so the interceptors they add run after these. Callbacks come back on OkHttp's dispatcher
 * threads, not on the caller's thread.
 */
package com.zhuge;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Parent of the lock platform clients: JSON posts and gets, answered through an OkHttp callback.
 * The response cache sees each request before the subclasses' host rewriting, so its key is the
 * URL the caller built.
 */
public class BaseHttpClient {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new ResponseCacheInterceptor())
            .addInterceptor(new NetworkCheckInterceptor())
            .build();

    public void post(String url, String json, Callback callback) {
        // The body is the JSON text encoded as UTF-8 and sent with the JSON media type.
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        client.newCall(request).enqueue(callback);
    }

    public void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
