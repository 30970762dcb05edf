/*
 * Contract for the component that does the sharing. share takes the target channel as a string id,
 * and unregisterReceiver lets the implementor drop a receiver it registered with the given
 * context.
 */
package com.zhuge;

import android.content.Context;

import com.obterex.fun.funbase.model.WebShareModel;

/**
 * Shares a page to a channel ("WeChat", "WeChatMoments", "Sina", "QQ", "QZone", "CopyLink",
 * "OpenInBrowser"); set once through ShareHandlerRegistry and reached through WebShareFacade.
 */
public interface ShareHandler {

    void share(Context context, WebShareModel shareModel, String shareTypeId);

    /**
     * The application id, which also prefixes the app's FileProvider authority.
     */
    String getApplicationId();

    void unregisterReceiver(Context context);
}
