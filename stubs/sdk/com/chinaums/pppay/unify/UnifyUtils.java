/*
 * Stand-in for the ChinaUMS UnifyPay SDK's helpers: whether the Alipay client is installed, answered from the
 * package manager (on a plain device or under Robolectric it is not).
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.content.pm.PackageManager;

public class UnifyUtils {
    /** The last pay-app intent address the plugin opened (null until a payment is sent). */
    public static String startIntentUrl;

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
