/*
 * Handles push broadcasts by their JPush action strings. A received notification is only logged,
 * while an opened notification leads to RNActivity. openPushUrl reads the JSON extra and takes its
 * url field, and startRnActivity attaches that url with an isPush flag. Any parsing failure falls
 * back to opening RNActivity without a url, and exceptions in onReceive are logged instead of
 * propagated.
 */
package com.obterex.fun.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obterex.fun.rn.RNActivity;
import com.zhuge.LogUtils;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                if (bundle != null) {
                    LogUtils.log("[MyReceiver] 接收到推送下来的自定义消息: %s", bundle.getString("cn.jpush.android.MESSAGE"));
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.log("[MyReceiver] 用户点击打开了通知");
                // The bundle may be null here. openPushUrl then throws inside its own try and
                // still opens RNActivity with no url.
                openPushUrl(context, bundle);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }


    /**
     * 用户点击打开通知
     */
    private void openPushUrl(Context context, Bundle bundle) {
        try {

            String extra_msg = bundle.getString("cn.jpush.android.EXTRA");

            // A null or malformed extra, or a missing url key, throws here and lands in the catch
            // below, so the tap still opens the page.
            JSONObject extras = new JSONObject(extra_msg);
            String url = extras.getString("url");

            startRnActivity(context, url);

        } catch (Exception e) {
            startRnActivity(context, "");
        }
    }


    /**
     * 打开rn页面
     */
    private void startRnActivity(Context context, String url) {
        Intent intent = new Intent(context, RNActivity.class);
        // With an empty url, neither extra is added, so RNActivity starts with no push
        // destination.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
            intent.putExtra("isPush", true);
        }
        // NEW_TASK is required because a receiver's Context is not an Activity. CLEAR_TOP clears
        // anything above an existing RNActivity instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


}
