/*
 * init must be called once before any loading. It applies the page settings and installs one
 * WebViewClient and one WebChromeClient that forward every event to the callback, so setting
 * another client later cuts that callback off. Only the Context constructor exists, so the view is
 * created in code, not inflated from XML.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView: JavaScript and DOM storage on, every page event handed to one WebViewCallback,
 * and onPageStateChanged once a page has finished, with the history state.
 */
public class FunWebVew extends WebView {

    public FunWebVew(Context context) {
        super(context);
    }

    public void init(Context host, final WebViewCallback callback) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays pages out at their declared width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                callback.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // super is not called, so the decision is left to the callback, which has to call
                // proceed or cancel on the handler.
                callback.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                callback.onReceivedHttpError(view, request, response);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted(view, url, favicon);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                callback.onDoUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself.
                return callback.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(view, url);
                // Sent after onPageFinished, so the callback handles the finished page first. Back
                // and forward are read at this moment only, so history changes that reach
                // onDoUpdateVisitedHistory without a page load do not refresh them.
                callback.onPageStateChanged(view, url, view.canGoBack(), view.canGoForward());
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                callback.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                callback.onReceivedTitle(title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true stops WebView's default logging of the console message.
                return callback.onConsoleMessage(consoleMessage);
            }
        });
    }
}
