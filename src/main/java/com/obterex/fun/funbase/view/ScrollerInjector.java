/*
 * Swaps a ViewPager's internal scroller for a ViewPagerScroller when constructed, and exposes that
 * scroller so callers can switch its duration.
 */
package com.obterex.fun.funbase.view;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ScrollerInjector {

    ViewPager viewPager;
    ViewPagerScroller scroller;

    public ScrollerInjector(ViewPager viewPager) {
        this.viewPager = viewPager;
        injectScroller();
    }

    public ViewPagerScroller getScroller() {
        return scroller;
    }

    // Replaces ViewPager's private scroller via reflection
    private void injectScroller() {

        scroller = new ViewPagerScroller(viewPager.getContext());
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // If the field lookup or set fails, the error is printed and getScroller still returns
            // the new scroller, which then has no effect on the pager.
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
