/*
 * Receives WeChat OpenSDK callbacks routed to this activity and reacts to subscribe-message
 * responses. onCreate and onNewIntent both pass the current intent to the IWXAPI built by
 * PayHelper, which then calls onReq or onResp. When the user confirms a subscribe message, the
 * response's openId is passed to ServiceRouter.bindLiveAccount. Each response path finishes the
 * activity, including when an exception is thrown.
 */
package com.obterex.fun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.fun.funbase.route.ServiceRouter;
import com.obterex.fun.funpay.PayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhuge.JsonUtils;
import com.zhuge.LogUtils;

/**
 * 微信订阅消息回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = PayHelper.INSTANCE.createWxApi(this);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just delivered when the existing
        // activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.log(JsonUtils.toJsonOrNull(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        try {
            if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                // The cast is valid only because the type check above matched. A failing cast
                // would still be caught and would finish the activity.
                SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
                // Responses other than confirm bind nothing but still finish the activity.
                if ("confirm".equals(resp.action)) {
                    ServiceRouter.bindLiveAccount(baseResp.openId);
                }
            }
            finish();
        } catch (Exception e) {

            finish();
        }
    }

}
