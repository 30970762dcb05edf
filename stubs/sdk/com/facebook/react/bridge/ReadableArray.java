/* Stand-in for React Native's ReadableArray: an array JavaScript receives or sends. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    ArrayList<Object> toArrayList();
}
