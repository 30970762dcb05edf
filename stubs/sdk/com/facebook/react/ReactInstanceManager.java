/*
 * Stand-in for React Native (a host this JVM cannot run: it needs native libraries and a JS engine).
 * Only the members the app calls; the JavaScript side is whoever drives the modules (tests, the start).
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

/**
 * Builds the React context and its native modules from the packages. As in React Native, the context
 * is ready only after the start call has returned (here: on the next main-looper turn).
 */
public class ReactInstanceManager {
    private final Context context;
    private final List<ReactPackage> packages;
    private ReactApplicationContext reactContext;
    private Activity resumedActivity;
    private boolean starting;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    public void createReactContextInBackground() {
        // A second call is ignored here, whereas React Native's manager fails an assertion when
        // the initial context is requested twice.
        if (starting) {
            return;
        }
        starting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            ReactApplicationContext created = new ReactApplicationContext(context);
            for (ReactPackage p : packages) {
                // The returned modules are dropped and view managers are never asked for. React
                // Native registers the modules, so that JavaScript can reach them by name.
                p.createNativeModules(created);
            }
            reactContext = created;
            // As in React Native, a context made while the host is resumed starts out resumed with it.
            if (resumedActivity != null) {
                created.onHostResume(resumedActivity);
            }
        });
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    void onHostResume(Activity activity) {
        resumedActivity = activity;
        if (reactContext != null) {
            reactContext.onHostResume(activity);
        }
    }

    void onHostPause() {
        if (reactContext != null) {
            reactContext.onHostPause();
        }
    }

    void onHostDestroy() {
        resumedActivity = null;
        if (reactContext != null) {
            reactContext.onHostDestroy();
        }
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (reactContext != null) {
            reactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
