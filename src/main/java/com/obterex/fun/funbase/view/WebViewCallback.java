/*
 * Declares the callbacks an implementer receives for web view page loading, errors, console
 * messages, history updates, URL loading decisions and title changes. Most of the calls also pass
 * the WebView involved.
 */
package com.obterex.fun.funbase.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewCallback {

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    void onReceivedHttpError(WebView view, WebResourceRequest webRequest, WebResourceResponse webResponse);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onDoUpdateVisitedHistory(WebView view, String url, boolean isReload);

    /**
     * Reports the current back and forward availability together with the URL, so an implementer
     * can update its navigation controls in one place.
     */
    void onPageStateChanged(WebView view, String url, boolean canGoBack, boolean canGoForward);

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    boolean shouldOverrideUrlLoading(WebView view, String request);

    void onPageFinished(WebView view, String url);

    void onReceivedTitle(String title);
}
