/* Stand-in for React Native's WritableArray: an array built natively for JavaScript. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);
}
