/*
 * Each public method looks its provider up again by path and forwards its arguments unchanged,
 * some under a different method name. The callbacks are Kotlin function types, which is why they
 * return Unit and use wildcard bounds.
 */
package com.obterex.fun.funbase.route;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.zhuge.SingleResultCallback;
import com.zhuge.StatusResultCallback;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Static ways into the live and pay providers. Each is found by its ARouter path, which creates it once
 * and runs its init before handing it out.
 */
public final class ServiceRouter {
    public static final String LIVE_SERVICE = "/funLive/liveService";
    public static final String PAY_SERVICE = "/funPay/payService";

    private ServiceRouter() {
    }

    private static ILiveService live() {
        // The cast relies on RouteTable registering LIVE_SERVICE to a class that implements
        // ILiveService; any other class throws ClassCastException here.
        return (ILiveService) ARouter.getInstance().build(LIVE_SERVICE).navigation();
    }

    private static IPayService pay() {
        return (IPayService) ARouter.getInstance().build(PAY_SERVICE).navigation();
    }

    public static void addFingerprint(String huid, String pid, String lockMac, String startTime, String endTime,
                                      StatusResultCallback<? super Integer, ? super String, ? super String, Unit> callback) {
        live().addFingerprint(huid, pid, lockMac, startTime, endTime, callback);
    }

    public static void requestLocation(SingleResultCallback<? super AMapLocation, Unit> callback) {
        live().locate(callback);
    }

    public static void uploadFiles(ArrayList<String> filePaths,
                                   StatusResultCallback<? super Integer, ? super ArrayList<String>, ? super String, Unit> callback) {
        live().uploadFiles(filePaths, callback);
    }

    public static void bindLiveAccount(String openId) {
        live().bindOpenId(openId);
    }

    public static void startPayment(Activity activity, String paymentNo) {
        // Returns as soon as the call is handed over; the payment's outcome is not reported
        // through this method.
        pay().pay(activity, paymentNo);
    }

    public static void startPaymentWithMethod(Activity activity, String payMethod, String payStr) {
        pay().payWithOrder(activity, payMethod, payStr);
    }
}
