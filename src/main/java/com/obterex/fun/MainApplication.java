/*
 * Application entry point that supplies the React Native host and performs process-wide setup in
 * onCreate. The host loads autolinked packages plus the app's own bridge, and reads its JS bundle
 * from CodePush with developer support off. onCreate sets the share handler and, only once the
 * SHOW_APP_PRIVACY preference is true, registers the HereLink SDK, whose callback then starts the
 * user bind. Configuration changes are re-sent as a broadcast so other components can react.
 */
package com.obterex.fun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.obterex.fun.funbase.BaseApplication;
import com.obterex.fun.rn.bridge.BridgePackage;
import com.zhuge.HostSetting;
import com.zhuge.LogUtils;
import com.zhuge.PrefsCache;
import com.zhuge.ShareHandlerRegistry;

import java.util.List;

import link.here.btprotocol.HereLinkManager;

public class MainApplication extends BaseApplication implements ReactApplication {
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Autolinked packages come first and BridgePackage is appended after them.
            List<ReactPackage> packages = new PackageList(this).getPackages();
            packages.add(new BridgePackage());
            return packages;
        }

        @Override
        protected String getJSBundleFile() {
            return com.microsoft.codepush.react.CodePush.getJSBundleFile();
        }


        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the bundle path from getJSBundleFile is used rather than
            // a development server.
            return false;
        }
    };


    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Remote WebView debugging is on only when the manifest marks the app debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // SoLoader must be initialised before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
        createImagePipelineConfig(this);

        // share
        ShareHandlerRegistry.setHandler(new ShareHelper());

        // The flag defaults to false, so the SDK stays unregistered until that preference has been
        // stored as true.
        if (PrefsCache.getInstance().getBoolean("SHOW_APP_PRIVACY", false)) {
            // Register the HereLink SDK
            HereLinkManager.getInstance().sdkResgister(this, "", "", true,
                    HostSetting.resolve("http://portal.example/"), "",
                    HostSetting.resolve("http://portal.example/"),
                    (code, des) -> bindUserSdk(code, des)
            );
        }
    }

    private static void createImagePipelineConfig(Context context) {
    }

    private static void bindUserSdk(int code, String des) {
        // Called from the registration callback whatever code it reports, so a bind is tried after
        // every registration result.
        HereLinkManager.getInstance().userBindSdk("", (code1, des1) -> MainApplication.onUserBindResult(code1, des1));
    }

    private static void onUserBindResult(int code, String des) {
        // Logs the same message for any code and description it receives.
        LogUtils.log("sdkResgister success");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // broadcast the new configuration
        Intent intent = new Intent("onConfigurationChanged");
        // Configuration is Parcelable, so it can travel as an extra; sendBroadcast sends
        // system-wide, not through LocalBroadcastManager.
        intent.putExtra("newConfig", newConfig);
        sendBroadcast(intent);
    }
}
