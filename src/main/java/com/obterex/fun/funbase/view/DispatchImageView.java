/*
 * An ImageView that handles touches entirely in dispatchTouchEvent instead of onTouchEvent. It
 * stores the down Y, reports a tap to ClickListener when the release stays within the touch slop,
 * and keeps letting ancestors intercept the gesture.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

public class DispatchImageView extends AppCompatImageView {

    /**
     * Y of the latest down event in view coordinates, truncated to an int; only the next up event
     * reads it.
     */
    private int touchDownY;

    private ClickListener clickListener;

    public void setClickListener(ClickListener listener){
        clickListener = listener;
    }

    public interface ClickListener{
        void onClick();
    }

    public DispatchImageView(Context context) {
        super(context);
    }

    public DispatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * A tap is an up event whose vertical distance from the down point is under the touch slop;
     * horizontal movement is not checked. Returns true so the up event reaches this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // For example, with a slop of 24px and a down at y 100, an up at 110 gives 10 and
                // counts as a tap, while an up at 140 gives 40 and returns false. With no listener
                // set, even a tap returns false.
                float delta = Math.abs(event.getY() - touchDownY);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (delta < touchSlop && clickListener!=null) {
                   clickListener.onClick();
                   break;
                }
                return false;
        }
        // Down and move events, and any other action, reach this line. super.dispatchTouchEvent is
        // never called, so onTouchEvent, standard click listeners and long presses are not
        // triggered through this path.
        getParent().requestDisallowInterceptTouchEvent(false);//允许父控件拦截事件
        return true;
    }

    /**
     * Only delegates to the superclass; the dispatchTouchEvent override above does not call it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
