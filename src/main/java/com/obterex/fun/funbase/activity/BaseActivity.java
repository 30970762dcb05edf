/*
 * Base for activities that inflate a single layout. onCreate adapts the screen density and sets
 * the layout from getLayoutId. It then calls the subclass hooks in a fixed order, initIntent,
 * initViews, initData, setListeners, so views exist before listeners are attached. Each lifecycle
 * callback publishes a matching event on lifecycleSubject. Touch dispatch hides the soft keyboard
 * when a press lands outside the focused EditText, and small helpers show toasts, API error text
 * and colors.
 */
package com.obterex.fun.funbase.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.obterex.fun.funbase.http.ApiException;
import com.zhuge.LogUtils;
import com.zhuge.ScreenAdapter;
import com.zhuge.PageNames;
import com.zhuge.StatusBarUtils;
import com.zhuge.ToastUtils;

import io.reactivex.subjects.PublishSubject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A PublishSubject delivers only to current subscribers. Events sent before someone
     * subscribes, such as CREATE, are not replayed to them.
     */
    protected final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected abstract void setListeners();

    protected void initIntent() {
    }

    protected void initData() {
    }

    private InputMethodManager inputMethodManager;

    /**
     * Takes effect only on API 23 and above; below that the status bar is left as is. true calls
     * setLightMode, false calls setDarkMode.
     */
    protected void setStatusBar(int color, boolean isFullScrren) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setColor(this, color, 0);
            if (isFullScrren) {
                StatusBarUtils.setLightMode(this);
            } else {
                StatusBarUtils.setDarkMode(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is adapted before setContentView, so the layout is inflated after the
        // adjustment.
        ScreenAdapter.adaptDensity(this,getApplication());
        setContentView(getLayoutId());

        // CREATE is emitted before the init hooks run, so a subscription made inside those hooks
        // misses it.
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // A subclass may call finish() in initIntent, but the remaining hooks below still run in
        // this same onCreate.
        initIntent();
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
        final String pageName = PageNames.getPageName(this.getClass().getSimpleName());
        if (!TextUtils.isEmpty(pageName)) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
        final String pageName = PageNames.getPageName(this.getClass().getSimpleName());
        if (!TextUtils.isEmpty(pageName)) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 调用dispatchTouchEvent()方法，是为了保证Activity的所有子类都能具备隐藏键盘的功能
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the start of a press is checked; later events of the same gesture are not.
            View v = getCurrentFocus();
            // isTouchOutside returns false for any view that is not an EditText, so the keyboard
            // is hidden only while an EditText has focus.
            if (isTouchOutside(v, ev)) {
                if (null != inputMethodManager && null != v) {
                    try {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }

        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the raw touch point with the view's window position, using strict bounds. For a
     * field at left 100 with width 200, rawX 150 is inside, while rawX 100 or 300 counts as
     * outside.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if ((v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The shown text is looked up from the numeric code by ApiException.
     */
    protected void showApiError(int erroBodyCode) {
        showToast(ApiException.getApiExceptionMessage(erroBodyCode));
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    protected int getColor2(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }
}
