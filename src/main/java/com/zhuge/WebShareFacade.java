/*
 * Static entry points for web page sharing, each forwarding to the ShareHandler held by
 * ShareHandlerRegistry, so setHandler must be called before any of them.
 */
package com.zhuge;

import android.content.Context;

import com.obterex.fun.funbase.model.WebShareModel;

public class WebShareFacade {
    public static void share(Context context, WebShareModel model, String jsCallback) {
        ShareHandlerRegistry.getHandler().share(context, model, jsCallback);
    }

    public static String getApplicationId() {
        return ShareHandlerRegistry.getHandler().getApplicationId();
    }

    public static void unregisterReceiver(Context context){
        ShareHandlerRegistry.getHandler().unregisterReceiver(context);
    }
}
