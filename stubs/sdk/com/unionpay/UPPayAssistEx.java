/*
 * Stand-in for UnionPay's UPPayAssistEx (the Cloud QuickPass control; not served, and its pay app cannot run
 * here). startPay checks the transaction number and mode and keeps them; it opens no pay app, so no
 * "pay_result" ever comes back from it: the payment stays unpaid unless a test delivers a result itself.
 */
package com.unionpay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UPPayAssistEx {
    /** Transaction numbers started so far, oldest first. */
    public static final List<String> started = new ArrayList<>();

    /** Returns 0 when the payment was handed over, -1 when the tn or mode is unusable. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (context == null || tn == null || tn.isEmpty() || !("00".equals(mode) || "01".equals(mode))) {
            return -1;
        }
        started.add(tn);
        return 0;
    }
}
