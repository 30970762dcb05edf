package com.zhuge;

import android.content.Context;

import com.obterex.fun.funbase.model.WebShareModel;

/**
 * setHandler must be called before any method here, since each one calls the registered handler
 * directly.
 */
public class WebShareFacade {
    public static void share(Context context, WebShareModel model, String jsCallback) {
        ShareHandlerRegistry.getHandler().share(context, model, jsCallback);
    }

    public static String getShareInfo() {
        return ShareHandlerRegistry.getHandler().getShareInfo();
    }

    public static void prepareShare(Context context){
        ShareHandlerRegistry.getHandler().prepareShare(context);
    }
}
