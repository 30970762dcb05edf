/*
 * A plain View that turns a short vertical touch into a ClickListener callback inside
 * dispatchTouchEvent and leaves its parent free to intercept the rest of the gesture.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DispatchView extends View {

    private int touchDownY;

    private ClickListener clickListener;

    public void setClickListener(ClickListener listener){
        clickListener = listener;
    }

    public interface ClickListener{
        void onClick();
    }

    public DispatchView(Context context) {
        super(context);
    }

    public DispatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Returns true for down and move events so the gesture stays with this view. An up event
     * counts as a tap only when its vertical movement is below the scaled touch slop and a
     * listener is set.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // For example, with a slop of 24px, a down at y 200 and an up at y 220 give a
                // delta of 20, so onClick runs; an up at y 230 gives 30 and returns false.
                float delta = Math.abs(event.getY() - touchDownY);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (delta < touchSlop && clickListener!=null) {
                   clickListener.onClick();
                   break;
                }
                return false;
        }
        // super.dispatchTouchEvent is skipped, so View.onTouchEvent and any OnClickListener set on
        // this view do not run through this path.
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }


}
