/*
 * Base for activities whose own layout sits inside a shared frame. initDecorView inflates the
 * frame, sizes a status-bar spacer, inflates the header and the subclass content, and mounts both
 * before calling setContentView. Subclasses shape the header through showHeader, hasCustomHeader
 * and getHeaderLayoutId. Once the frame exists, onCreate calls onPreInit, initViews, onPostInit,
 * setListeners and initExtras in that order, and onPostCreate calls onLayoutReady. Lifecycle
 * callbacks publish events on lifecycleSubject, and touches outside a focused EditText hide the
 * keyboard. A left header click calls the optional listener and then goes back unless shouldGoBack
 * returns false.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.view.BallLoadingView;
import com.obterex.fun.funbase.view.IconFontView;
import com.zhuge.LogUtils;
import com.zhuge.ScreenAdapter;
import com.zhuge.PageNames;
import com.zhuge.StatusBarUtils;

import io.reactivex.subjects.PublishSubject;

public abstract class BaseDecorActivity extends AppCompatActivity {

    /**
     * These are the frame, the default header and the empty-hint layouts. The frame must contain
     * the header and content slots, the loading view and the status-bar spacer looked up in
     * initDecorView.
     */
    private static final int layoutBaseDecor = R.layout.layout_base_decor,
            layoutTitleWithIcon = R.layout.layout_title_with_icon,
            layoutBaseEmptyHint = R.layout.layout_base_empty_hint;
    protected static final int emptyNoNetImage = R.drawable.empty_no_net,
            emptyNoNetText = R.string.str_base_empty_no_net,
            emptyNoOrderImage = R.drawable.empty_no_order,
            emptyNoOrderText = R.string.str_base_empty_no_order,
            emptyNoCommentImage = R.drawable.empty_no_comment,
            emptyNoCommentText = R.string.str_base_empty_no_comment,
            empty404Image = R.drawable.empty_404,
            empty404Text = R.string.str_base_empty_404,
            emptyNoRoomImage = R.drawable.empty_no_room;
    protected final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();
    private InputMethodManager inputMethodManager;
    /**
     * The containers are slots in the frame; headerView and contentView are the inflated layouts
     * mounted into them.
     */
    private FrameLayout headerContainer, contentContainer;
    private View headerView, contentView, bottomLine;
    private BallLoadingView loadingView;
    private IconFontView leftIcon, rightIcon;
    private TextView titleText, rightText;
    private String placeholderText = "";
    /**
     * Read by onLeftClick. When it is null, a left click only performs the back step.
     */
    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;
    // 沉浸式状态栏辅助View
    private View statusBarView;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected void initExtras(Bundle bundle) {
    }

    protected void onPreInit() {
    }

    protected void onPostInit() {
    }

    protected void onLayoutReady() {
    }

    /**
     * Inflated on every create, and used by both the standard-header and custom-header branches of
     * setupHeader.
     */
    protected int getHeaderLayoutId() {
        return layoutTitleWithIcon;
    }

    /**
     * Takes precedence over hasCustomHeader. A custom header needs this to return false and
     * hasCustomHeader to return true.
     */
    protected boolean showHeader() {
        return true;
    }

    protected boolean hasCustomHeader() {
        return false;
    }

    protected boolean shouldGoBack() {
        return true;
    }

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
        ScreenAdapter.adaptDensity(this,getApplication());
        // getLayoutId and getHeaderLayoutId are called here, before any init hook, so they must
        // not depend on state set in initViews or later.
        initDecorView();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        onPreInit();
        initViews();
        onPostInit();
        setListeners();
        // Receives savedInstanceState, not the intent extras, and is null on a fresh start.
        initExtras(savedInstanceState);
        // Cleared after the content is set, so only the frame's own layouts paint a background.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so this hook sees a fully mounted frame with the init
        // hooks already done.
        onLayoutReady();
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
        // The loading view comes from the frame layout and is released here alongside the DESTROY
        // event.
        if (loadingView != null) {
            loadingView.release();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 调用dispatchTouchEvent()方法，是为了保证Activity的所有子类都能具备隐藏键盘的功能
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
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

        return super.dispatchTouchEvent(ev);
    }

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

    private void initDecorView() {
        // Inflated without a parent; setContentView then gives the frame's root view default
        // layout params.
        View decorView = LayoutInflater.from(this).inflate(layoutBaseDecor, null);
        if (decorView == null) {
            throw new RuntimeException("Decor view is null!");
        }
        headerContainer = decorView.findViewById(R.id.fl_base_decor_header);
        contentContainer = decorView.findViewById(R.id.fl_base_decor_content);
        loadingView = decorView.findViewById(R.id.pb_base_decor_loading);
        //处理沉浸式状态栏
        statusBarView = decorView.findViewById(R.id.view_base_status);
        // A full-width spacer as tall as the status bar, reserving that height at the top of the
        // frame.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtils.getStatusBarHeight(this));
        statusBarView.setLayoutParams(layoutParams);
        // Clears any children that the frame layout places in its slots before the real views are
        // added.
        if (headerContainer.getChildCount() > 0) {
            headerContainer.removeAllViews();
        }
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        // Both views are inflated without a parent. setupHeader and setupContent give them
        // match-parent FrameLayout params before adding them.
        headerView = LayoutInflater.from(this).inflate(getHeaderLayoutId(), null);
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        setupHeader();
        setupContent();
        setContentView(decorView);
    }

    /**
     * Searches only the subclass content, not the header or the frame, and works once
     * initDecorView has run in onCreate.
     */
    public View findContentView(int id) {
        return contentView.findViewById(id);
    }

    private void setupHeader() {
        if (headerContainer == null || headerView == null) {
            return;
        }
        // There are three outcomes. The standard header wires its icons and hides the right items.
        // A custom header is mounted with no wiring, leaving the icon fields null. Otherwise the
        // header slot is hidden.
        if (showHeader()) {
            headerContainer.setVisibility(View.VISIBLE);
            if (headerContainer.getChildCount() > 0) {
                headerContainer.removeAllViews();
            }
            // These ids must exist in the header layout; otherwise setting the listeners throws a
            // NullPointerException.
            leftIcon = headerView.findViewById(R.id.ico_title_with_icon_left);
            leftIcon.setOnClickListener(BaseDecorActivity.this::onLeftClick);
            rightIcon = headerView.findViewById(R.id.ico_title_with_icon_right);
            rightText = headerView.findViewById(R.id.ico_title_with_text_right);
            rightIcon.setOnClickListener(BaseDecorActivity.this::onRightIconClick);
            rightText.setOnClickListener(BaseDecorActivity.this::onRightTextClick);
            // The right icon and right text both start hidden until a subclass shows them.
            setHeaderRightVisible(false, false);
            titleText = headerView.findViewById(R.id.tv_title_with_icon_middle);
            bottomLine = headerView.findViewById(R.id.view_title_bottom_line);
            headerView.setLayoutParams(matchParentParams());
            headerContainer.addView(headerView);
        } else if (hasCustomHeader()) {
            if (headerContainer.getChildCount() > 0) {
                headerContainer.removeAllViews();
            }
            headerView.setLayoutParams(matchParentParams());
            headerContainer.addView(headerView);
        } else {
            headerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The listener runs first, then the back step, so listener work finishes before finish() is
     * requested.
     */
    private void onLeftClick(View v) {
        if (leftClickListener != null) {
            leftClickListener.onClick();
        }
        if (shouldGoBack()) {
            onBackPressed();
        }
    }

    private void onRightIconClick(View v) {
        if (rightClickListener != null) {
            rightClickListener.onClick();
        }
    }

    private void onRightTextClick(View v) {
        if (rightClickListener != null) {
            rightClickListener.onClick();
        }
    }

    /**
     * Any previous child is removed first, so calling this again re-adds contentView without a
     * second parent.
     */
    public void setupContent() {
        if (contentContainer != null && contentView != null) {
            if (contentContainer.getChildCount() > 0) {
                contentContainer.removeAllViews();
            }
            contentView.setLayoutParams(matchParentParams());
            contentContainer.addView(contentView);
        }
    }

    private FrameLayout.LayoutParams matchParentParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * The two flags work independently. Nothing happens before setupHeader runs or when the
     * standard header is not in use.
     */
    public void setHeaderRightVisible(boolean show, boolean showText) {
        if (rightIcon == null || rightText == null) {
            return;
        }
        rightIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        rightText.setVisibility(showText ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press goes straight to finish() instead of through the
        // default handling.
        finish();
    }

    public interface OnLeftClickListener {
        void onClick();
    }

    public interface OnRightClickListener {
        void onClick();
    }

    public enum EmptyHintType {
        EMPTY_404,
        EMPTY_NO_COMMENT,
        EMPTY_NO_ORDER,
        EMPTY_NOTHING_BOX,
        EMPTY_NO_NET,
        EMPTY_UPDATE
    }
}
