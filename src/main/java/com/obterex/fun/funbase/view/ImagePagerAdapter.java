/*
 * Pages a fixed list of views in a ViewPager, optionally as an endless loop that maps very large
 * positions back onto the list by modulo. Views are never removed when a page is destroyed and are
 * re-attached when needed.
 */
package com.obterex.fun.funbase.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private boolean infiniteLoop;

    public ImagePagerAdapter(ArrayList<View> views, boolean infiniteLoop) {
        this.views = views;
        this.infiniteLoop = infiniteLoop;
    }

    @Override
    public int getCount() {
        return infiniteLoop ? Integer.MAX_VALUE : views.size();
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // An identity check is enough because instantiateItem returns the view itself as the page
        // key.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views.size() > 0) {
            // Example: with 3 views, position 7 maps to index 1, so the views repeat in order as
            // the pager moves forward.
            View iv = views.get(position % views.size());
            //如果View已经在之前添加到了一个父组件，则必须先remove，否则会抛出IllegalStateException。
            ViewParent vp = iv.getParent();
            if (container.equals(vp)) {
                //将这个View从存放的地方移除
                container.removeView(iv);
            }
            container.addView(iv);

            return iv;//返回当前View
        }
        return null;
    }

}
