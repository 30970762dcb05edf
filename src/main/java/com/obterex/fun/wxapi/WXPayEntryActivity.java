/*
 * Receives WeChat OpenSDK callbacks and forwards mini-program launch responses to
 * PayHelper.dispatchWxResponse. The IWXAPI from PayHelper gets the intent in onCreate and again in
 * onNewIntent, then calls onResp, while onReq ignores requests. Every response finishes the
 * activity, and exceptions are logged first.
 */
package com.obterex.fun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.fun.funpay.PayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhuge.LogUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = PayHelper.INSTANCE.createWxApi(this);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent consistent with the one just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        try {
            // Responses of any other type are dropped without dispatch, but the activity still
            // finishes.
            if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                PayHelper.INSTANCE.dispatchWxResponse(this, baseResp);
            }
            finish();
        } catch (Exception e) {
            LogUtils.error(e);
            finish();
        }
    }
}
