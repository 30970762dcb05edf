/*
 * ViewPager whose swiping is off by default and whose page jumps animate only between neighbouring
 * pages. The constructor installs a ViewPagerScroller through ScrollerInjector. For jumps of more
 * than one page, setCurrentItem sets the scroller's duration to zero and then restores it.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabViewPager extends ViewPager {

    /**
     * 禁止滚动
     */
    private boolean canScroll = false;

    private boolean overrideSetCurrentItem = true;

    private ScrollerInjector scrollerInjector;

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollerInjector = new ScrollerInjector(this);
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public TabViewPager(Context context) {
        this(context, null);
    }


    @Override
    public void setCurrentItem(int item) {
        // Always requests a smooth scroll, and the override below decides whether it actually
        // animates.
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smooth) {

        if (!overrideSetCurrentItem) {
            super.setCurrentItem(item, smooth);
            return;
        }

        ViewPagerScroller scroller = scrollerInjector.getScroller();

        int currentItem = getCurrentItem();
        // Example: going from page 0 to page 3 is a gap of 3, so the move is instant. Going from 2
        // to 3 is a gap of 1 and uses the scroller's normal duration.
        if (Math.abs(currentItem - item) > 1) {
            // 如果大于1说明不是相邻 不适用滚动动画否则会产生每一页都滚动的感觉
            scroller.setNoDuration(true);
            super.setCurrentItem(item, smooth);
            scroller.setNoDuration(false);
        } else {
            // 否则就是相邻页面 使用设定时间的 scroller
            scroller.setNoDuration(false);
            super.setCurrentItem(item, smooth);
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCanOverrideSetCurrentItem(boolean overrideSetCurrentItem) {
        this.overrideSetCurrentItem = overrideSetCurrentItem;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While canScroll is false, both touch handling and interception return false, so the
        // pager ignores swipes and child views still get the touches.
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }
}
