/*
 * Shares one instance each of several stock interpolators and offers linear interpolation between
 * two ints or two floats; amount is not clamped, so values outside 0 to 1 extrapolate past the
 * ends.
 */
package com.zhuge;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimUtils {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator easeInOutInterpolator = new FastOutSlowInInterpolator();
    public static final TimeInterpolator easeInInterpolator = new FastOutLinearInInterpolator();
    public static final TimeInterpolator easeOutInterpolator = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public static int lerpInt(final int start, final int end, final float amount) {
        // Only the offset is rounded, so lerpInt(10, 20, 0.25f) gives 10 + round(2.5) = 13, while
        // lerpInt(10, 0, 0.25f) gives 10 + round(-2.5) = 8 because Math.round rounds halves
        // upward.
        return start + Math.round(amount * (end - start));
    }

    public static float lerpFloat(final float start, final float end, final float amount) {
        return start + amount * (end - start);
    }

}
