/*
 * Defers data loading until the fragment has a view and is visible to the user, and republishes
 * lifecycle callbacks as events on lifecycleSubject. Subclasses build the view, wire it up and
 * load data through three abstract hooks that onCreateView calls in that order. pendingLazyLoad
 * links onCreateView, setUserVisibleHint and onDestroyView so lazyLoadData runs at most once per
 * created view.
 */
package com.obterex.fun.funbase.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.zhuge.PageNames;

import io.reactivex.subjects.PublishSubject;

/**
 * 懒加载Fragment：视图创建后，在首次对用户可见时调用lazyLoadData
 */
public abstract class BaseLazyLoadFragment extends Fragment {
    /**
     * True while a view exists but lazyLoadData has not yet run for it; set in onCreateView,
     * cleared after loading and in onDestroyView.
     */
    protected boolean pendingLazyLoad = false;
    protected final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();
    protected boolean created = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = inflateView(layoutInflater, viewGroup);
        initViews();
        // Arming the flag before the visibility check covers both orders: with the hint already
        // true the load runs now, otherwise a later setUserVisibleHint(true) triggers it. Example:
        // an off-screen page inflates with hint false, stays pending, and loads when it is swiped
        // into view.
        pendingLazyLoad = true;
        if (getUserVisibleHint()) {
            lazyLoadData();
            pendingLazyLoad = false;
        }
        return root;
    }

    public abstract View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    public abstract void initViews();

    public abstract void lazyLoadData();

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag stops a later visibility change from loading into a destroyed view;
        // the next onCreateView arms it again, so a recreated view loads once more.
        pendingLazyLoad = false;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A hint that arrives before the view exists finds pendingLazyLoad false and does nothing
        // here; onCreateView then reads the stored hint itself.
        if (pendingLazyLoad && visible) {
            lazyLoadData();
            pendingLazyLoad = false;
        }
        if (!created) {
            return;
        }
        String name = getClass().getSimpleName();
        String pageName = PageNames.getPageName(name);
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        if ("CrmHomeFragment".equals(name)) {
        } else if ("LiveDiscoveryChannelFragment".equals(name)) {
        } else if ("CrmMineFragment".equals(name)) {
        } else if ("LiveServiceCardFragment".equals(name)) {
        }
    }
}
