/*
 * Factory that produces a RefreshFooter for a given context and refresh content.
 */
package com.zhuge;

import android.content.Context;

public interface FooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshContent layout);
}
