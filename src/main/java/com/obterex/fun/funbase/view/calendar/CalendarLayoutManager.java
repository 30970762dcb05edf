/*
 * A linear layout manager that shifts all children up by a fixed offset after every layout pass,
 * as long as auto scroll is on and there are more than 3 items. CalendarController turns it off at
 * the first date tap.
 */
package com.obterex.fun.funbase.view.calendar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描述：布局完成后按偏移量移动子视图，直到关闭自动滚动
 *
 */
public class CalendarLayoutManager extends LinearLayoutManager {

    private volatile boolean autoScrollEnabled = true;

    /**
     * Static, so the offset from the most recently built instance applies to all instances.
     */
    private static int scrollOffset;

    CalendarLayoutManager(Context context,int scrollOffset) {
        super(context);
        CalendarLayoutManager.scrollOffset = scrollOffset;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (autoScrollEnabled && state.getItemCount() > 3) {
            offsetChildrenVertical(-scrollOffset);
        }
    }

    public void disableAutoScroll() {
        autoScrollEnabled = false;
    }
}
