/*
 * Callback fired once a RefreshContent has been initialized.
 */
package com.zhuge;

public interface ContentInitListener {
    void onContentInitialized(RefreshContent layout);
}
