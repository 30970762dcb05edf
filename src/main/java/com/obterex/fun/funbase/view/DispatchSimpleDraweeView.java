/*
 * A Fresco SimpleDraweeView that detects taps itself in dispatchTouchEvent: a release within the
 * touch slop of the down Y calls ClickListener, and ancestors stay free to intercept the gesture.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.facebook.drawee.view.SimpleDraweeView;

public class DispatchSimpleDraweeView extends SimpleDraweeView {

    private int touchDownY;

    private ClickListener clickListener;

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public interface ClickListener {
        void onClick();
    }

    public DispatchSimpleDraweeView(Context context) {
        super(context);
    }

    public DispatchSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Only vertical movement decides the tap; horizontal drift is not measured. Returning true for
     * the down event keeps the following move and up events coming to this view, and a non-tap up
     * returns false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float delta = Math.abs(event.getY() - touchDownY);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // For example, with a slop of 16px, a down at y 50 and an up at y 60 give a delta
                // of 10, so onClick runs. Without a listener, the up event returns false.
                if (delta < touchSlop && clickListener != null) {
                    clickListener.onClick();
                    break;
                }
                return false;
        }
        // Re-allows interception on down and move events, so a scrolling parent can still take
        // over a vertical drag. The superclass dispatch, and with it onTouchEvent, is skipped.
        getParent().requestDisallowInterceptTouchEvent(false);//允许父控件拦截事件
        return true;
    }


}
