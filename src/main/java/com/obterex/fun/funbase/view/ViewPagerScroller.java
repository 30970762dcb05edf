/*
 * Scroller with a quintic ease-out curve whose scrolls can be made instant by a flag.
 * ScrollerInjector installs it as a ViewPager's internal scroller.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // f(t) = 1 + (t - 1)^5, so f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, which puts most of
            // the movement early.
            input -= 1.0F;
            return 1.0F + input * input * input * input * input;
        }
    };

    public boolean noDuration;

    public void setNoDuration(boolean noDuration) {
        this.noDuration = noDuration;
    }

    public ViewPagerScroller(Context context) {
        this(context, sInterpolator);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // With the flag set, the requested duration is replaced by 0, so the scroll ends at the
        // next offset computation.
        if (noDuration) {
            super.startScroll(startX, startY, dx, dy, 0);
        } else {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
