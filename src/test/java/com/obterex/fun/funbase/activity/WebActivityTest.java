/*
 * Robolectric tests of WebActivity and its JavaScript bridge. The private webView field is reached
 * by reflection, commands go through the object registered as "native", and each reply is parsed
 * from the last javascript: url the WebView loaded. The shadow WebView only records loads, so the
 * tests report page start, progress, finish and errors by hand through the activity's own clients.
 * StubServer serves the page and the gateway. ARouter's context is reset before every test, and
 * the helpers open, call, loginReply, lastReply and install are shared by the tests.
 */
package com.obterex.fun.funbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.model.WebScaleImageModel;
import com.obterex.fun.funlive.activity.LiveScalePhotoActivity;
import com.obterex.stub.StubServer;
import com.obterex.stub.WebGateway;
import com.zhuge.CommonUtils;
import com.zhuge.PrefsCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Static so that the static helpers can use it; setUp sets it again for each test.
     */
    static String page;

    @Before
    public void setUp() throws Exception {
        page = StubServer.start().url() + "h5/room.html";
        // ARouter keeps the first Application it was given; each Robolectric test has its own
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        // The field is static, so it is set with a null target.
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /** Opens the page, which starts loading as Android reports it. */
    static WebActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent.putExtra("LOAD_URL", page)).setup().get();
        // The url reported here as started is the one the bridge checks pages against, as
        // getTokenOnlyForTheAppsOwnPages shows by reporting a foreign url instead.
        shadowOf(webView(activity)).getWebViewClient().onPageStarted(webView(activity), page, null);
        return activity;
    }

    static WebView webView(WebActivity activity) throws Exception {
        // The field is private, so it is read by reflection.
        java.lang.reflect.Field field = WebActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(activity);
    }

    /** Posts a command to the page's `native` interface and returns what window.onCallbackDone received. */
    static JsonObject call(WebActivity activity, String command) throws Exception {
        // The method is looked up by name on the registered object, so the test needs no
        // compile-time type for the bridge.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("native");
        Method jsCallNative = bridge.getClass().getMethod("jsCallNative", String.class);
        jsCallNative.invoke(bridge, command);
        // Work that the bridge posts to the main thread runs here, before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        return lastReply(activity);
    }

    /** Posts a loginOtp command and waits for the code that the page is answered with. */
    static int loginReply(WebActivity activity, String command, String id) throws Exception {
        call(activity, String.format(command, id));
        // The login answer comes back over the network. The test polls until the reply carries
        // this callback id, so an older reply is never read; a reply that fails to parse counts as
        // not ready.
        ImagePickTest.waitFor(() -> { try { return id.equals(lastReply(activity).get("callbackId").getAsString()); } catch (Exception e) { return false; } });
        return lastReply(activity).get("code").getAsInt();
    }

    static JsonObject lastReply(WebActivity activity) throws Exception {
        String js = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.onCallbackDone('"));
        // 34 is the length of "javascript:window.onCallbackDone('" and the last two characters are
        // "')". For example, "javascript:window.onCallbackDone('%7B%7D')" decodes to "{}".
        return JsonParser.parseString(Uri.decode(js.substring(34, js.length() - 2))).getAsJsonObject();
    }

    /** The page loads under a title bar with progress and spinner; a failed load shows the hint, which reloads; back walks history. */
    @Test
    public void loadsPageShowsErrorHintAndGoesBack() throws Exception {
        // create() only, so the first load can be checked before start and resume.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("LOAD_URL", page).putExtra("SHOW_NAVIGATOR_BAR", true).putExtra("WEB_VIEW_TITLE", "房间")).create();
        WebActivity activity = controller.get();
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        FrameLayout container = activity.findViewById(R.id.ll_web);
        assertEquals(page, shadow.getLastLoadedUrl());
        controller.start().resume().visible();
        // Resuming the screen tells the page webViewAppear.
        assertEquals("webViewAppear", lastReply(activity).get("type").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blv_web_loading_pb).getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, page, null);
        // A full load sets progress to 100 and then finishes; idling for a second lets the posted
        // view updates run.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        client.onPageFinished(webView, page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a load that succeeded, the container's first child is the WebView itself.
        assertEquals(webView, container.getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_web_line).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.blv_web_loading_pb).getVisibility());

        client.onPageStarted(webView, page, null);
        // An error between start and finish makes the container show the hint view in the
        // WebView's place.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", page);
        client.onPageFinished(webView, page);
        View hint = container.getChildAt(0);
        assertEquals(activity.getString(R.string.str_loading_failed),
                ((TextView) hint.findViewById(R.id.tv_base_empty_hint_text)).getText().toString());
        hint.performClick();
        // One click on the hint reloads exactly once.
        assertEquals(1, shadow.getReloadInvocations());

        client.onPageFinished(webView, page);
        // The back button goes back in history while the WebView can go back; once it can't, the
        // same click finishes the activity.
        shadow.setCanGoBack(true);
        activity.findViewById(R.id.ico_title_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        activity.findViewById(R.id.ico_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Bridge commands answered through window.onCallbackDone, screens opened, the OTP login checked by the gateway. */
    @Test
    public void commandsReplyAndOpenScreens() throws Exception {
        // getToken answers with the token stored encoded under client_jwt.
        PrefsCache.getInstance().putEncodedString("client_jwt", "jwt-token-1");
        WebActivity activity = open(new Intent());
        JsonObject reply = call(activity, "sce://native/getToken?params={\"callbackId\":\"t1\"}");
        assertEquals("t1", reply.get("callbackId").getAsString());
        assertEquals(200, reply.get("code").getAsInt());
        assertEquals("jwt-token-1", reply.getAsJsonObject("data").get("token").getAsString());

        // loginReply fills %s with the callback id. The otp is the one the gateway issued for this
        // mobile number.
        String login = "sce://native/loginOtp?params={\"callbackId\":\"%s\",\"data\":{\"mobile\":\"13800000000\",\"otp\":\""
                + WebGateway.issueOtp("13800000000") + "\"}}";
        assertEquals(200, loginReply(activity, login, "o1"));
        // A successful login stores the phone number.
        assertEquals("13800000000", PrefsCache.getInstance().getDecodedString("PHONE_NUMBER"));
        String issued = call(activity, "sce://native/getToken?params={}").getAsJsonObject("data").get("token").getAsString();
        // The login replaces the stored token with a new, non-empty one.
        assertTrue(issued, !issued.isEmpty() && !issued.equals("jwt-token-1"));
        // The code is spent: the same login is refused and issues no token; the request carried the issued one.
        assertEquals(401, loginReply(activity, login, "o2"));
        assertEquals(issued, call(activity, "sce://native/getToken?params={}").getAsJsonObject("data").get("token").getAsString());
        StubServer.Call last = null;
        java.util.List<StubServer.Call> calls = StubServer.start().calls;
        // The recorded calls are scanned under the list's lock. last ends up as the most recent
        // verify-otp request, which is the refused second login.
        synchronized (calls) { for (StubServer.Call c : calls) if (c.path.endsWith("verify-otp")) last = c; }
        assertEquals(issued, last.header("X-FUN-TOKEN"));

        // The second image is a data url and is marked active.
        call(activity, "sce://native/imgViewer?params={\"data\":[{\"title\":\"客厅\",\"imgList\":[{\"lower\":\"http://img.example/1.jpg\"},{\"lower\":\"data:image/png;base64,QUJD\",\"active\":true}]}]}");
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveScalePhotoActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<WebScaleImageModel.DataBean> groups = viewer.getParcelableArrayListExtra("IMAGE_URL");
        // The intent carries only a bare jpeg data prefix in place of the data url. The original
        // data url is written to the internal file base64Image, as the next line checks.
        assertEquals("data:image/jpeg;base64,", groups.get(0).getImgList().get(1).getLower());
        assertEquals("[\"data:image/png;base64,QUJD\"]", CommonUtils.readInternalFile("base64Image"));

        call(activity, "sce://LiveBill/open?params={}");
        // historyState replace starts the new page with FIT_SYSTEM set and finishes the current
        // one.
        call(activity, "sce://native/newPage?params={\"data\":{\"url\":\"" + page + "?next\",\"title\":\"评价\",\"historyState\":\"replace\"}}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(page + "?next", next.getStringExtra("LOAD_URL"));
        assertTrue(next.getBooleanExtra("FIT_SYSTEM", false));
        assertTrue(activity.isFinishing());
    }

    /** A page navigated to off the app's own hosts is refused the login token. */
    @Test
    public void getTokenOnlyForTheAppsOwnPages() throws Exception {
        PrefsCache.getInstance().putEncodedString("client_jwt", "jwt-token-1");
        WebActivity activity = open(new Intent());
        // A foreign url reported as started makes getToken answer with message "fail" and an empty
        // token.
        shadowOf(webView(activity)).getWebViewClient().onPageStarted(webView(activity), "http://pages.example/x.html", null);
        JsonObject reply = call(activity, "sce://native/getToken?params={\"callbackId\":\"t2\"}");
        assertEquals("fail", reply.get("message").getAsString());
        assertEquals("", reply.getAsJsonObject("data").get("token").getAsString());
    }

    /** The page asks for another url to be loaded. */
    @Test
    public void reloadUrlLoadsTheNewPage() throws Exception {
        WebActivity activity = open(new Intent());
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("native");
        bridge.getClass().getMethod("reloadUrl", String.class).invoke(bridge, page + "?v=2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page + "?v=2", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /** Rules: a navigation-bar button reports its own id, whatever side and position it has; a call without params does nothing. */
    @Test
    public void navigationBarButtonsReportTheirOwnIds() throws Exception {
        WebActivity activity = open(new Intent());
        // The button with style "2" goes to the left side; the other two go to the right, with
        // filter at index 1. Each one still reports its own id when clicked.
        call(activity, "sce://native/showNavigationBar?params={\"data\":{\"title\":\"订单\",\"navigationBarButtons\":["
                + "{\"buttonText\":\"返回\",\"buttonStyle\":\"2\",\"id\":\"back\"},"
                + "{\"buttonImage\":\"new\",\"buttonStyle\":\"0\",\"id\":\"add\"},"
                + "{\"buttonText\":\"筛选\",\"buttonStyle\":\"1\",\"id\":\"filter\"}]}}");
        android.widget.LinearLayout right = activity.findViewById(R.id.ll_base_title_right);
        assertEquals(2, right.getChildCount());
        right.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject reply = lastReply(activity);
        // A click answers the page with type nativeAction and the button's id.
        assertEquals("nativeAction", reply.get("type").getAsString());
        assertEquals("filter", reply.getAsJsonObject("data").get("id").getAsString());
        ((android.widget.LinearLayout) activity.findViewById(R.id.ll_base_title_left)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("back", lastReply(activity).getAsJsonObject("data").get("id").getAsString());

        // backPage without params leaves the screen open.
        call(activity, "sce://native/backPage");
        assertTrue(!activity.isFinishing());
    }

    /** The share command's sheet copies the link, and sends to WeChat through ShareSDK once WeChat is installed. */
    @Test
    public void shareCopiesLinkAndSendsToWeChat() throws Exception {
        WebActivity activity = open(new Intent());
        String share = "sce://native/share?params={\"data\":{\"url\":\"" + page + "\",\"title\":\"好房\",\"text\":\"看看\"}}";
        call(activity, share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_base_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link puts the page url on the clipboard and closes the sheet.
        assertTrue(!sheet.isShowing());

        call(activity, share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_base_share_wei_xin).performClick();
        // Until com.tencent.mm is installed, the share button starts nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        install("com.tencent.mm");
        call(activity, share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_base_share_wei_xin).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The shared text is the share text, a space, then the url.
        assertEquals("看看 " + page, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The navigatorMap command lists the installed map apps; a pick opens that app's route to the place. */
    @Test
    public void navigatorMapOpensTheChosenMapApp() throws Exception {
        // Only installed map packages are listed, so these two installs give exactly two items.
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        WebActivity activity = open(new Intent());
        call(activity, "sce://native/navigatorMap?params={\"data\":{\"longitude\":\"116.397\",\"latitude\":\"39.908\",\"name\":\"公寓\",\"address\":\"长安街1号\"}}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView maps = sheet.findViewById(R.id.lv_map_category);
        assertEquals(2, maps.getAdapter().getCount());
        assertEquals("高德地图", maps.getAdapter().getItem(1));
        // The row view is taken from the adapter and its text view is clicked, just as a tap on
        // the list would do.
        maps.getAdapter().getView(1, null, maps).findViewById(R.id.tv_base_map_item).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route Uri for com.autonavi.minimap has the latitude as dlat, the longitude as dlon
        // and the encoded name as dname.
        assertEquals("amapuri://route/plan/?dlat=39.908&dlon=116.397&dname=" + Uri.encode("公寓") + "&dev=0&t=0", route.getDataString());
        assertTrue(!sheet.isShowing());
    }

    static void install(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        // The shadow package manager records the package, so the app's lookups find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Rules: rich text is wrapped into a page of its own; a gh_ (mini-program) url is handed to WeChat and the screen closes. */
    @Test
    public void richTextAndMiniProgramUrls() {
        WebActivity rich = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("LOAD_URL", "<p>房屋守则</p>").putExtra("IS_RICH_TEXT", true)).setup().get();
        // Rich text is loaded with loadDataWithBaseURL, wrapped in an html page with the text as
        // its body.
        String html = shadowOf((WebView) ((FrameLayout) rich.findViewById(R.id.ll_web)).getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html>") && html.contains("<body><p>房屋守则</p></body>"));
        WebActivity mini = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("LOAD_URL", "gh_0123456789ab://pages/index")).setup().get();
        // A LOAD_URL starting with gh_ closes the screen at once.
        assertTrue(mini.isFinishing());
    }

    /** Rules: more commands and where each ends: replies, spinner, title bar, player, coupon result, lost routes. */
    @Test
    public void otherCommandsEndWhereTheyShould() throws Exception {
        WebActivity activity = open(new Intent().putExtra("SHOW_NAVIGATOR_BAR", true));
        JsonObject info = call(activity, "sce://native/getSystemInfo?params={\"callbackId\":\"s1\"}").getAsJsonObject("data");
        assertTrue(info.has("UDID") && info.has("ScreenWidth") && info.has("NetworkType"));
        // Under this test the status bar height is reported as 0.
        assertEquals(0, info.get("StatusBarHeight").getAsInt());
        call(activity, "sce://native/showLoading?params={}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blv_web_loading_pb).getVisibility());
        call(activity, "sce://native/hideLoading?params={}");
        assertEquals(View.GONE, activity.findViewById(R.id.blv_web_loading_pb).getVisibility());
        call(activity, "sce://native/hideNavigationBar?params={}");
        assertEquals(View.GONE, activity.findViewById(R.id.rl_title).getVisibility());
        call(activity, "sce://native/playVideo?params={\"data\":{\"videoUrl\":\"http://video.example/a.mp4\",\"poster\":\"http://video.example/a.jpg\"}}");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://video.example/a.mp4", video.getStringExtra("videoUrl"));
        for (String lost : new String[]{"native/switchTab?params={\"data\":{\"index\":1}}", "native/login?params={}",
                "rentForm/open?params={\"data\":{\"orderNo\":\"1\",\"apartmentInfo\":\"A\",\"checkoutDate\":\"2027-01-01\"}}",
                "myCheckInDetail/open?params={\"data\":{\"leaseOrderId\":\"9\"}}", "workBookList/open?params={}"}) {
            call(activity, "sce://" + lost);
            // Each of these routes starts nothing; the route is the assert message, so a failure
            // names it.
            assertEquals(lost, null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        call(activity, "sce://native/paySelectCoupon?params={\"data\":{\"couponId\":\"c9\"}}");
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The coupon result is RESULT_OK, with the command's params json passed as COUPON_STR, and
        // the screen finishes.
        assertEquals("{\"data\":{\"couponId\":\"c9\"}}", shadowOf(activity).getResultIntent().getStringExtra("COUPON_STR"));
        assertTrue(activity.isFinishing());
    }
}
