/*
 * Layout-side controls to set or animate the offset, reset or set state, install a header with a
 * scroll mode and reach the content. Setters return the layout for chaining.
 */
package com.zhuge;

import android.animation.ValueAnimator;

import com.scwang.smart.refresh.layout.constant.RefreshState;

public interface RefreshLayout {

    RefreshLayout setRefreshOffset(int offset, boolean changeWithAnim);

    ValueAnimator animateOffsetTo(int offset);
    
    RefreshLayout resetState();
    
    RefreshLayout setState(RefreshState state);
    
    RefreshLayout setComponent(RefreshHeader header, int scrollMode);

    // 获取RefreshContent
    RefreshContent getRefreshContent();

}
