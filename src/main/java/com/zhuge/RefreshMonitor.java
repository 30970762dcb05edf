/*
 * Single listener for a whole refresh layout. It covers content lifecycle and state changes, plus
 * pulled, released, moved and finished callbacks for both header and footer, with the header typed
 * as PassiveRefreshHeader.
 */
package com.zhuge;

/**
 * 刷新事件监听器
 */

public interface RefreshMonitor extends ContentLifecycleListener, StateChangeListener {

    void onHeaderPulled(PassiveRefreshHeader header, int offset, int extendHeight);
    void onHeaderReleased(PassiveRefreshHeader header, int offset, int extendHeight);
    void onHeaderMoved(PassiveRefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);
    void onHeaderFinished(PassiveRefreshHeader header, boolean success);
    void onFooterPulled(RefreshFooter footer, int offset, int extendHeight);
    void onFooterReleased(RefreshFooter footer, int offset, int extendHeight);
    void onFooterMoved(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);
    void onFooterFinished(RefreshFooter footer, boolean success);
}
