/*
 * Stand-in for React Native (a host this JVM cannot run: it needs native libraries and a JS engine).
 * Only the members the app calls; the JavaScript side is whoever drives the modules (tests, the start).
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
