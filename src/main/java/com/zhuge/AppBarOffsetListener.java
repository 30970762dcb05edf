/*
 * Callback interface receiving two flags worked out from an app bar's vertical offset.
 */
package com.zhuge;

public interface AppBarOffsetListener {
    void onAppBarScrolled(boolean closing, boolean closed);
}
