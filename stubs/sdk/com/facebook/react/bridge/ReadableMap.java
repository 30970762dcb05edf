/* Stand-in for React Native's ReadableMap: a map JavaScript receives or sends. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
