/*
 * Each method builds an ARouter postcard for a route path, attaches extras, and starts navigation.
 * The no-argument navigation() starts from the context ARouter was initialized with, while the
 * Activity forms start from that Activity. The web helpers share the /funBase/web route, and the
 * login helpers share /funLogin/login with CLOSE_CURRENT set and a push-up transition.
 */
package com.zhuge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.route.LoginNavigationCallback;

/**
 * Thin wrappers over ARouter. Only the Activity overloads pass a LoginNavigationCallback.
 */
public class Router {

    public static void navigate(String path) {
        ARouter.getInstance().build(path).navigation();
    }

    public static void navigateFromActivity(Activity activity, String path) {
        ARouter.getInstance().build(path).navigation(activity, new LoginNavigationCallback(activity));
    }

    public static void navigateFromActivityWithBundle(Activity activity, String path, Bundle bundle, boolean forceLogin) {
        // forceLogin reaches only the callback; the bundle's extras are merged into the postcard
        // before navigating.
        ARouter.getInstance().build(path).with(bundle).navigation(activity, new LoginNavigationCallback(activity, forceLogin));
    }

    public static void navigateWithBundle(String path, Bundle params) {
        ARouter.getInstance().build(path).with(params).navigation();
    }


    public static void openWebForResult(Activity activity, String url, String title, boolean showTitle, boolean fitSystem, int requestCode) {
        // Passing a request code makes ARouter start the web screen for a result, which is
        // delivered to this Activity's onActivityResult under requestCode.
        ARouter.getInstance().build("/funBase/web")
                .withString("LOAD_URL", url)
                .withString("WEB_VIEW_TITLE", title)
                .withBoolean("SHOW_NAVIGATOR_BAR", showTitle)
                .withBoolean("FIT_SYSTEM", fitSystem)
                .withBoolean("SHOW_TITLE_RIGHT_ICON_VIEW",false)
                .navigation(activity, requestCode);
    }

    /**
     * Same five extras as openWebForResult, but started without an Activity, so no result comes
     * back.
     */
    public static void openWeb(String url, String title, boolean showTitle, boolean fitSystem) {
        ARouter.getInstance().build("/funBase/web")
                .withString("LOAD_URL", url)
                .withString("WEB_VIEW_TITLE", title)
                .withBoolean("SHOW_NAVIGATOR_BAR", showTitle)
                .withBoolean("FIT_SYSTEM", fitSystem)
                .withBoolean("SHOW_TITLE_RIGHT_ICON_VIEW",false)
                .navigation();
    }

    public static void openLoginForResult(Activity activity, int code) {
        ARouter.getInstance().build("/funLogin/login")
                .withBoolean("CLOSE_CURRENT", true)
                .withTransition(R.anim.push_up_in, R.anim.push_stay)
                .navigation(activity, code);
    }

    public static void openLogin(Context context) {
        // ARouter applies withTransition only when the navigation context is an Activity, so a
        // plain Context gets the default animation.
        ARouter.getInstance().build("/funLogin/login")
                .withBoolean("CLOSE_CURRENT", true)
                .withTransition(R.anim.push_up_in, R.anim.push_stay)
                .navigation(context);
    }

    public static void openLoginAndMain() {
        // GO_MAIN is the only extra that sets this apart from openLogin; with no context given,
        // the transition is not applied.
        ARouter.getInstance().build("/funLogin/login")
                .withBoolean("CLOSE_CURRENT", true)
                .withBoolean("GO_MAIN", true)
                .withTransition(R.anim.push_up_in, R.anim.push_stay)
                .navigation();
    }

    public static void openCashierNeedLogin(Activity activity, String billIds) {
        // Starts the cashier route with the bill ids string, but with no login callback and no
        // request code.
        ARouter.getInstance().build("/funPay/cashier/needLogin").withString("BILL_IDS", billIds).navigation(activity);
    }

    /**
     * The postcard is resolved here without navigating, so no screen opens. The destination class
     * is read only after LogisticsCenter.completion has run.
     */
    public static Class<?> getRouteDestination(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        LogisticsCenter.completion(postcard);
        return postcard.getDestination();
    }

    public static void openOrder(Bundle bundle){
        // An unset route, meaning "" or "0" under BASE_ROUTE_PMS, picks /fun/pmsOrder; any other
        // stored value picks /fun/order.
        String orderRoute = RouteConfig.isPmsRouteUnset() ? "/fun/pmsOrder" : "/fun/order";
        navigateWithBundle(orderRoute,bundle);
    }

}
