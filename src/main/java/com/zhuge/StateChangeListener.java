/*
 * Notified with the old and new RefreshState whenever a RefreshContent's state changes.
 */
package com.zhuge;

import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * 状态改变监听器
 */
public interface StateChangeListener {
    void onStateChanged(RefreshContent layout, RefreshState oldState, RefreshState newState);
}
