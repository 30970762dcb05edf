/*
 * A repeating ValueAnimator moves phase from 0 to 1 every 900 ms and redraws on each step. onDraw
 * shifts each ball's phase by a third, so the balls peak in turn. startLoading and stopLoading can
 * be called repeatedly, and detaching from the window releases the animator.
 */
package com.obterex.fun.funbase.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Three balls that swell in turn while loading. */
public class BallLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public BallLoadingView(Context context) {
        this(context, null);
    }

    public BallLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFFF7A00);
    }

    public void startLoading() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(900);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        // Keeps a running animator from being restarted, which would jump phase back to 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void release() {
        stopLoading();
        animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 3f;
        // The largest radius fits both a third of the width and the height: width 300 and height
        // 60 give step 100, max 30, and centres at 50, 150 and 250.
        float max = Math.min(step, getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            float t = (phase + i / 3f) % 1f;
            // Each radius runs from half of max to full max; at phase 0, ball 0 has t 0 and scale
            // 0.5, while balls 1 and 2 have t 1/3 and 2/3 and scale about 0.93.
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * t));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, max * scale, paint);
        }
    }
}
