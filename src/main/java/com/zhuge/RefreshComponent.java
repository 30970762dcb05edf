/*
 * Contract for the scrollable content inside a refresh layout. It is attached with header and
 * refresh views, follows offset changes, and forwards touch events. It reports whether pulling
 * down or up is possible through a pluggable ScrollBoundaryChecker and builds animator listeners
 * for offset animations.
 */
package com.zhuge;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刷新内容组件接口
 */
public interface RefreshComponent {
    /** 附加到布局 */
    void attachTo(RefreshLayout layout, View headerView, View refreshView);
    
    void onOffsetChanged(int offset, int headerHeight, int footerHeight);
    

    /** 事件转发 */
    void handleTouchEvent(MotionEvent ev);


    /** 设置滚动边界检查器 */
    void setScrollBoundaryChecker(ScrollBoundaryChecker checker);
    
    /**  创建动画监听器  */
    ValueAnimator.AnimatorUpdateListener createAnimatorUpdateListener(int coordinateApplied);
   
    /**  是否可以下拉 */
    boolean canPullDown();
    
    /**  是否可以上拉 */
    boolean canPullUp();
    
    /** 设置是否启用嵌套滚动 */
    void setNestedScrollEnabled(boolean enabled);

    View getRefreshView();

    View getScrollableView();
}
