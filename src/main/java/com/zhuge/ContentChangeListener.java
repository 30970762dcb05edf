/*
 * Callback fired when a RefreshContent's content changes.
 */
package com.zhuge;

/**
 * 监听内容变化接口
 */
public interface ContentChangeListener {
    void onContentChanged(RefreshContent layout);
}
