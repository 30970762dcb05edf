/*
 * Base activity with a title bar and a content area that switches between a loading animation, an
 * error page and a content layout inflated on first use. onCreate inflates the shared shell, binds
 * its views, runs initData and setupTitleBar, then loadData checks the network and shows the error
 * page, or calls onLoadStart and shows loading or content. Subclasses fetch data in onLoadStart
 * and pass the HttpResult to handleResult, which routes it to showContent or showError. The error
 * page's retry button restarts the same flow, lifecycle callbacks are republished on
 * lifecycleSubject, and touches outside a focused EditText hide the soft keyboard.
 */
package com.obterex.fun.funbase.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.http.ApiException;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funbase.view.BallLoadingView;
import com.obterex.fun.funbase.view.IconFontView;
import com.zhuge.LogUtils;
import com.zhuge.NetworkUtils;
import com.zhuge.PageNames;
import com.zhuge.ScreenAdapter;
import com.zhuge.StatusBarUtils;
import com.zhuge.ToastUtils;

import io.reactivex.subjects.PublishSubject;

public abstract class BaseLoadActivity extends AppCompatActivity {

    private RelativeLayout titleBar;
    private TextView titleView;
    private View indicatorView;
    private TextView rightTextView;
    private IconFontView rightIcon;
    private IconFontView backIcon;
    private BallLoadingView loadingView;
    private ViewGroup contentContainer;
    private View contentView;
    private View statusBarView;
    private View errorView;
    private TextView errorContentView;
    private TextView errorTryView;

    private static final int errorLayoutRes = R.layout.layout_base_error;

    private ActionListener listener;

