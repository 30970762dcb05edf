/* Stand-in for React Native's ReadableNativeMap: a map JavaScript sent, here held in Java. */
package com.facebook.react.bridge;

public class ReadableNativeMap extends JavaOnlyMap {
}
