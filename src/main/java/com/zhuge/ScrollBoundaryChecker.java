package com.zhuge;

import android.view.View;

/**
 * 滚动边界检查器接口
 * 用于判断内容是否可以继续滚动
 */
public interface ScrollBoundaryChecker {

    /**
     * 检查内容是否可以向上滚动（下拉）
     *
     * @param contentView 目标View
     */
    boolean canScrollUp(View contentView);

    /**
     * 检查内容是否可以向下滚动（上拉）
     *
     * @param contentView 目标View
     */
    boolean canScrollDown(View contentView);
}