    /**
     * Emits each lifecycle callback as an event; a PublishSubject only delivers events that happen
     * after a subscriber joins, so anything subscribing after onCreate never sees CREATE.
     */
    protected final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the shell layout is inflated after the density adaptation.
        ScreenAdapter.adaptDensity(this, getApplication());
        setContentView(R.layout.activity_base_load);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Views must be bound before setupTitleBar and loadData, which use titleBar,
        // contentContainer and loadingView; initData runs in between so subclass state is ready
        // before onLoadStart.
        initViews();
        initData();
        setupTitleBar();
        loadData();
    }

    private void initViews() {
        statusBarView = findViewById(R.id.cl_status);
        titleBar = findViewById(R.id.rl_base_title);
        titleView = findViewById(R.id.tv_base_title);
        indicatorView = findViewById(R.id.view_base_indicate);
        backIcon = findViewById(R.id.ico_base_back);
        rightIcon = findViewById(R.id.ico_title_right);
        rightTextView = findViewById(R.id.tv_title_right);
        loadingView = findViewById(R.id.bd_base_load_loading);
        contentContainer = findViewById(R.id.fl_base_content);
        backIcon.setOnClickListener(this::onBackClick);
        rightIcon.setOnClickListener(this::onRightIconClick);
        rightTextView.setOnClickListener(this::onRightTextClick);
    }

    /**
     * Clicks do nothing until setActionListener supplies a listener.
     */
    private void onBackClick(View v) {
        if (listener != null) {
            listener.onLeftClick();
        }
    }

    private void onRightIconClick(View v) {
        if (listener != null) {
            listener.onRightClick();
        }
    }

    /**
     * The right icon and the right text both report the same onRightClick.
     */
    private void onRightTextClick(View v) {
        if (listener != null) {
            listener.onRightClick();
        }
    }

    private void loadData() {
        // Offline, onLoadStart is never called and the error page shows with a null result, so its
        // message text is cleared.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(null);
        } else {
            onLoadStart();
            if (shouldShowLoading()) {
                showLoading();
            } else {
                // 不作处理，交给实现类自行处理
                showContent(null);
            }
        }
    }

    /**
     * Routes a finished request: null always shows the error page; a result that is not ok shows
     * the error page when shouldShowLoading is true, and otherwise only a toast, leaving the
     * current view in place; an ok result goes to showContent. For example, with shouldShowLoading
     * overridden to false, a failing code produces a toast and nothing else.
     */
    protected void handleResult(HttpResult result) {
        if (result == null || !result.isOk()) {
            // 如果result为空，为客户端内部原因问题；如果不为空，为服务器端返回的状态码，需check处理
            if (result == null || shouldShowLoading()) {
                showError(result);
                return;
            }

            // result is non-null here, because a null result returned above.
            showToast(ApiException.getApiExceptionMessage(result.getCode()));
            return;
        }
        showContent(result);
    }

    protected void setupTitleBar() {
        //顶部导航栏对象可获取
        setTitleBarVisibility(View.GONE);
        onTitleViewBound(titleView);
        canShowBackIcon(backIcon);
        onTitleBarBound(rightTextView, rightIcon);
        onIndicatorBound(indicatorView);
    }

    /**
     * Returning false makes loadData show the content shell at once and makes handleResult report
     * server errors as toasts instead of the error page.
     */
    protected boolean shouldShowLoading() {
        return true;
    }

    protected void setTitleBarVisibility(int visible) {
        titleBar.setVisibility(visible);
    }

    protected void onIndicatorBound(View indicator) {

    }

    protected void onTitleBarBound(TextView rightTv, IconFontView rightIcon) {

    }

    protected void onTitleViewBound(TextView titleView) {

    }

    protected boolean canShowBackIcon(IconFontView backIcon) {
        return true;
    }

    protected void showLoading() {
        // Clearing the container detaches any content or error view; contentView stays in its
        // field, so showContent can re-add it without inflating again.
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
        }
    }

    /**
     * True after showContent and false after showError.
     */
    protected boolean showingContent = false;

    /**
     * The first call inflates getContentLayoutRes, keeps it in contentView and runs
     * attachContentView and then initContentView; later calls reuse that view and only re-add it
     * when showLoading or showError has detached it, so both init hooks run once per activity.
     * onContentLoaded runs only for a non-null result, so the bare call from loadData just shows
     * the shell.
     */
    protected void showContent(HttpResult result) {
        showingContent = true;
        hideLoading();
        if (contentView == null) {
            if (contentContainer.getChildCount() > 0) {
                contentContainer.removeAllViews();
            }
            // With a null root, the layout's own layout_ attributes are dropped and addView gives
            // the view the container's default params.
            contentView = LayoutInflater.from(this).inflate(getContentLayoutRes(), null);
            contentContainer.addView(contentView);
            attachContentView(contentView);
            initContentView();
        } else if (contentView.getParent() == null) {
            contentContainer.removeAllViews();
            contentContainer.addView(contentView);
        }
        if (result != null) {
            onContentLoaded(result);
        }
    }

    /**
     * Each call inflates a new error view and replaces whatever the container held. Only the
     * default layout is passed to bindErrorView; a subclass layout from getErrorLayoutRes is left
     * to onErrorViewCreated. onErrorAttached always runs afterwards, and onErrorShown only when a
     * result exists.
     */
    protected void showError(HttpResult result) {
        showingContent = false;
        hideLoading();
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        if (getErrorLayoutRes() == errorLayoutRes) {
            errorView = LayoutInflater.from(this).inflate(errorLayoutRes, null);
        } else {
            errorView = LayoutInflater.from(this).inflate(getErrorLayoutRes(), null);
        }

        contentContainer.addView(errorView);
        if (getErrorLayoutRes() == errorLayoutRes) {
            bindErrorView(result);
        }
        onErrorViewCreated(errorView);
        onErrorAttached();
        if (result != null) {
            onErrorShown(result);
        }
    }

    protected void onErrorAttached() {

    }

    protected void onErrorShown(HttpResult result) {

    }

    protected void bindErrorView(HttpResult result) {
        errorContentView = errorView.findViewById(R.id.tv_base_error_content);
        errorTryView = errorView.findViewById(R.id.tv_base_error_try);
        // Only a result with this one code shows the server's message; any other result, or null,
        // leaves the text empty.
        if (result != null && result.getCode() == 65401001) {
            errorContentView.setText(result.getMessage());
        } else {
            errorContentView.setText("");
        }
        // Set again on every rebuild, because each call to showError produces a new error view.
        errorTryView.setOnClickListener(this::onRetryClick);
    }

    /**
     * Checks the network again: offline it rebuilds the error page, online it shows the spinner
     * and then calls onLoadStart, the reverse of the order in loadData.
     */
    private void onRetryClick(View view) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(null);
        } else {
            showLoading();
            onLoadStart();
        }
    }

    protected int getErrorLayoutRes() {
        return errorLayoutRes;
    }

    protected abstract void onContentLoaded(HttpResult result);

    protected void onLoadStart() {

    }

    protected abstract void attachContentView(View contentView);

    protected abstract int getContentLayoutRes();

    protected void initData() {

    }

    protected abstract void initContentView();

    protected void onErrorViewCreated(View view) {

    }

    //设置状态栏颜色及图标深浅
    protected void setStatusBarStyle(int color, boolean lightColor) {
        // On API levels below 23 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setColor(this, color, 0);
            if (lightColor) {
                StatusBarUtils.setLightMode(this);
            } else {
                StatusBarUtils.setDarkMode(this);
            }
        }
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
        if (!TextUtils.isEmpty(PageNames.getPageName(getClass().getSimpleName()))) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
        if (!TextUtils.isEmpty(PageNames.getPageName(getClass().getSimpleName()))) {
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
        // Only ACTION_DOWN is examined, so the keyboard is hidden once at the start of a gesture;
        // the event is always passed on to super, so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev) && inputMethodManager != null) {
                // Failures are logged, not thrown, so touch dispatch carries on.
                try {
                    if (v != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the raw touch point lies outside its box;
     * the comparisons are strict, so its edges count as outside. For a field at window position
     * (100, 200) sized 300 by 50, a touch at (250, 230) is inside and one at (250, 260) is
     * outside. Any view that is not an EditText, including null, gives false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean isOutSide = false;
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            isOutSide = !(event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom);
        }

        return isOutSide;

    }

    /**
     * The code is turned into text by ApiException before the toast is shown.
     */
    protected void showErrorToast(int code) {
        ToastUtils.showToast(ApiException.getApiExceptionMessage(code));
    }

    protected void showToast(String message) {
        ToastUtils.showToast(message);
    }

    protected void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    protected int getColorCompat(int res) {
        return ContextCompat.getColor(this, res);
    }

    /**
     * Set through setActionListener; the back icon calls onLeftClick, and the right icon or right
     * text calls onRightClick.
     */
    public interface ActionListener {

        void onLeftClick();

        void onRightClick();

    }

}
