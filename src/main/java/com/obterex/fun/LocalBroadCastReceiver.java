/*
 * Receives the setAlias and deleteAlias broadcasts and passes the long userId extra to JPush,
 * using its int value as the request sequence and its decimal text as the alias.
 */
package com.obterex.fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zhuge.WebShareFacade;

public class LocalBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing userId gives -1, which is still sent on, so setAlias would register the alias
        // "-1".
        Long id = intent.getLongExtra("userId", -1L);
        if ("setAlias".equals(action)) {
            JPushInterface.setAlias(context, id.intValue(),String.valueOf(id));
        } else if ("deleteAlias".equals(action)) {
            JPushInterface.deleteAlias(context, id.intValue());
        }
        // Reached for every received intent, whichever action matched or if none did.
        WebShareFacade.unregisterReceiver(context);
    }
}
