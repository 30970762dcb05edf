/*
 * Resolves a color resource through ContextCompat for the given context.
 */
package com.zhuge;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorCompat {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
