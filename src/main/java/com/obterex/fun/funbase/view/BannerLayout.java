/*
 * An image carousel: a RelativeLayout that turns a list of image URLs or Uris into one Fresco
 * SimpleDraweeView page per image, places them in a NoScrollViewPager and overlays a row of dot
 * indicators. Styling is read once from XML attributes in the constructors, and setFocusPoint only
 * affects pages built after it is called. setViews rebuilds the pager and indicators from scratch,
 * jumps to a large start position when looping, and registers a page listener that keeps the
 * indicators and the PageChangeListener in step. Auto-play is a Handler message that advances one
 * page and reposts itself; touches, window visibility and setCanAutoPlay start or stop it.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obterex.fun.funbase.R;
import com.zhuge.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BannerLayout extends RelativeLayout {

    /**
     * Indicator colours are ARGB ints; the selectedIndicatorColor and unSelectedIndicatorColor
     * attributes replace these defaults in loadAttributes before the indicator drawables are
     * built.
     */
    private int selectedIndicatorColor = Color.RED;

    private int unSelectedIndicatorColor = 0x88888888;

    /**
     * Declaration order matters: loadAttributes matches the integer indicatorShape attribute
     * against ordinal(), so rect is 0 and oval is 1, and reordering would change which XML value
     * selects which shape.
     */
    private enum Shape {rect, oval}

    private Shape indicatorShape = Shape.rect;

    /**
     * 指示器的高度
     */
    private int selectedIndicatorHeight = 6;
    /**
     * 指示器的宽度
     */
    private int selectedIndicatorWidth = 6;

    /**
     * 指示器的高度
     */
    private int unSelectedIndicatorHeight = 6;
    /**
     * 指示器的宽度
     */
    private int unSelectedIndicatorWidth = 6;

    /**
     * 指示器的位置
     */
    private enum Position {centerBottom, rightBottom, leftBottom, centerTop, rightTop, leftTop}

    /**
     * The indicatorPosition attribute is matched against Position ordinals, centerBottom 0 through
     * leftTop 5. When the attribute is absent, loadAttributes falls back to centerBottom, so this
     * rightBottom initializer only survives a value outside 0 to 5.
     */
    private Position indicatorPosition = Position.rightBottom;

    /**
     * 翻页滚动时长
     */
    private int scrollDuration = 900;

    /**
     * 指示器之间的间隔
     */
    private int indicatorSpace = 3;

    /**
     * indicatorMargin is applied to the left, top and right of the indicator row and
     * indicatorBottomMargin to its bottom. Both are pixels once loadAttributes has read them.
     */
    private int indicatorMargin = 10;

    private int indicatorBottomMargin = 10;

    /**
     * A Scroller that discards whatever duration ViewPager asks for and uses its own duration
     * field instead, so every page change takes the same time. setSliderTransformDuration installs
     * it into the pager.
     */
    public class FixedDurationScroller extends Scroller {

        /**
         * Used only when the two-argument constructor is called; the three-argument constructor
         * replaces it.
         */
        private int duration = 1000;

        public FixedDurationScroller(Context context, Interpolator
                interpolator) {
            super(context, interpolator);
        }

        public FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            this(context, interpolator);
            this.duration = duration;
        }

        /**
         * The duration argument is ignored here, so even short scrolls that ViewPager computes run
         * for the fixed duration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

    }

    /**
     * 自动播放
     */
    private boolean autoPlay = true;

    /**
     * 切换图片时间时间
     */
    private int autoPlayDuration = 4000;

    /**
     * itemCount
     */
    private int itemCount;

    /**
     * Both stay null until setViews runs. setIndicatorContainer and updateIndicators use
     * indicatorContainer directly, so they must be called only after one of the set...Urls
     * methods.
     */
    private NoScrollViewPager viewPager;
    private LinearLayout indicatorContainer;

    /**
     * Shared by every indicator ImageView. updateIndicators only swaps these two instances between
     * children and never creates new drawables.
     */
    private Drawable unselectedDrawable;
    private Drawable selectedDrawable;

    private PageChangeListener pageChangeListener;
    private ItemClickListener onItemClickListener;

    /**
     * 默认占位图片
     */
    private int defaultImageResId;

    /**
     * itemView 圆角半径 左右上下
     */
    private int imageCornerRadius;

    /**
     * itemView 左右边距
     */
    private int itemLeftMargin;
    private int itemRightMargin;

    /**
     * The Handler what code for the auto-advance message; removing messages with this code cancels
     * a pending advance.
     */
    private int autoPlayMessage = 1000;
    /**
     * Read only by createUrlItem. When it is set, URL pages crop around it with FOCUS_CROP, so it
     * must be set before setViewUrls. Uri pages ignore it.
     */
    private PointF focusPoint;

    public BannerLayout(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, defStyleAttr);
    }

    /**
     * Overlays the BannerLayoutStyle attributes on the field defaults, then builds the two
     * indicator drawables from the final values. The constructors call it, so every size and
     * colour is fixed before any page is created.
     */
    private void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BannerLayoutStyle, defStyleAttr, 0);
        selectedIndicatorColor = a.getColor(R.styleable.BannerLayoutStyle_selectedIndicatorColor, selectedIndicatorColor);
        unSelectedIndicatorColor = a.getColor(R.styleable.BannerLayoutStyle_unSelectedIndicatorColor, unSelectedIndicatorColor);
        // When the attribute is missing, the default is oval's ordinal. An absent attribute
        // therefore gives oval, and the rect initializer only survives a value that matches no
        // ordinal.
        int indicatorShapeInt = a.getInt(R.styleable.BannerLayoutStyle_indicatorShape, Shape.oval.ordinal());
        for (Shape ss : Shape.values()) {
            if (ss.ordinal() == indicatorShapeInt) {
                indicatorShape = ss;
                break;
            }
        }
        // getDimension returns pixels as a float, and the cast truncates it, for example 6.7px
        // becomes 6. The fallbacks are the raw field values, which are treated as pixels.
        selectedIndicatorHeight = (int) a.getDimension(R.styleable.BannerLayoutStyle_selectedIndicatorHeight, selectedIndicatorHeight);
        selectedIndicatorWidth = (int) a.getDimension(R.styleable.BannerLayoutStyle_selectedIndicatorWidth, selectedIndicatorWidth);
        unSelectedIndicatorHeight = (int) a.getDimension(R.styleable.BannerLayoutStyle_unSelectedIndicatorHeight, unSelectedIndicatorHeight);
        unSelectedIndicatorWidth = (int) a.getDimension(R.styleable.BannerLayoutStyle_unSelectedIndicatorWidth, unSelectedIndicatorWidth);
        int indicatorPositionInt = a.getInt(R.styleable.BannerLayoutStyle_indicatorPosition, Position.centerBottom.ordinal());
        for (Position p : Position.values()) {
            if (indicatorPositionInt == p.ordinal()) {
                indicatorPosition = p;
            }
        }
        indicatorSpace = (int) a.getDimension(R.styleable.BannerLayoutStyle_indicatorSpace, indicatorSpace);
        indicatorMargin = (int) a.getDimension(R.styleable.BannerLayoutStyle_indicatorMargin, indicatorMargin);
        indicatorBottomMargin = (int) a.getDimension(R.styleable.BannerLayoutStyle_indicatorBottomMargin, indicatorBottomMargin);
        autoPlayDuration = a.getInt(R.styleable.BannerLayoutStyle_autoPlayDuration, autoPlayDuration);
        scrollDuration = a.getInt(R.styleable.BannerLayoutStyle_scrollDuration, scrollDuration);
        autoPlay = a.getBoolean(R.styleable.BannerLayoutStyle_isAutoPlay, autoPlay);
        defaultImageResId = a.getResourceId(R.styleable.BannerLayoutStyle_defaultImage, defaultImageResId);

        // getDimensionPixelSize rounds to whole pixels instead of truncating, unlike the indicator
        // sizes above.
        imageCornerRadius = a.getDimensionPixelSize(R.styleable.BannerLayoutStyle_imageCorner, imageCornerRadius);
        itemLeftMargin = a.getDimensionPixelSize(R.styleable.BannerLayoutStyle_leftMargin, itemLeftMargin);
        itemRightMargin = a.getDimensionPixelSize(R.styleable.BannerLayoutStyle_rightMargin, itemRightMargin);

        // Must come after the last read, because the TypedArray is returned to the pool and can't
        // be used afterwards.
        a.recycle();

        GradientDrawable unselectedGD = new GradientDrawable();
        GradientDrawable selectedGD = new GradientDrawable();
        // For rect, only the selected indicator becomes a rectangle with 2dp corners and the
        // unselected one stays an oval; for oval, both are ovals.
        switch (indicatorShape) {
            case rect:
                unselectedGD.setShape(GradientDrawable.OVAL);
                selectedGD.setShape(GradientDrawable.RECTANGLE);
                selectedGD.setCornerRadius(CommonUtils.dpToPx(getContext(), 2.0));
                break;
            case oval:
                unselectedGD.setShape(GradientDrawable.OVAL);
                selectedGD.setShape(GradientDrawable.OVAL);
                break;
        }
        unselectedGD.setColor(unSelectedIndicatorColor);
        // setSize gives the drawable an intrinsic size, which the WRAP_CONTENT indicator
        // ImageViews adopt. Each dot's footprint is this size plus indicatorSpace padding on every
        // side.
        unselectedGD.setSize(unSelectedIndicatorWidth, unSelectedIndicatorHeight);
        unselectedDrawable = new LayerDrawable(new Drawable[]{unselectedGD});

        selectedGD.setColor(selectedIndicatorColor);
        selectedGD.setSize(selectedIndicatorWidth, selectedIndicatorHeight);

        selectedDrawable = new LayerDrawable(new Drawable[]{selectedGD});
    }

    /**
     * Builds pages from URL strings and throws on an empty list. One image becomes three identical
     * pages and two images become A,B,A,B, while itemCount keeps the real count. Every copy keeps
     * its source index, so page position % itemCount still names the right image; for example,
     * position 3 of A,B,A,B gives 3 % 2 = 1, which is B.
     */
    public void setViewUrls(ArrayList<String> imageUrls) {
        ArrayList<View> views = new ArrayList<>();
        itemCount = imageUrls.size();
        if (itemCount < 1)
            throw new IllegalStateException("item count not equal zero");
        if (itemCount < 2) {
            views.add(createUrlItem(imageUrls.get(0), 0));
            views.add(createUrlItem(imageUrls.get(0), 0));
            views.add(createUrlItem(imageUrls.get(0), 0));
        } else if(itemCount<3){
            views.add(createUrlItem(imageUrls.get(0), 0));
            views.add(createUrlItem(imageUrls.get(1), 1));
            views.add(createUrlItem(imageUrls.get(0), 0));
            views.add(createUrlItem(imageUrls.get(1), 1));
        }else {
            for (int i = 0; i < imageUrls.size(); i++) {
                views.add(createUrlItem(imageUrls.get(i), i));
            }
        }
        setViews(views);
    }
    /**
     * One page per URL with no padding of small lists and no check for an empty list; itemCount is
     * still used for indicators, auto-play and the modulo mapping.
     */
    public void setViewUrlsNormal(ArrayList<String> imageUrls) {
        ArrayList<View> views = new ArrayList<>();
        itemCount = imageUrls.size();

        for (int i = 0; i < imageUrls.size(); i++) {
            views.add(createUrlItem(imageUrls.get(i), i));
        }

        setViews(views);
    }

    /**
     * Passed to ImagePagerAdapter and decides whether setViews jumps to a large start position. A
     * change takes effect only on the next set...Urls call.
     */
    private boolean loop = true;

    public void setLoop(boolean flag){
        loop = flag;
    }

    /**
     * Same padding rules as setViewUrls, but the pages are built from Uris by createUriItem, which
     * ignores focusPoint.
     */
    public void setArrayViewUrls(ArrayList<Uri> imageUrls) {
        ArrayList<View> views = new ArrayList<>();
        itemCount = imageUrls.size();
        if (itemCount < 1)
            throw new IllegalStateException("item count not equal zero");
        if (itemCount < 2) {
            views.add(createUriItem(imageUrls.get(0), 0));
            views.add(createUriItem(imageUrls.get(0), 0));
            views.add(createUriItem(imageUrls.get(0), 0));
        } else if(itemCount<3){
            views.add(createUriItem(imageUrls.get(0), 0));
            views.add(createUriItem(imageUrls.get(1), 1));
            views.add(createUriItem(imageUrls.get(0), 0));
            views.add(createUriItem(imageUrls.get(1), 1));
        }else {
            for (int i = 0; i < imageUrls.size(); i++) {
                views.add(createUriItem(imageUrls.get(i), i));
            }
        }
        setViews(views);
    }

    /**
     * Each page is a vertical, centred LinearLayout wrapping a SimpleDraweeView. Its corners are
     * rounded by imageCornerRadius using a white overlay colour, so the corners blend only against
     * a white background. It also gets the placeholder, the item side margins and CENTER_CROP.
     */
    private LinearLayout createUriItem(Uri resource, final int pos) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());

        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadius(imageCornerRadius).setOverlayColor(getResources().getColor(R.color.white)))
                .setPlaceholderImage(R.drawable.icon_place_holder, ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        simpleDraweeView.setHierarchy(hierarchy);
        // The lambda captures pos, the index in the caller's list rather than the pager position,
        // so duplicated pages report the same index as their source.
        simpleDraweeView.setOnClickListener((view) -> onUriItemClick(pos, view));
        // A freshly created view has no layout params yet, so a new MATCH_PARENT set is normally
        // created here before the side margins are applied.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        params = params != null ? params : new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = itemLeftMargin;
        params.rightMargin = itemRightMargin;
        simpleDraweeView.setLayoutParams(params);

        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.setImageURI(resource);
        linearLayout.addView(simpleDraweeView);
        return linearLayout;
    }

    private void onUriItemClick(int pos, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(pos);
        }
    }

    /**
     * Same page structure as createUriItem, but it parses the URL string, applies focusPoint when
     * it is set and turns on adjustViewBounds.
     */
    private LinearLayout createUrlItem(String url, final int pos) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadius(imageCornerRadius).setOverlayColor(getResources().getColor(R.color.white)))
                .setPlaceholderImage(R.drawable.icon_place_holder, ScalingUtils.ScaleType.CENTER_CROP);

        GenericDraweeHierarchy hierarchy = builder.build();
        if (focusPoint != null) {
            hierarchy.setActualImageFocusPoint(focusPoint);
        }

        simpleDraweeView.setHierarchy(hierarchy);
        simpleDraweeView.setOnClickListener((view) -> onUrlItemClick(pos, view));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        params = params != null ? params : new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = itemLeftMargin;
        params.rightMargin = itemRightMargin;
        simpleDraweeView.setLayoutParams(params);

        // FOCUS_CROP keeps the focus point, given in fractions of the image from 0 to 1, as close
        // to the centre as the crop allows. For example, (0.5, 0) keeps the top middle of the
        // image visible.
        simpleDraweeView.getHierarchy().setActualImageScaleType(focusPoint != null ? ScalingUtils.ScaleType.FOCUS_CROP :
                ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.setAdjustViewBounds(true);
        if (defaultImageResId != 0) {
            simpleDraweeView.setImageURI(Uri.parse(url));
        } else {
            simpleDraweeView.setImageURI(Uri.parse(url));
        }

        linearLayout.addView(simpleDraweeView);
        return linearLayout;
    }

    private void onUrlItemClick(int pos, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(pos);
        }
    }

    public void setFocusPoint(PointF focusPoint) {
        this.focusPoint = focusPoint;
    }

    /**
     * Rebuilds the whole banner. A new pager is created on every call, and removeAllViews drops
     * the previous pager and indicator row. Swiping is disabled when there is exactly one real
     * item.
     */
    private void setViews(ArrayList<View> views) {
        viewPager = new NoScrollViewPager(getContext());
        viewPager.setCanScroll(itemCount != 1);
        removeAllViews();
        addView(viewPager);
        // Must follow the viewPager assignment above, because setSliderTransformDuration writes
        // its scroller into viewPager.
        setSliderTransformDuration(scrollDuration);

        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Each Position maps to one horizontal rule and one vertical rule relative to this
        // RelativeLayout.
        switch (indicatorPosition) {
            case centerBottom:
                params.addRule(CENTER_HORIZONTAL);
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case centerTop:
                params.addRule(CENTER_HORIZONTAL);
                params.addRule(ALIGN_PARENT_TOP);
                break;
            case leftBottom:
                params.addRule(ALIGN_PARENT_LEFT);
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case leftTop:
                params.addRule(ALIGN_PARENT_LEFT);
                params.addRule(ALIGN_PARENT_TOP);
                break;
            case rightBottom:
                params.addRule(ALIGN_PARENT_RIGHT);
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case rightTop:
                params.addRule(ALIGN_PARENT_RIGHT);
                params.addRule(ALIGN_PARENT_TOP);
                break;
        }
        params.setMargins(indicatorMargin,indicatorMargin,indicatorMargin,indicatorBottomMargin);
        addView(indicatorContainer, params);

        // One dot per real item, based on itemCount rather than the number of pages, so two images
        // give two dots over four pages. No dots are added when there is a single item.
        for (int i = 0; i < itemCount; i++) {
            if (itemCount == 1) {
                break;
            }
            ImageView indicator = new ImageView(getContext());
            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            indicator.setLayoutParams(params1);
            indicator.setPadding(indicatorSpace, indicatorSpace, indicatorSpace, indicatorSpace);
            indicator.setImageDrawable(unselectedDrawable);
            indicatorContainer.addView(indicator);
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(views,loop);
        viewPager.setAdapter(adapter);
        if (loop) {
            // 0x3FFFFFFF is 1073741823. Rounding it down to a multiple of itemCount makes the
            // start page show item 0, with about a billion pages of room in each direction. For
            // example, with itemCount 4 the remainder is 3, so the pager starts at 1073741820.
            int i = 0x3FFFFFFF;
            i = i - i % itemCount;
            viewPager.setCurrentItem(i);
            updateIndicators(i % itemCount);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The raw adapter position is reduced modulo itemCount before both the indicator
                // update and the listener callback, so listeners only see indices 0 to
                // itemCount-1.
                isLastPage = position == itemCount - 1;
                updateIndicators(position % itemCount);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position % itemCount);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // loopCallbackPending is set to true only by its field initializer, so onLoopReset
                // fires at most once for the lifetime of this view. It fires when the user drags
                // on the page flagged as last and the scroll offset is exactly zero.
                if (isLastPage && dragging && positionOffsetPixels == 0 && loopCallbackPending) {
                    loopCallbackPending = false;
                    if (pageChangeListener != null) {
                        pageChangeListener.onLoopReset();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1 表示正在拖动
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        startAutoPlay();
    }

    /**
     * Uses reflection to write a FixedDurationScroller with the given duration into ViewPager's
     * field "mScroller". Any exception is printed and ignored, leaving that field as it was. Before
     * setViews, viewPager is null and the call only prints the exception.
     */
    public void setSliderTransformDuration(int duration) {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext(),
                    null, duration);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any pending advance first, so repeated calls leave at most one queued message. It
     * posts nothing when auto-play is off or there is at most one real item.
     */
    public void startAutoPlay() {
        stopAutoPlay();
        if (autoPlay && itemCount > 1) {
            autoPlayHandler.sendEmptyMessageDelayed(autoPlayMessage, autoPlayDuration);
        }
    }

    /**
     * Pauses auto-play while the window is hidden and restarts the delay from zero when it becomes
     * visible again.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    /**
     * Created with the looper of the thread that builds the view. Each message moves the pager
     * forward one page with a smooth scroll and queues the next one, so the chain runs until
     * stopAutoPlay or setCanAutoPlay removes it. The null check covers a message that arrives
     * before setViews.
     */
    private Handler autoPlayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == autoPlayMessage && viewPager != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                autoPlayHandler.sendEmptyMessageDelayed(autoPlayMessage, autoPlayDuration);
            }
            return false;
        }
    });

    /**
     * Disabling cancels the pending advance. Enabling does not start playback by itself;
     * startAutoPlay or the next touch release does.
     */
    public void setCanAutoPlay(boolean canAutoPlay) {
        autoPlay = canAutoPlay;
        autoPlayHandler.removeMessages(autoPlayMessage);
    }

    public void setIndicatorContainer(int visibility) {
        indicatorContainer.setVisibility(visibility);
    }

    /**
     * When autoPlay is false, nothing is removed. removeCallbacksAndMessages(null) clears every
     * message and runnable on this handler, not only the advance.
     */
    public void stopAutoPlay() {
        if (autoPlay) {
            autoPlayHandler.removeMessages(autoPlayMessage);
            autoPlayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Every touch passes through here before reaching the pager. A finger down pauses auto-play
     * and an up or cancel restarts the full delay, so the banner does not advance mid-drag. The
     * event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shared between the page listener callbacks created in setViews; only onPageScrolled reads
     * them.
     */
    private boolean isLastPage = false;
    private boolean dragging = false;
    private boolean loopCallbackPending = true;

    /**
     * Expects an item index from 0 to itemCount-1. Any other value leaves every dot unselected.
     */
    private void updateIndicators(int position) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            ((ImageView) indicatorContainer.getChildAt(i)).setImageDrawable(
                    i == position ? selectedDrawable : unselectedDrawable);
        }
    }

    public void setOnBannerItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }


    /**
     * Positions passed to onPageSelected are item indices, not raw pager positions.
     */
    public interface PageChangeListener {
        void onLoopReset();

        void onPageSelected(int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
