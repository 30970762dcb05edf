/*
 * Rewrites each request's URL by replacing the fixed base prefix with the protocol host from
 * HereLinkManager, then forwards it; URLs without that prefix pass through unchanged.
 */
package com.zhuge;

import java.io.IOException;

import link.here.btprotocol.HereLinkManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProtocolHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String protocolHost = HereLinkManager.getInstance().getProtocolHost();
        String urlNew = chain.request().url().toString().replace("https://www.lockapi.example/", protocolHost);
        Request request = chain.request().newBuilder().url(urlNew).build();
        return chain.proceed(request);
    }
}
