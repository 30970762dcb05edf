/*
 * Minimal content handle that toggles scrolling, returning itself for chaining, and exposes its
 * ViewGroup.
 */
package com.zhuge;

import android.view.ViewGroup;

public interface RefreshContent {
    RefreshContent setScrollEnabled(boolean enabled);
    ViewGroup getLayout();
}
