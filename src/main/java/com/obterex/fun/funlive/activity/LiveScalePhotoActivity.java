/*
 * Shows a full-screen, swipeable viewer for images that arrive in titled groups, with one tab
 * label per group and an "n/total" page counter. initIntent flattens the groups from the
 * "IMAGE_URL" extra into one URL list and one model per group, and initViews then builds the tabs,
 * the looping pager and the starting page from those lists. Pager positions are mapped back to a
 * flat image index with a modulo over the item views, then to a group by URL lookup. The tab
 * colours and counter follow each page change, and tapping a tab jumps to its group's first image.
 */
package com.obterex.fun.funlive.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.obterex.fun.funbase.activity.BaseActivity;
import com.obterex.fun.funbase.model.WebScaleImageModel;
import com.obterex.fun.funbase.view.TabViewPager;
import com.obterex.fun.funbase.view.photodraweeview.PhotoDraweeView;
import com.obterex.fun.funlive.R;
import com.obterex.fun.funlive.model.LiveScaleImageModel;
import com.google.gson.reflect.TypeToken;
import com.zhuge.LogUtils;
import com.zhuge.CommonUtils;
import com.zhuge.JsonUtils;
import com.zhuge.ImageUtils;
import com.zhuge.ScaleImageHelper;
import com.zhuge.LoopPagerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiveScalePhotoActivity extends BaseActivity implements View.OnClickListener {

    private TextView pageNumberView;
    private TabViewPager viewPager;
    private LinearLayout tabContainer;
    /**
     * Groups as received, each with a title and its own image entries; tab i corresponds to group
     * i.
     */
    private ArrayList<WebScaleImageModel.DataBean> imageList = new ArrayList<>();
    /**
     * Every image URL of every group in order, so the flat index of an image is its pager index
     * before the loop offset.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * One model per group holding that group's resolved URLs, used to find which group a shown URL
     * belongs to.
     */
    private ArrayList<LiveScaleImageModel> imageModels = new ArrayList<>();
    private boolean pagingEnabled = true;
    /**
     * Pager pages, built once by createItemViews; pager positions are reduced modulo its size.
     */
    private ArrayList<View> itemViews = new ArrayList<>();
    /**
     * Flat index of the entry marked active, counted across groups; it stays 0 when none is
     * active.
     */
    private int initialImageIndex;
    private LoopPagerAdapter pagerAdapter;
    /**
     * Adapter position of image 0 near the middle of the looping range, added to every flat index
     * before paging.
     */
    private int startOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar is only recoloured on dev builds, and only from API 21, where
        // setNavigationBarColor exists.
        if (getWindow() != null) {
            if (CommonUtils.isDevBuild()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                }
            }
        }
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_scale_photo;
    }

    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        imageList = intent.getParcelableArrayListExtra("IMAGE_URL");
        imageUrls.clear();
        imageModels.clear();
        // Base64 markers are replaced in the order they are met across all groups, so the n-th
        // marker takes element n of the list read from the "base64Image" file.
        int size = imageList.size();
        List<String> base64Images = null;
        int base64Index = 0;
        for (int i = 0; i < size; i++) {
            int subSize = imageList.get(i).getImgList().size();
            LiveScaleImageModel scaleImageModel = new LiveScaleImageModel();
            ArrayList<String> imgUrlList = new ArrayList<>();
            for (int j = 0; j < subSize; j++) {
                // The title is only set from non-base64 entries, so a group of base64 images only
                // gets no title.
                if ("data:image/jpeg;base64,".equals(imageList.get(i).getImgList().get(j).getLower())) {
                    // base64 images are stored separately, in the order their markers appear
                    if (base64Images == null) {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        // The file is read and parsed lazily, at most once, and only if a marker
                        // is actually present.
                        base64Images = JsonUtils.fromJson(CommonUtils.readInternalFile("base64Image"), type);
                    }
                    imageUrls.add(base64Images.get(base64Index));
                    imgUrlList.add(base64Images.get(base64Index++));
                    scaleImageModel.setImgList(imgUrlList);
                } else {
                    imageUrls.add(imageList.get(i).getImgList().get(j).getLower());
                    imgUrlList.add(imageList.get(i).getImgList().get(j).getLower());
                    scaleImageModel.setImgList(imgUrlList);
                    scaleImageModel.setTitle(imageList.get(i).getTitle());
                }
            }
            imageModels.add(scaleImageModel);
        }
        ScaleImageHelper.init(this);
    }

    @Override
    protected void initViews() {
        pageNumberView = findViewById(R.id.tv_live_scale_page_number);
        viewPager = findViewById(R.id.vp_live_scale_photo);
        tabContainer = findViewById(R.id.ll_live_image_label);

        // Each group gets a weighted tab, and while no earlier group has an active entry the same
        // pass counts images to locate it. For example, groups of 3 and 2 images with the second
        // of group 1 active give imageIndex 1..5 and initialImageIndex 4.
        int size = imageList.size();
        int imageIndex = 0;
        for (int i = 0; i < size; i++) {
            // wrap each tab label in its own layout
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            layout.setLayoutParams(layoutParams);

            View tabView = LayoutInflater.from(this).inflate(R.layout.item_tab_scale_image, null);
            TextView textView = tabView.findViewById(R.id.tv_live_tab_scale);
            textView.setText(imageList.get(i).getTitle());

            int subSize = imageList.get(i).getImgList().size();
            for (int j = 0; j < subSize; j++) {
                imageIndex++;
                if (imageList.get(i).getImgList().get(j).isActive()) {
                    initialImageIndex = imageIndex - 1;
                    break;
                }
            }

            layout.addView(textView);
            // Every tab but the last gets a 20dp right margin as spacing.
            if (i < size - 1) {
                CommonUtils.setViewMargins(layout, 0, 0, CommonUtils.dpToPx(this, 20.0), 0);
            }
            // The tag is the group index that onTabClicked reads back.
            textView.setTag(i);
            textView.setOnClickListener(this);
            tabContainer.addView(layout);
        }

        // Only the first-image case is initialised here. Otherwise the setCurrentItem below
        // changes the page, and the listener added in setupViewPager sets the counter and
        // highlights the tab.
        if (initialImageIndex == 0) {
            pageNumberView.setText(String.format("%s/%s", 1, imageUrls.size()));
            TextView tabLabel = (TextView) ((LinearLayout) tabContainer.getChildAt(0)).getChildAt(0);
            tabLabel.setTextColor(getResources().getColor(R.color.white));
        }
        setupViewPager();
        // start in the middle of the looping adapter, aligned to the first image
        startOffset = pagerAdapter.getCount() / 2 - pagerAdapter.getCount() / 2 % imageUrls.size();
        viewPager.setCurrentItem(startOffset + initialImageIndex);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setupViewPager() {
        // A single image turns off swiping, although the adapter still holds three copies of it.
        viewPager.setCanScroll(imageUrls.size() != 1);
        pagerAdapter = new LoopPagerAdapter(createItemViews());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    int size = imageList.size();
                    for (int i = 0; i < size; i++) {
                        // The current page's group is found by URL, so a URL shared by several
                        // groups always highlights the earliest one.
                        if (getImageUrl(position) == null || imageList.get(i) == null || tabContainer.getChildAt(i) == null || ((LinearLayout) tabContainer.getChildAt(i)).getChildAt(0) == null)
                            continue;
                        else if (i == findGroupIndex(getImageUrl(position))) {
                            TextView tabLabel = (TextView) ((LinearLayout) tabContainer.getChildAt(i)).getChildAt(0);
                            tabLabel.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            TextView tabLabel = (TextView) ((LinearLayout) tabContainer.getChildAt(i)).getChildAt(0);
                            tabLabel.setTextColor(getResources().getColor(R.color.white_transparent_half));
                        }
                    }
                    int indexPage = getImageIndex(position) + 1;
                    // getImageIndex returns 1 for a single image, which would display "2/1", so
                    // the counter is forced to 1.
                    if (imageUrls.size() == 1) {
                        indexPage = 1;
                    }
                    pageNumberView.setText(String.format("%s/%s", indexPage, imageUrls.size()));
                    // Resets every item view except the one shown.
                    resetOtherItems(position % itemViews.size());
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void resetOtherItems(int position) {
        int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            if (i != position) {
                PhotoDraweeView photoView = (PhotoDraweeView) ((ConstraintLayout) itemViews.get(i)).getChildAt(0);
                photoView.resetScale();
            }
        }
    }

    /**
     * There are always at least three views: one image is repeated three times and two images
     * alternate as 0,1,0,1. getImageUrl and getImageIndex undo this mapping.
     */
    private ArrayList<View> createItemViews() {
        int size = imageUrls.size();
        if (imageUrls.size() < 2) {
            itemViews.add(createItemView(0));
            itemViews.add(createItemView(0));
            itemViews.add(createItemView(0));
        } else if (imageUrls.size() < 3) {
            itemViews.add(createItemView(0));
            itemViews.add(createItemView(1));
            itemViews.add(createItemView(0));
            itemViews.add(createItemView(1));
        } else {
            for (int i = 0; i < size; i++) {
                itemViews.add(createItemView(i));
            }
        }
        return itemViews;
    }

    public View createItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_live_scale_photo_item, null);
        PhotoDraweeView photoView = view.findViewById(R.id.pv_live_scale);
        // Each photo is loaded at screen size, and any tap on it closes the viewer.
        ImageUtils.loadPhoto(photoView, imageUrls.get(index), CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this));
        photoView.setOnViewTapListener(this::onPhotoTap);
        return view;
    }

    private void onPhotoTap(View view, float x, float y) {
        finish();
    }

    /**
     * Maps a pager position to its URL through position % itemViews.size(). For example, with two
     * images (four views) position 7 gives 7 % 4 = 3 and then the second image.
     */
    public String getImageUrl(int position) {
        int newPosition = position % itemViews.size();
        if (imageUrls.size() < 2) {
            return imageUrls.get(0);
        } else if (imageUrls.size() < 3) {
            if (newPosition == 0 || newPosition == 2) {
                return imageUrls.get(0);
            } else if (newPosition == 1 || newPosition == 3) {
                return imageUrls.get(1);
            }
        }
        return imageUrls.get(newPosition);
    }

    /**
     * Returns the zero-based flat image index for a pager position, using the same duplication
     * mapping as getImageUrl.
     */
    public int getImageIndex(int position) {
        int newPosition = position % itemViews.size();
        if (imageUrls.size() < 2) {
            return 1;
        } else if (imageUrls.size() < 3) {
            if (newPosition == 0 || newPosition == 2) {
                return 0;
            } else if (newPosition == 1 || newPosition == 3) {
                return 1;
            }
        }
        return position % itemViews.size();
    }

    /**
     * Returns the first group whose URL list contains the URL, or -1 when none does, in which case
     * no tab is highlighted.
     */
    private int findGroupIndex(String url) {
        int groupIndex = -1;
        for (int j = 0; j < imageModels.size(); j++) {
            if (imageModels.get(j).getImgList().contains(url)) {
                groupIndex = j;
                break;
            }
        }
        return groupIndex;
    }

    /**
     * Only the tab whose index matches the clicked tag moves the pager; the others are dimmed. The
     * page change then also fires onPageSelected, which recolours the tabs again from the new
     * page.
     */
    private void onTabClicked(View view) {
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            if (view.getTag() != null && view.getTag() instanceof Integer) {
                int index = (Integer) view.getTag();
                TextView tabLabel = (TextView) ((LinearLayout) tabContainer.getChildAt(i)).getChildAt(0);
                if (i == index) {
                    // get position of index
                    int position = getGroupStartIndex(i);
                    // set current image index
                    viewPager.setCurrentItem(position);
                    tabLabel.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tabLabel.setTextColor(getResources().getColor(R.color.white_transparent_half));
                }
            }
        }
    }

    /**
     * Sums the sizes of all earlier groups and adds the loop offset. For example, with groups of 3
     * and 2 images, group 1 starts at 3 + startOffset.
     */
    private int getGroupStartIndex(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += imageList.get(i).getImgList().size();
        }
        position += startOffset;
        return position;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The groups are restored under the same key as the intent extra.
            imageList = savedInstanceState.getParcelableArrayList("IMAGE_URL");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelableArrayList("IMAGE_URL", imageList);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only tab labels are registered with this listener, in initViews.
        if (id == R.id.tv_live_tab_scale) {
            onTabClicked(v);
        }
    }
}
