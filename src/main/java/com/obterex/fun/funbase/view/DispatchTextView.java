/*
 * A TextView that reports taps through its own ClickListener from dispatchTouchEvent. A tap is an
 * up event whose vertical distance from the down point is below the touch slop, and ancestors may
 * still intercept the gesture.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

public class DispatchTextView extends AppCompatTextView {

    private int touchDownY;

    private ClickListener clickListener;

    public void setClickListener(ClickListener listener){
        clickListener = listener;
    }

    public interface ClickListener{
        void onClick();
    }

    public DispatchTextView(Context context) {
        super(context);
    }

    public DispatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Because super.dispatchTouchEvent is not called, TextView's own touch handling, such as
     * selection, links and OnClickListener, does not run through this path. A down event returns
     * true so the gesture keeps arriving here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // For example, with a slop of 24px, a down at y 30 and an up at y 45 give a delta
                // of 15, so onClick runs; an up at y 70 returns false.
                float delta = Math.abs(event.getY() - touchDownY);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (delta < touchSlop && clickListener!=null) {
                   clickListener.onClick();
                   break;
                }
                return false;
        }
        // Down and move events reach this line and leave interception open for the parent, for
        // example a list that should scroll on a vertical drag.
        getParent().requestDisallowInterceptTouchEvent(false);//允许父控件拦截事件
        return true;
    }


}
