/*
 * ListView meant to sit inside a scrolling parent. It measures itself tall enough for every row
 * and never scrolls by dragging.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class UIScrollViewNestListView extends ListView {

    public UIScrollViewNestListView(Context context) {
        super(context);
    }

    public UIScrollViewNestListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public UIScrollViewNestListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST spec with a very large size lets the list lay out all its rows. The shift by
        // 2 keeps the value within the size bits, because a MeasureSpec uses its top two bits for
        // the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean flag = false;
        switch (event.getAction()) {
            // Move events are reported as handled without reaching the ListView, so the list does
            // not scroll. Taps and other actions still go to super.
            case MotionEvent.ACTION_MOVE:
                flag = true;
                break;
            default:
                flag = super.onTouchEvent(event);
                break;
        }
        return flag;
    }
}
