/*
 * Backs a ViewPager that appears to loop by reporting many pages and mapping each position onto
 * the same list of views by modulo; with 5 views, position 7 shows view 2.
 */
package com.zhuge;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class LoopPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public LoopPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override public int getCount() {
        if (views == null) {
            return 0;
        } else {
            // One view gives 1000 pages, two give 1000, and n of three or more give 200n; an empty
            // list gives 0.
            if (views.size() == 1) return views.size() * 1000;
            else if (views.size() == 2) return views.size() * 500;
            else return views.size() * 200;
        }
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        if (views.size() > 0) {
            View view = views.get(position % views.size());
            // A view can have only one parent, so if this container still holds it from an earlier
            // position it is detached before being added again, since destroyItem removes nothing.
            if (container.equals(view.getParent())) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }
        return null;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
