/*
 * Zooms and pans by changing the view's own scaleX, scaleY and translation properties, not the
 * drawn image. Every touch goes first to a ScaleGestureDetector for pinches, then to a
 * GestureDetector for taps, double taps and drags. Both detectors route size changes through
 * setScale, which clamps them and recentres the view at 1x. onTouchEvent also tells the parent
 * when it must leave the gesture alone.
 */
package com.obterex.fun.funbase.view.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView that zooms: pinch or double tap to zoom (1x to 3x), drag to pan while zoomed,
 * a single tap reported to OnViewTapListener, resetScale() back to 1x.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private OnViewTapListener onViewTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        initGestures(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    private void initGestures(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports the change since its last callback, so multiplying by the
                // current scale compounds it: pinching from 1.5 with factor 1.2 asks for 1.8.
                setScale(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event is what makes the GestureDetector follow the
                // rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout passes without a second tap, so a
                // double tap never also reports a single tap.
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: any scale above 1x goes back to 1x, and 1x goes to 2x, so from
                // 2.7 the next double tap gives 1.
                setScale(getScaleX() > MIN_SCALE ? MIN_SCALE : MID_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // When the view is not zoomed, returning false leaves the drag unused.
                if (getScaleX() <= MIN_SCALE) {
                    return false;
                }
                // Scaling about the centre makes the view overhang each side by half the added
                // size, so a 1000-pixel-wide view at 2x may shift 500 either way. distanceX is the
                // old position minus the new one, so it is subtracted to follow the finger.
                float maxX = getWidth() * (getScaleX() - 1) / 2;
                float maxY = getHeight() * (getScaleY() - 1) / 2;
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
                return true;
            }
        });
    }

    private void setScale(float scale) {
        // Every request is clamped into 1 to 3, so a pinch to 0.5 gives 1 and a pinch to 4 gives
        // 3; landing exactly on 1 also drops any pan offset.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
        if (scale == MIN_SCALE) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * Back to the unzoomed picture.
     */
    public void resetScale() {
        setScale(MIN_SCALE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag.
        if (getParent() != null) {
            // A second finger also blocks the parent, so a pinch that starts at 1x is not taken
            // over as a page swipe before the scale has grown.
            getParent().requestDisallowInterceptTouchEvent(getScaleX() > MIN_SCALE || event.getPointerCount() > 1);
        }
        // Always consuming the event keeps this view as the target for the whole gesture.
        return true;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
