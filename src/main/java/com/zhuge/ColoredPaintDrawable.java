/*
 * Base drawable that owns one filled, anti-aliased Paint, which subclasses draw with. The color,
 * alpha and color filter calls all write straight into that shared paint.
 */
package com.zhuge;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public  abstract class ColoredPaintDrawable extends Drawable {
    protected Paint paint;

    protected ColoredPaintDrawable(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever color or alpha the paint holds.
        return PixelFormat.TRANSLUCENT;
    }
}
