/* Stand-in for React Native's NativeModule (the RN runtime needs native libraries and a JS engine): a module JS finds by name. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
