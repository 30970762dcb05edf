/*
 * Overrides density, scaledDensity and densityDpi in the application's DisplayMetrics and in the
 * given activity's DisplayMetrics, so that the screen width measures 360 dp while the user's
 * font-scale ratio is kept.
 */
package com.zhuge;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 以屏幕宽度 360dp 为基准调整 density 的屏幕适配
 */
public class ScreenAdapter {

    /**
     * 设备原本的density
     */
    private static float baseDensity;

    /**
     * 设备原本的scaledDensity
     */
    private static float baseScaledDensity;

    /**
     * 适配屏幕，只需要调用即可
     */
    public static void adaptDensity(final Activity activity, final Application application) {
        // 在设备没有进行其他操作之前，先获取到设备的density
        final DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // A zero base density marks the first call; the originals are captured only then, because
        // later calls read metrics that this method has already overwritten.
        if (baseDensity == 0.0f) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;

            // 监听系统的字体变化
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Refreshes the stored scaledDensity when the system font scale changes,
                        // so the next adaptDensity call applies the new ratio.
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

        // 以宽度为基础进行延伸字体和density值
        final float targetDensity = displayMetrics.widthPixels / 360f;
        // On a 1080 px wide screen, density becomes 3.0 and densityDpi 480; with an original
        // density of 2.75 and scaledDensity of 3.025, the font ratio 1.1 gives a scaledDensity of
        // 3.3.
        final float targetScaledDensity = targetDensity * (baseScaledDensity / baseDensity);
        final int targetDensityDpi = (int) (160 * targetDensity);


        // 把新的值替换到原始值
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;

        // 替换掉activity中的density
        final DisplayMetrics activityDisplayMatrics = activity.getResources().getDisplayMetrics();
        activityDisplayMatrics.density = targetDensity;
        activityDisplayMatrics.scaledDensity = targetScaledDensity;
        activityDisplayMatrics.densityDpi = targetDensityDpi;


    }

}
