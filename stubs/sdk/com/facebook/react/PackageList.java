/*
 * Stand-in for React Native (a host this JVM cannot run: it needs native libraries and a JS engine).
 * Only the members the app calls; the JavaScript side is whoever drives the modules (tests, the start).
 */
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

/** The autolinked packages: this project links none, so the list starts empty (and stays mutable). */
public class PackageList {
    public PackageList(ReactNativeHost host) {
    }

    /**
     * Returns a new, empty list on each call and never reads the host; React Native's generated
     * list always begins with MainReactPackage.
     */
    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
