/*
 * Wraps each subclass page in a shared decor layout made of a status-bar spacer, a header area
 * holding a title bar or a custom header, and a content area holding the subclass layout.
 * onCreateView builds this decor, then calls onDecorViewCreated, initData and, once the page is
 * visible, lazyLoadData, with pendingLazyLoad coordinating that last step with setUserVisibleHint
 * and onDestroyView. Lifecycle callbacks are republished as events on lifecycleSubject. Subclasses
 * pick layouts and header mode through getContentLayoutRes, getTitleLayoutRes, hasTitle and
 * hasHeaderOnly.
 */
package com.obterex.fun.funbase.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.view.BallLoadingView;
import com.obterex.fun.funbase.view.IconFontView;
import com.zhuge.PageNames;
import com.zhuge.StatusBarUtils;

import io.reactivex.subjects.PublishSubject;

public abstract class BaseLoadFragment extends Fragment {
    private static final int LAYOUT_DECOR = R.layout.layout_base_decor;
    private static final int LAYOUT_TITLE = R.layout.layout_title_with_icon;
    private static final int LAYOUT_EMPTY_HINT = R.layout.layout_base_empty_hint;
    protected static final int EMPTY_404_IMAGE = R.drawable.empty_404;
    protected static final int EMPTY_404_TEXT = R.string.str_base_empty_404;
    protected static final int EMPTY_NO_COMMENT_IMAGE = R.drawable.empty_no_comment;
    protected static final int EMPTY_NO_COMMENT_TEXT = R.string.str_base_empty_no_comment;
    /**
     * The no-network hint reuses the 404 drawable; only its text differs.
     */
    protected static final int EMPTY_NO_NET_IMAGE = R.drawable.empty_404;
    protected static final int EMPTY_NO_NET_TEXT = R.string.str_base_empty_no_net;
    protected static final int EMPTY_NO_ORDER_IMAGE = R.drawable.empty_no_order;
    protected static final int EMPTY_NO_ORDER_TEXT = R.string.str_base_empty_no_order;
    protected static final int EMPTY_NO_ROOM_IMAGE = R.drawable.empty_no_room;
    private FrameLayout headerContainer;
    private FrameLayout contentContainer;
    private View titleView;
    private View contentView;
    private View titleBottomLine;
    private View statusBarView;
    private BallLoadingView loadingView;
    private IconFontView leftIcon;
    private IconFontView rightIcon;
    private TextView rightText;
    private TextView titleText;
    /**
     * A PublishSubject reaches only observers subscribed when an event is emitted, so late
     * subscribers miss earlier events such as CREATE.
     */
    protected PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();
    private String emptyText = "";
    /**
     * True from onCreateView until lazyLoadData runs or the view is destroyed, which limits the
     * load to once per created view.
     */
    protected boolean pendingLazyLoad = false;
    protected boolean created = false;

    public enum EmptyHintType {
        EMPTY_404, EMPTY_NO_COMMENT, EMPTY_NO_ORDER, EMPTY_NOTHING_BOX, EMPTY_NO_NET, EMPTY_UPDATE
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        created = true;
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
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag keeps a later visibility hint from loading into a destroyed view; the
        // next onCreateView re-arms it.
        pendingLazyLoad = false;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A hint delivered before onCreateView finds the flag false; onCreateView's own
        // getUserVisibleHint check handles that case instead.
        if (pendingLazyLoad && visible) {
            lazyLoadData();
            pendingLazyLoad = false;
        }
        // The rest runs only after onCreate: it looks up a page name for the concrete subclass's
        // simple name and returns when that is null or empty.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the decor, title and content views exist before onDecorViewCreated, so
        // subclasses can find their views there, and initData runs before any lazyLoadData call.
        // Example: a page created visible loads at once, while one created off-screen keeps
        // pendingLazyLoad true until setUserVisibleHint(true).
        View decorView = createDecorView(inflater, container);
        onDecorViewCreated(decorView, container);
        initData();
        pendingLazyLoad = true;
        if (getUserVisibleHint()) {
            lazyLoadData();
            pendingLazyLoad = false;
        }
        return decorView;
    }

