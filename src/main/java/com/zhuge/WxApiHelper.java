/*
 * Creates the WeChat IWXAPI for the app id and registers that id with WeChat, keeping the instance
 * in a static field that each call replaces.
 */
package com.zhuge;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHelper {
    private static IWXAPI api;

    /**
     * 注册微信APP ID
     */
    public static void register(Context context) {
        String appId = ""; // 填写微信分配的APP ID
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, appId, true);

        // 将应用的appId注册到微信
        api.registerApp(appId);
    }

}
