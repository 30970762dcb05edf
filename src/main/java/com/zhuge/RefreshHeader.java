/*
 * Contract for a refresh header view. It exposes its view and spinner style and accepts primary
 * colors. It receives layout callbacks for initialization, moving, release, releasing, animation
 * start and finish, and state changes inherited from StateChangeListener. onFinish returns an int
 * to the layout.
 */
package com.zhuge;

import android.view.View;

import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * 刷新头部
 */

public interface RefreshHeader extends StateChangeListener {

    View getView();

    SpinnerStyle getSpinnerStyle();

    /**
     * 设置主要颜色
     *
     * @param colors 对应ColorInt
     */
    void setPrimaryColors(int... colors);

    void onStartAnimator(RefreshContent refreshLayout, int height, int maxDragHeight);

    int onFinish(RefreshContent layout, boolean success);

    /**
     * 是否支持水平方向拖动
     *
     * @return 是否支持
     */
    boolean isSupportHorizontalDrag();

    void onInitialized(RefreshLayout refreshLayout, int height, int extendHeight);

    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onReleased(RefreshContent refreshLayout, int height, int extendHeight);

    void onReleasing(float percent, int offset, int height);

}
