/*
 * Connects a refresh layout to the app bar inside a CoordinatorLayout. Every offset change of that
 * app bar becomes two boolean flags passed to an AppBarOffsetListener. Content scrolling is
 * switched off first, and only when the layout really is a CoordinatorLayout.
 */
package com.zhuge;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarScrollHelper {
    public static void bindAppBarListener(View layout,
                                          RefreshLayout refreshLayout,
                                          AppBarOffsetListener listener) {
        // Any Throwable raised while binding is printed and swallowed, so a binding failure never
        // reaches the caller.
        try {
            // For any other layout type nothing is registered, and content scrolling stays as it
            // was.
            if (layout instanceof CoordinatorLayout) {
                refreshLayout.getRefreshContent().setScrollEnabled(false);
                ViewGroup group = (ViewGroup) layout;
                // Children are scanned from last to first, and every AppBarLayout child gets its
                // own listener, not just the first one found.
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View view = group.getChildAt(i);
                    if (view instanceof AppBarLayout) {
                        ((AppBarLayout) view).addOnOffsetChangedListener(
                                new AppBarLayout.OnOffsetChangedListener() {
                                    @Override
                                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffsets) {
                                        // AppBarLayout reports 0 when fully expanded and negative
                                        // values as it collapses, so this is true only at full
                                        // expansion.
                                        boolean isPullDownToRefreshEnabled = verticalOffsets >= 0;
                                        // True only when fully collapsed. With a total scroll
                                        // range of 200, an offset of -200 gives 200 + -200 = 0.
                                        boolean isPullUpToLoadMoreEnabled = (appBarLayout.getTotalScrollRange() + verticalOffsets <= 0);

                                        listener.onAppBarScrolled(isPullDownToRefreshEnabled, isPullUpToLoadMoreEnabled);
                                    }
                                }
                        );
                    }
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
