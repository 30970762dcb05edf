/*
 * Hook for configuring a RefreshContent with a context before use.
 */
package com.zhuge;

import android.content.Context;

public interface LayoutInitializer {
    void initLayout(Context context, RefreshContent layout);
}
