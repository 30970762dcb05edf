/*
 * Handles an ARouter navigation that an interceptor stopped by redirecting to the login route. The
 * blocked path and two flags are packed into the original extras so the login screen can continue
 * to the intended destination. The found, lost and arrival callbacks do nothing.
 */
package com.obterex.fun.funbase.route;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.obterex.fun.funbase.R;
import com.zhuge.LogUtils;
import com.alibaba.android.arouter.launcher.ARouter;

public class LoginNavigationCallback implements NavigationCallback {

    private final Activity activity;
    private int requestCode;
    /**
     * Copied into the extras as NAVIGATOR_DEST; it stays false with the one-argument constructor.
     */
    private boolean navigatorDest;

    public LoginNavigationCallback(Activity activity) {
        this.activity = activity;
    }

    public LoginNavigationCallback(Activity activity, boolean navigatorDest) {
        this.activity = activity;
        this.navigatorDest = navigatorDest;
    }

    @Override
    public void onFound(Postcard postcard) {
    }

    @Override
    public void onLost(Postcard postcard) {

    }

    @Override
    public void onArrival(Postcard postcard) {

    }

    @Override
    public void onInterrupt(Postcard postcard) {
        // The interrupted postcard's own extras bundle is mutated and forwarded, so login receives
        // whatever the caller attached plus CLOSE_CURRENT, ROUTE_DEST_PATH and NAVIGATOR_DEST.
        String path = postcard.getPath();
        Bundle bundle = postcard.getExtras();
        LogUtils.log("LoginNavigationCallbackImpl:%s", path);
        LogUtils.log("LoginNavigationCallbackImpl:%s", bundle.getString("bundle"));
        bundle.putBoolean("CLOSE_CURRENT", true);
        bundle.putString("ROUTE_DEST_PATH", path);
        bundle.putBoolean("NAVIGATOR_DEST", navigatorDest);
        // A positive requestCode opens login for a result on the given activity; otherwise it is a
        // plain navigation. greenChannel skips interceptors, so the login route cannot be
        // intercepted and sent back here.
        if (this.requestCode > 0) {
            ARouter.getInstance().build("/funLogin/login")
                    .with(bundle)
                    .withTransition(R.anim.push_up_in, R.anim.push_stay)
                    .greenChannel()
                    .navigation(this.activity, this.requestCode);
        } else {
            ARouter.getInstance().build("/funLogin/login")
                    .with(bundle)
                    .withTransition(R.anim.push_up_in, R.anim.push_stay)
                    .greenChannel()
                    .navigation(this.activity);
        }

    }
}
