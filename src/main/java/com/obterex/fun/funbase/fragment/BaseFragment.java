/*
 * Republishes this fragment's lifecycle callbacks (create, start, resume, pause, stop, destroy) as
 * events on lifecycleSubject so subclasses can subscribe and react, and records through created
 * that onCreate has run; view creation and onActivityCreated pass straight through to Fragment.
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
 * Fragment基类，封装生命周期事件监听等功能
 *
 */
public class BaseFragment extends Fragment {
    /**
     * A PublishSubject delivers each event only to observers subscribed at that moment, so a
     * subscriber added after onCreate never sees CREATE, and no earlier event is replayed.
     */
    protected final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();
    protected boolean created = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Changes reported before onCreate has run stop here, since created turns true only at the
        // end of onCreate.
        if (!created) {
            return;
        }
        String name = getClass().getSimpleName();
        // The simple name of the concrete subclass is looked up, not BaseFragment's own name; a
        // null or empty page name ends the method.
        String pageName = PageNames.getPageName(name);
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
    }
}
