/*
 * Shows a custom-layout toast with a message, at most one at a time. All state is static: the
 * application context taken at class load, the current Toast, the gravity and offsets, and the
 * background sentinels. showToast inflates the layout and posts the display to a main-thread
 * Handler, where the previous toast is cancelled before the new one is shown.
 */
package com.zhuge;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obterex.fun.funbase.R;

public final class ToastUtils {

    private static Context context;
    private static Toast toast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 marks a value never set; showView calls setGravity only when at least one of the three
     * differs from -1.
     */
    private static int gravity = -1, xOffset = -1, yOffset = -1;

    /**
     * 0xFEFFFFFF and -1 are sentinels for no custom background; with these initial values
     * applyBackground changes nothing.
     */
    private static int backgroundColor = 0xFEFFFFFF, backgroundResource = -1;

    private static int textColor = 0xFEFFFFFF, textSize = -1;

    static {
        context = CommonUtils.getAppContext();
    }

    public static void showToast(String message) {
        // Forces centered gravity but reuses the stored offsets, which stay -1 unless setGravity
        // was called with others, and they reach Toast.setGravity as pixels.
        setGravity(Gravity.CENTER, xOffset, yOffset);
        View layout = inflateLayout(R.layout.layout_toast);
        if (layout != null) {
            TextView textView = layout.findViewById(R.id.tv_toast_msg);
            textView.setText(message);
        }
        postShow(layout, Toast.LENGTH_SHORT);
    }

    private static void postShow(final View view, final int duration) {
        // Posting to the main looper lets callers on any thread show a toast, since the Toast is
        // created and shown inside run.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showView(view, duration);
            }
        });
    }

    private static void showView(final View view, final int duration) {
        // Cancelling first keeps a single toast on screen, so rapid calls replace each other
        // rather than queue.
        cancelToast();
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        // 如果设置了，才进行设置
        if (gravity != -1 || xOffset != -1 || yOffset != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        applyBackground();
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    private static View inflateLayout(int id) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater != null ? inflater.inflate(id, null) : null;
    }

    private static void applyBackground() {
        if (backgroundResource != -1) {
            toast.getView().setBackgroundResource(backgroundResource);
        } else if (backgroundColor != 0xFEFFFFFF) {
            View toastView = toast.getView();
            Drawable background = toastView.getBackground();
            if (background != null) {
                background.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                toastView.setBackground(new ColorDrawable(backgroundColor));
            } else {
                toastView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
        }
    }

}
