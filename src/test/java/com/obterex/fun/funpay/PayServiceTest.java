/*
 * Robolectric tests of the pay entry points that are reached from outside the pay screens:
 * ServiceRouter's payment calls and the WeChat callback activities. Each test starts the stub
 * server and resets the gateway. fromWeChat packs a request or response bundle into the extras the
 * entry activities read, and served searches the calls the stub server has recorded. The login
 * token in PrefsCache decides whether a subscriber gets bound, so it is cleared after every test.
 */
package com.obterex.fun.funpay;

import static com.obterex.fun.funpay.PayTesting.await;
import static com.obterex.fun.funpay.PayTesting.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.obterex.fun.funbase.BaseApplication;
import com.obterex.fun.funbase.route.ServiceRouter;
import com.obterex.fun.wxapi.WXEntryActivity;
import com.obterex.fun.wxapi.WXPayEntryActivity;
import com.obterex.stub.LiveGateway;
import com.obterex.stub.StubServer;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.unionpay.UPPayAssistEx;
import com.zhuge.PrefsCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** P7 the pay provider (IPayService through ServiceRouter), P8 the WeChat entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PayServiceTest {
    /**
     * Kept so that served can look up the requests this server recorded.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        PayTesting.start();
        server = StubServer.start();
    }

    @After
    public void logOut() {
        // Empties the stored token so that a logged-in state set by one test does not carry into
        // the next.
        PrefsCache.getInstance().putString("client_jwt", "");
    }

    /**
     * Returns true when any recorded call's path ends with path and its body text contains
     * bodyPart. The list is iterated while its lock is held.
     */
    private boolean served(String path, String bodyPart) {
        synchronized (server.calls) {
            for (StubServer.Call c : server.calls) if (c.path.endsWith(path) && c.text().contains(bodyPart)) return true;
        }
        return false;
    }

    /** The intent WeChat hands its entry activities, carrying a request or response written to bundle. */
    private static Intent fromWeChat(Class<?> entry, Bundle bundle) {
        // The same content, version and app package go both into their own extras and into the
        // checksum call, so changing one means changing it in both places.
        String content = "weixin://sendresp";
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
    }

    @Test
    public void payServiceStartsUnionAndWeChatPayments() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Quick pass with a tn in its JSON goes straight to UPPayAssistEx, so the latest launch
        // must carry "TN-R8".
        ServiceRouter.startPaymentWithMethod(caller, "unionpay_quick_pass", "{\"tn\":\"TN-R8\"}");
        assertEquals("TN-R8", UPPayAssistEx.started.get(UPPayAssistEx.started.size() - 1));

        ServiceRouter.startPayment(caller, "P-R8");
        // Without a method, the order id is sent to the app-order endpoint. The wait needs both
        // that request and a toast, because the stub's answer shows up as the error toast.
        await(() -> served("cashier/weixin/create-app-order", "P-R8") && !lastToast().isEmpty());
        assertEquals("网络异常(40003)，请稍后重试", lastToast());
    }

    /** A confirmed subscribe message as WeChat delivers it: shown from WeChat, its result in the message's messageExt. */
    private static WXEntryActivity subscribed(String openId) {
        // The confirmation and the openid travel as query parameters in messageExt, and the entry
        // activity is built at once from the bundle.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&action=confirm&openid=" + openId;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, bundle)).setup().get();
    }

    @Test
    public void weChatEntriesForwardPayAndBindSubscriber() {
        List<String> codes = new ArrayList<>();
        // The plugin's listener records each result code that the WeChat pay entry passes back.
        UnifyPayPlugin.getInstance(RuntimeEnvironment.getApplication()).setListener((code, info) -> codes.add(code));
        WXLaunchMiniProgram.Resp payResp = new WXLaunchMiniProgram.Resp();
        // A mini program response whose extMsg is an empty JSON object is reported as UNPAID, and
        // the entry then finishes.
        payResp.extMsg = "{}";
        Bundle payBundle = new Bundle();
        payResp.toBundle(payBundle);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, payBundle)).setup().get();
        await(() -> codes.size() == 1);
        assertEquals(UnifyPayPlugin.UNPAID, codes.get(0));
        assertTrue(pay.isFinishing());

        // V4: the subscriber's openId is bound only when logged in.
        PrefsCache.getInstance().putString("client_jwt", "");
        // Each entry activity finishes whether or not the user is logged in.
        assertTrue(subscribed("openid-guest").isFinishing());
        PrefsCache.getInstance().putEncodedString("client_jwt", "jwt");
        assertTrue(subscribed("openid-8").isFinishing());
        // Binding happens in the background, so the logged-in openid is awaited, and the guest's
        // absence is checked only after that.
        await(() -> LiveGateway.boundOpenIds.containsKey("openid-8"));
        assertFalse(LiveGateway.boundOpenIds.containsKey("openid-guest"));
    }
}
