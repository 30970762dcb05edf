/*
 * Adds authentication headers before a request goes out: the user's BST from BindStateStore when
 * the JSON body carries pid and huid, the registered app id when non-empty, and a signature
 * computed over the body text with the SDK sign key. Each header is set with header(), replacing
 * any existing value of the same name.
 */
package com.zhuge;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import link.here.btprotocol.http.api.bean.SdkRegisgerBean;
import link.here.btprotocol.http.api.bean.UserBstBean;
import link.here.btprotocol.utils.GsonUtil;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import door.lock.ble.command.LockResponseParser;

public class SignatureInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        //构建签名数据
        Request.Builder builder = request.newBuilder();

        String jsonString = ResponseCacheInterceptor.bodyToString(request);
        // A bodiless request reads as empty, so the BST lookup is skipped, yet the signature below
        // is still computed over the empty string.
        if (!TextUtils.isEmpty(jsonString)) {
            HashMap hashMap = GsonUtil.changeGsonToBean(jsonString, HashMap.class);
            if (hashMap.containsKey("pid") && hashMap.containsKey("huid")) {
                String huid = (String) hashMap.get("huid");
                String pid = (String) hashMap.get("pid");
                UserBstBean bst = BindStateStore.getInstance().getUserBst(huid, pid);
                if (bst != null && bst.getBst() != null) {
                    builder.header("X-Ca-BST", bst.getBst());
                }
            }
        }

        SdkRegisgerBean registerBean = SdkManager.getInstance().getRegisterBean();
        if (!TextUtils.isEmpty(registerBean.getAppId())) {
            builder.header("X-Ca-APPID", registerBean.getAppId());

        }

        try {
            String signKey = SdkManager.getInstance().getSignKey();
            String signData = LockResponseParser.ecPrivateEncryptHex(jsonString, signKey);
            builder.header("X-Ca-Signature", signData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //返回请求
        return chain.proceed(builder.build());
    }

}
