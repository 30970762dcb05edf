/*
 * Stand-in for the ChinaUMS UnifyPay SDK: the result listener set with UnifyPayPlugin.setListener.
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
