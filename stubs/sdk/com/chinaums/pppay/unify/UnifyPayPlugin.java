/*
 * Stand-in for the ChinaUMS UnifyPay SDK's UnifyPayPlugin (billing: not served, and its pay apps cannot run here).
 * sendPayRequest checks the request, keeps it, and reports to the listener an unpaid answer ("1000": the user
 * left the pay app without paying). It never reports success: only a test's own call to setAnswer may set
 * another answer code. WeChat mini-program responses handed to wxListener are answered the same way.
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class UnifyPayPlugin {
    /** Answer code for a payment left unpaid. */
    public static final String UNPAID = "1000";

    public interface WxResponseListener {
        void onResponse(Context context, BaseResp resp);
    }

    private static UnifyPayPlugin instance;
    private static String answer = UNPAID;

    /** Requests sent so far, oldest first. */
    public final List<UnifyPayRequest> requests = new ArrayList<>();
    private final String appId;
    private UnifyPayListener listener;
    private final WxResponseListener wxListener = (context, resp) ->
            report("wx response type " + (resp == null ? "none" : resp.getType()));

    private UnifyPayPlugin(Context context) {
        appId = "wx" + Integer.toHexString(context.getApplicationContext().getPackageName().hashCode());
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) instance = new UnifyPayPlugin(context);
        return instance;
    }

    /** Test hook: the answer code the next results carry (defaults to unpaid). */
    public static void setAnswer(String code) {
        answer = code == null ? UNPAID : code;
    }

    public String getAppId() {
        return appId;
    }

    public WxResponseListener getWxListener() {
        return wxListener;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        if (request == null || request.payData == null || request.payData.isEmpty()) {
            throw new IllegalArgumentException("payData is empty");
        }
        if (!UnifyPayRequest.CHANNEL_WEIXIN.equals(request.payChannel) && !UnifyPayRequest.CHANNEL_ALIPAY.equals(request.payChannel)) {
            throw new IllegalArgumentException("unknown pay channel " + request.payChannel);
        }
        requests.add(request);
        UnifyUtils.startIntentUrl = (UnifyPayRequest.CHANNEL_ALIPAY.equals(request.payChannel) ? "alipays://pay?" : "weixin://mini?")
                + request.payData.length();
        report("channel " + request.payChannel);
    }

    private void report(String info) {
        final UnifyPayListener l = listener;
        final String code = answer;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onResult(code, info));
    }
}
