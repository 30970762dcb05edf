/*
 * Initializes Fresco once with the application context so zoomable image views can load; later
 * calls find it already initialized and do nothing.
 */
package com.zhuge;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Readies the image pipeline the photo viewer's zoomable views load through, before they are inflated.
 */
public class ScaleImageHelper {

    public static void init(Activity activity) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(activity.getApplicationContext());
        }
    }
}
