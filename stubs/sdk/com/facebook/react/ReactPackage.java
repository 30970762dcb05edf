/*
 * Stand-in for React Native (a host this JVM cannot run: it needs native libraries and a JS engine).
 * Only the members the app calls; the JavaScript side is whoever drives the modules (tests, the start).
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
