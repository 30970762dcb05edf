/*
 * A VideoView that reports the size allowed by its parent instead of one fitted to the video's
 * aspect ratio, so the video area fills its bounds.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView {

    public CustomerVideoView(Context context) {
        this(context,null);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // VideoView's own measurement runs first and is then overwritten. getDefaultSize returns
        // the spec size for EXACTLY and AT_MOST specs, so AT_MOST 1080 gives 1080, and it returns
        // 0 for UNSPECIFIED.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取默认测量的尺寸
        int defWidth = getDefaultSize(0, widthMeasureSpec);
        int defHeight = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(defWidth, defHeight);//设置测量的尺寸
    }
}
