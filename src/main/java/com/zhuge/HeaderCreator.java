/*
 * Factory that produces a PassiveRefreshHeader for a given context and refresh content.
 */
package com.zhuge;

import android.content.Context;

public interface HeaderCreator {
    PassiveRefreshHeader createRefreshHeader(Context context, RefreshContent layout);
}
