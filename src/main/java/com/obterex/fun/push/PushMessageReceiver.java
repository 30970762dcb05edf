/*
 * Subclasses JPushMessageReceiver with no overrides, so inherited callbacks run unchanged.
 */
package com.obterex.fun.push;

import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {
}
