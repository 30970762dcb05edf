/*
 * Picks the Html.fromHtml overload by API level; below Android N the flags argument is ignored.
 */
package com.zhuge;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * HTML text for TextViews.
 */
public class HtmlTextUtils {

    public static Spanned toHtml(String html, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, flags);
        }
        return Html.fromHtml(html);
    }
}
