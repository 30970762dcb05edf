/*
 * Adds the app's identifying headers and the stored token to every outgoing OkHttp request. In the
 * UAT environment it first redirects gateway hosts to a host read from preferences. A toast warns
 * when no network is available, but the request still proceeds.
 */
package com.zhuge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class AuthInterceptor implements okhttp3.Interceptor {

  private final Context context = CommonUtils.getAppContext();

  @Override
  public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast("网络不可用");
    }

    okhttp3.Request.Builder builder = chain.request().newBuilder();

    // Only in UAT: hosts containing either gateway marker take the authority of the stored debug
    // base URL, while other hosts keep an empty debug URL and still pass through rewriteHost.
    if (CommonUtils.isUatEnv()) {
      String originBaseUrl = chain.request().url().toString();
      Uri mUri = Uri.parse(originBaseUrl);
      String uriAuthority = mUri.getAuthority();
      String debugUrl = "";
      // gateway hosts are redirected to the configured debug host
      if (!TextUtils.isEmpty(uriAuthority)
          && (uriAuthority.contains("wireless") || uriAuthority.contains("pms-inner-gateway"))) {
        debugUrl = PrefsCache.getInstance().getString("debug_base_url");
      }
      okhttp3.HttpUrl httpUrl = okhttp3.HttpUrl.parse(
          rewriteHost(originBaseUrl, Uri.parse(debugUrl).getAuthority()));
      // HttpUrl.parse returns null for a string it cannot parse, and then the original URL is
      // kept.
      if(httpUrl != null) {
        builder.url(httpUrl);
      }
    }

    builder.header("X-FUN-TIMESTAMP", "1")
        .header("X-FUN-APPID", "ANDROID")
        .header("X-FUN-APPVERSION", String.valueOf(CommonUtils.getVersionName(context)))
        .header("X-FUN-DEVICEID", CommonUtils.getDeviceUuid(context))
        .header("X-FUN-TOKEN", PrefsCache.getInstance().getDecodedString("client_jwt"))
        .build();

    return chain.proceed(builder.build());
  }

  /**
   * Rebuilds the URL with the same scheme, path, query and fragment, and the given authority
   * replaces the old one whole, port included. Returns null on a syntax error.
   */
  private String rewriteHost(String original, String newHost) {

    try {
      URI orig = new URI(original);
      URI mapped = new URI(
          orig.getScheme(),
          newHost,
          orig.getPath(),
          orig.getQuery(),
          orig.getFragment()
      );

      return mapped.toString();
    } catch (URISyntaxException e) {
      e.printStackTrace();
      return null;
    }
  }
}
