/*
 * The icon font is loaded from assets once and shared by every instance, so text set through
 * setIconText is drawn with it.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view that draws icon glyphs from the app's icon font (assets/iconfont.ttf). */
public class IconFontView extends AppCompatTextView {
    private static Typeface iconFont;

    public IconFontView(Context context) {
        this(context, null);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (iconFont == null) {
            // Reads from the application context's assets; a missing font file makes
            // createFromAsset throw, and the view fails to construct.
            iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "iconfont.ttf");
        }
        setTypeface(iconFont);
    }

    public void setIconText(String icon) {
        setText(icon);
    }

    public String getIconText() {
        // A TextView's getText is not null, so this returns an empty string before any text is
        // set.
        return getText().toString();
    }
}
