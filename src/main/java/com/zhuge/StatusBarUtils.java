/*
 * Static helpers that change the current activity's window. They set the status bar colour, switch
 * between light and dark icons through the decor view's system UI flags, go full screen, or draw
 * under a transparent bar. getStatusBarHeight reads the platform's own dimension.
 */
package com.zhuge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour, icon style and height. */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension; when it is absent the id is 0 and
        // the method returns a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Colours the status bar; alpha (0-255) darkens the colour toward black. */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and bar backgrounds enabled, or setStatusBarColor has
        // no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // keep is the share of each channel that remains: alpha 0 keeps the colour and 255 gives
        // black. For example, alpha 51 with red 200 gives 200 × 0.8 = 160, and the resulting bar
        // is always opaque.
        float keep = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }

    /** Dark icons on a light bar. */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR-ing in the light flag keeps every system UI flag that is already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Light icons on a dark bar. */
    public static void setDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Masking out only the light flag leaves every other flag as it was.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Content is drawn under a transparent status bar. */
    public static void applyTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // The layout flags let content extend under the bar while the bar stays shown; views that
        // must not sit beneath it need their own top offset, such as getStatusBarHeight.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** The app's status bar style: dark icons. */
    public static void applyStatusBarStyle(Activity activity) {
        setLightMode(activity);
    }
}
