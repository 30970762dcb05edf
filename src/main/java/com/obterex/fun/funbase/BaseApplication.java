/*
 * Starts the process-wide libraries once and keeps the application object as a static context.
 */
package com.obterex.fun.funbase;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.obterex.fun.funbase.route.RouteTable;

/** The application base: keeps the app context and sets up the image pipeline and the router. */
public class BaseApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here as well as in onCreate, so getAppContext already works for code that runs
        // before onCreate.
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Fresco must be initialised before any of its image views is inflated.
        Fresco.initialize(this);
        RouteTable.register();
        ARouter.init(this);
    }
}
