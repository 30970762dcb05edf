/*
 * Draws twelve rounded bars in a ring, each more opaque than the last, and turns the ring in
 * 30-degree jumps. Start and stop attach and detach this drawable as the animator's update
 * listener, and every update invalidates so draw runs again.
 */
package com.zhuge;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

/**
 * 加载点动画
 */
public class LoadingDotsDrawable extends ColoredPaintDrawable implements ValueAnimator.AnimatorUpdateListener, Animatable {

    protected int bWidth = 0;
    protected int bHeight = 0;
    protected int currentDegree = 0;
    protected Path dotsPath = new Path();
    protected ValueAnimator valueAnimator;

    public LoadingDotsDrawable() {
        // 30 to 3600 is ten turns in 10 seconds. The null interpolator is linear, so each
        // 30-degree step lasts about 83 ms.
        valueAnimator = ValueAnimator.ofInt(30, 3600);
        valueAnimator.setDuration(10000);
        valueAnimator.setInterpolator(null);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        // Integer division snaps the value down to a multiple of 30, so 95 becomes 90 and the ring
        // moves one bar spacing at a time.
        currentDegree = 30 * (value / 30);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        float circleRadius = Math.max(1, width / 22f);

        // The path is rebuilt only when the bounds size changes. With width 44 the radius is 2,
        // and the bar spans x = 32 to 44.
        if (bWidth != width || bHeight != height) {
            dotsPath.reset();
            dotsPath.addCircle(width - circleRadius, height / 2f, circleRadius, Path.Direction.CW);
            dotsPath.addRect(width - 5 * circleRadius, (height / 2f) - circleRadius, width - circleRadius, height / 2f + circleRadius, Path.Direction.CW);
            dotsPath.addCircle(width - 5 * circleRadius, height / 2f, circleRadius, Path.Direction.CW);
            bWidth = width;
            bHeight = height;
        }
        canvas.save();
        canvas.rotate(currentDegree, width / 2f, height / 2f);
        for (int i = 0; i < 12; i++) {
            // Alpha runs from 68 for the first bar to 255 for the twelfth.
            paint.setAlpha(17 * (i + 4));
            canvas.rotate(30, width / 2f, height / 2f);
            canvas.drawPath(dotsPath, paint);
        }
        canvas.restore();
    }

    @Override
    public void start() {
        if (!valueAnimator.isRunning()) {
            valueAnimator.addUpdateListener(this);
            valueAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (valueAnimator.isRunning()) {
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return valueAnimator.isRunning();
    }
}