    private View createDecorView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(LAYOUT_DECOR, container, false);
        if (root == null) {
            throw new RuntimeException("Decor view is null!");
        }
        headerContainer = root.findViewById(R.id.fl_base_decor_header);
        contentContainer = root.findViewById(R.id.fl_base_decor_content);
        loadingView = root.findViewById(R.id.pb_base_decor_loading);
        statusBarView = root.findViewById(R.id.view_base_status);
        // The spacer spans the full width and is exactly as tall as the status bar height
        // StatusBarUtils reports for the host activity.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()));
        statusBarView.setLayoutParams(layoutParams);
        // Clearing both containers leaves them holding only the views added below.
        if (headerContainer.getChildCount() > 0) {
            headerContainer.removeAllViews();
        }
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        // Title and content are inflated without a parent, so their root layout params are
        // replaced with match-parent params before they are added.
        titleView = inflater.inflate(getTitleLayoutRes(), null);
        // contentView holds the subclass content layout from getContentLayoutRes.
        contentView = inflater.inflate(getContentLayoutRes(), null);
        setupHeader();
        addContentView();
        return root;
    }

    private void setupHeader() {
        // hasTitle is checked before hasHeaderOnly, so a subclass returning true for both gets the
        // title setup; with neither, the header area is hidden.
        if (headerContainer == null || titleView == null) {
            return;
        } else if (hasTitle()) {
            headerContainer.setVisibility(View.VISIBLE);
            if (headerContainer.getChildCount() > 0) {
                headerContainer.removeAllViews();
            }
            // These ids come from the default title layout; a custom layout without them leaves
            // these fields null, and the visibility setters then return without effect.
            leftIcon = titleView.findViewById(R.id.ico_title_with_icon_left);
            rightIcon = titleView.findViewById(R.id.ico_title_with_icon_right);
            rightText = titleView.findViewById(R.id.ico_title_with_text_right);
            //默认隐藏左/右按钮
            setLeftIconVisible(false);
            setRightVisible(false, false);

            titleText = titleView.findViewById(R.id.tv_title_with_icon_middle);
            titleBottomLine = titleView.findViewById(R.id.view_title_bottom_line);
            titleView.setLayoutParams(createMatchParams());
            headerContainer.addView(titleView);
        } else if (hasHeaderOnly()) {
            if (headerContainer.getChildCount() > 0) {
                headerContainer.removeAllViews();
            }
            titleView.setLayoutParams(createMatchParams());
            headerContainer.addView(titleView);
        } else {
            //既没有标题也没有顶部只有按钮的Header,隐藏Header布局
            headerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A new params object is built for each call, filling the container in both directions.
     */
    private FrameLayout.LayoutParams createMatchParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置标题栏右侧图标和右侧文字的显示状态
     */
    public void setRightVisible(boolean showIsconRight, boolean showIsconMiddle) {
        // The icon and the text view must both be present, or neither visibility changes; the
        // first flag drives the icon and the second the text.
        if (rightIcon == null || rightText == null) {
            return;
        }
        rightIcon.setVisibility(showIsconRight ? View.VISIBLE : View.GONE);
        rightText.setVisibility(showIsconMiddle ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题栏左侧图标的显示状态
     */
    public void setLeftIconVisible(boolean showIsconLeft) {
        if (leftIcon == null) {
            return;
        }
        leftIcon.setVisibility(showIsconLeft ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取自定义标题布局ID
     * <p>
     * 不提供自定义标题布局ID时，会基于{@link BaseLoadFragment#LAYOUT_TITLE}进行初始化，
     * 提供时进行的初始化取决于子类。
     *
     */
    protected int getTitleLayoutRes() {
        // An override returns another layout, which is still inflated as titleView and searched
        // for the default title ids when hasTitle is true.
        return LAYOUT_TITLE;
    }

    /**
     * 添加内容视图到指定容器
     * <p>
     */
    public void addContentView() {
        // Returns without effect until createDecorView has set both fields.
        if (contentContainer == null || contentView == null) {
            return;
        }
        // Clearing first detaches contentView if it was added before, since addView throws for a
        // view that already has a parent. Repeat calls therefore re-add it once.
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        contentView.setLayoutParams(createMatchParams());
        contentContainer.addView(contentView);
    }

    /**
     * Decor视图初始化完成后的回调，可在子类中初始化视图引用，控件数据初始化
     *
     * @param decorView 初始化完成后的视图
     */
    protected abstract void onDecorViewCreated(View decorView, @Nullable ViewGroup viewGroup);

    /**
     * 获取内容区域视图的资源ID
     *
     * @return 内容区域视图的资源ID
     */
    public abstract int getContentLayoutRes();

    /**
     * 是否有标题栏
     *
     */
    public abstract boolean hasTitle();

    /**
     * 当前界面是否只有Header区域的按钮而没有标题
     *
     */
    protected boolean hasHeaderOnly() {
        // Consulted only when hasTitle returns false.
        return false;
    }

    /**
     * 初始化
     *
     */
    protected abstract void initData();

    /**
     * 执行懒加载方法
     */
    protected abstract void lazyLoadData();
}
