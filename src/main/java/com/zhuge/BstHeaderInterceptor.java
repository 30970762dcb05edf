/*
 * Adds the X-Ca-BST header to an outgoing request when its JSON body names both a pid and a huid
 * and BindStateStore holds a BST for that pair; otherwise the request goes on unchanged.
 */
package com.zhuge;

import java.io.IOException;
import java.util.HashMap;

import link.here.btprotocol.http.api.bean.UserBstBean;
import link.here.btprotocol.utils.GsonUtil;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BstHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        HashMap hashMap = GsonUtil.changeGsonToBean(ResponseCacheInterceptor.bodyToString(request), HashMap.class);
        // Both values are cast to String, so they must appear as JSON strings in the body.
        if (hashMap.containsKey("pid") && hashMap.containsKey("huid")) {
            String huid = (String) hashMap.get("huid");
            String pid = (String) hashMap.get("pid");
            UserBstBean bst = BindStateStore.getInstance().getUserBst(huid, pid);
            if (bst != null && bst.getBst() != null) {
                builder.header("X-Ca-BST", bst.getBst());
            }
        }
        return chain.proceed(builder.build());
    }
}
