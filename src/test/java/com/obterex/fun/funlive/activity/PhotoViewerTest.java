/*
 * Robolectric tests for LiveScalePhotoActivity, the photo viewer that is opened with an
 * "IMAGE_URL" list of titled image groups. The helper group builds one such group, and tabColor
 * reads a tab's label colour, which is how the tests tell the highlighted tab (white) from the
 * others. The first test lays out three groups, two of which hold placeholder images whose data
 * the activity takes, in order, from the internal file "base64Image". It then drives the tabs, the
 * page counter, the looping pager and a tap. The second test rebuilds the activity through
 * recreate() and checks that a tab click still reaches the pager.
 */
package com.obterex.fun.funlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterex.fun.funbase.model.WebScaleImageModel;
import com.obterex.fun.funbase.view.TabViewPager;
import com.obterex.fun.funlive.R;
import com.obterex.stub.StubServer;
import com.zhuge.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * Every path becomes the lower URL of one ImgBean, in order, and only a path ending in
     * "a2.jpg" is marked active; so in the first test the viewer opens on the second of five
     * images, which gives "2/5".
     */
    private static WebScaleImageModel.DataBean group(String title, String... images) {
        WebScaleImageModel.DataBean group = new WebScaleImageModel.DataBean();
        group.setTitle(title);
        for (String image : images) {
            WebScaleImageModel.ImgBean bean = new WebScaleImageModel.ImgBean();
            bean.setLower(image);
            bean.setActive(image.endsWith("a2.jpg"));
            group.getImgList().add(bean);
        }
        return group;
    }

    /**
     * Takes child tab of ll_live_image_label and returns the text colour of that tab's first
     * child, so each tab must be a LinearLayout whose first child is a TextView.
     */
    private static int tabColor(LiveScalePhotoActivity activity, int tab) {
        LinearLayout tabs = activity.findViewById(R.id.ll_live_image_label);
        return ((TextView) ((LinearLayout) tabs.getChildAt(tab)).getChildAt(0)).getCurrentTextColor();
    }

    /** I3: groups as tabs, the active image first, each local image in its own group, a looping pager, tap closes. */
    @Test
    public void groupsTabsCounterLoopAndTapToClose() throws Exception {
        String marker = "data:image/jpeg;base64,";
        // The three entries are used in order for the placeholder images: "B1" for the one image
        // of the second group, and "C1" and "C2" for the two of the third. That is why the third
        // group's first page resolves to marker + "C1" below. The file is written before
        // buildActivity, so it is in place when the viewer starts.
        CommonUtils.writeInternalFile("base64Image", "[\"" + marker + "B1\",\"" + marker + "C1\",\"" + marker + "C2\"]");
        ArrayList<WebScaleImageModel.DataBean> groups = new ArrayList<>();
        // The first group's images are URLs on the stub server that is started here.
        String files = StubServer.start().url() + "files/";
        groups.add(group("客厅", files + "a1.jpg", files + "a2.jpg"));
        groups.add(group("卧室", marker));
        groups.add(group("厨房", marker, marker));
        LiveScalePhotoActivity activity = Robolectric.buildActivity(LiveScalePhotoActivity.class,
                new Intent().putParcelableArrayListExtra("IMAGE_URL", groups)).setup().get();
        TextView counter = activity.findViewById(R.id.tv_live_scale_page_number);
        TabViewPager pager = activity.findViewById(R.id.vp_live_scale_photo);
        int white = activity.getResources().getColor(R.color.white);

        // There is one tab per group, so three groups give three children.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.ll_live_image_label)).getChildCount());
        // There are five images in all (2 + 1 + 2), and the active a2.jpg is the second of them.
        assertEquals("2/5", counter.getText().toString());
        assertEquals(white, tabColor(activity, 0));

        ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.ll_live_image_label)).getChildAt(2)).getChildAt(0).performClick();
        // The third tab jumps to its group's first image, which comes after two images of the
        // first group and one of the second: image 4 of 5. The highlight moves from tab 0 to tab
        // 2.
        assertEquals("4/5", counter.getText().toString());
        assertEquals(marker + "C1", activity.getImageUrl(pager.getCurrentItem()));
        assertEquals(white, tabColor(activity, 2));
        assertTrue(white != tabColor(activity, 0));

        // Moving two pages on from image 4 passes the last image and wraps (4 -> 5 -> 1), so the
        // counter reads "1/5" and the first tab is highlighted again.
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        assertEquals("1/5", counter.getText().toString());
        assertEquals(white, tabColor(activity, 0));

        View photo = activity.findViewById(R.id.pv_live_scale);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap on the photo view.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The main looper runs posted work only when the test advances it, so idling 500 ms of
        // clock lets any delayed tap handling run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }

    /** I3: recreated after a rotation, the viewer keeps its groups: a tab still moves the pager. */
    @Test
    public void tabsStillWorkAfterRecreate() throws Exception {
        ArrayList<WebScaleImageModel.DataBean> groups = new ArrayList<>();
        String files = StubServer.start().url() + "files/";
        groups.add(group("客厅", files + "a1.jpg"));
        groups.add(group("卧室", files + "b1.jpg"));
        // recreate() saves state, destroys this activity and builds a new one, so the tab click
        // acts on the recreated viewer. With two one-image groups, the second group's image is
        // page 2 of 2.
        LiveScalePhotoActivity activity = Robolectric.buildActivity(LiveScalePhotoActivity.class,
                new Intent().putParcelableArrayListExtra("IMAGE_URL", groups)).setup().recreate().get();
        ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.ll_live_image_label)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_live_scale_page_number)).getText().toString());
    }
}
