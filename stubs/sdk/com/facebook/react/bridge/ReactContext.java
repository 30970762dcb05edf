/*
 * Stand-in for React Native's ReactContext (the RN runtime needs native libraries and a JS engine): the
 * context native modules live in. It keeps the host activity, hands its lifecycle and results to the
 * listeners, and gives JavaScript modules whose calls are queued in {@link #sentToJs} for the JavaScript
 * side (there is no engine here to run them).
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    /** Each call made on a JavaScript module: the module's simple name, the method and its arguments. */
    public final List<List<Object>> sentToJs = new CopyOnWriteArrayList<>();
    private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // A listener added while the host is already resumed gets no onHostResume here; React
        // Native's context calls it at once in that case.
        lifecycleListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener l : lifecycleListeners) l.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener l : lifecycleListeners) l.onHostPause();
    }

    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
        for (LifecycleEventListener l : lifecycleListeners) l.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener l : activityListeners) l.onActivityResult(activity, requestCode, resultCode, data);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> module) {
        // A new proxy is made on every call, and its calls are only recorded in sentToJs. React
        // Native's context caches one instance per module and sends the calls on to JavaScript.
        return module.cast(Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[]{module}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            List<Object> call = new ArrayList<>(Arrays.asList(module.getSimpleName(), method.getName()));
            if (args != null) call.addAll(Arrays.asList(args));
            sentToJs.add(call);
            return null;
        }));
    }
}
