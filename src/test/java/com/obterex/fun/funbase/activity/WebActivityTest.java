package com.obterex.fun.funbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterex.fun.funbase.R;
import com.obterex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.obterex.fun.funbase.BaseApplication.class)
public class WebActivityTest {
    static String page;

    @Before
    public void setUp() throws Exception {
        page = StubServer.start().url() + "h5/room.html";
    }

    static WebActivity open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent.putExtra("LOAD_URL", page)).setup().get();
    }

    static WebView webView(WebActivity activity) throws Exception {
        java.lang.reflect.Field field = WebActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(activity);
    }

    /** Posts a command to the page's `native` interface and returns what window.onCallbackDone received. */
    static JsonObject call(WebActivity activity, String command) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("native");
        Method jsCallNative = bridge.getClass().getMethod("jsCallNative", String.class);
        jsCallNative.invoke(bridge, command);
        shadowOf(Looper.getMainLooper()).idle();
        return lastReply(activity);
    }

    static JsonObject lastReply(WebActivity activity) throws Exception {
        String js = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.onCallbackDone('"));
        return JsonParser.parseString(Uri.decode(js.substring(34, js.length() - 2))).getAsJsonObject();
    }

    /** W1: the page loads under a title bar with progress and spinner; a failed load shows the hint, which reloads; back walks history. */
    @Test
    public void loadsPageShowsErrorHintAndGoesBack() throws Exception {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("LOAD_URL", page).putExtra("SHOW_NAVIGATOR_BAR", true).putExtra("WEB_VIEW_TITLE", "房间")).create();
        WebActivity activity = controller.get();
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        FrameLayout container = activity.findViewById(R.id.ll_web);
        assertEquals(page, shadow.getLastLoadedUrl());
        controller.start().resume().visible();
        assertEquals("webViewAppear", lastReply(activity).get("type").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blv_web_loading_pb).getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, page, null);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        client.onPageFinished(webView, page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(webView, container.getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_web_line).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.blv_web_loading_pb).getVisibility());

        client.onPageStarted(webView, page, null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", page);
        client.onPageFinished(webView, page);
        View hint = container.getChildAt(0);
        assertEquals(activity.getString(R.string.str_loading_failed),
                ((TextView) hint.findViewById(R.id.tv_base_empty_hint_text)).getText().toString());
        hint.performClick();
        assertEquals(1, shadow.getReloadInvocations());

        client.onPageFinished(webView, page);
        shadow.setCanGoBack(true);
        activity.findViewById(R.id.ico_title_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        activity.findViewById(R.id.ico_title_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
