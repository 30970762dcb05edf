/*
 * Drives three minimal subclasses of the base screens, one per base class, to test the flow those
 * base classes impose. Each subclass inflates the empty-hint layout and counts or records its hook
 * calls: LoadScreen follows loading, then a server error, then retry, then content through
 * handleResult; LazyScreen checks that lazy loading fires once when the fragment becomes visible;
 * PermissionScreen checks the grant callback and the refusal snackbar. adapted() computes the
 * expected pixel size under width-based density adaptation, and CalendarActivityTest reuses it.
 */
package com.obterex.fun.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obterex.fun.funbase.activity.BaseLoadActivity;
import com.obterex.fun.funbase.activity.BasePermissionActivity;
import com.obterex.fun.funbase.fragment.BaseLoadFragment;
import com.obterex.fun.funbase.model.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The base screens' load states and permission flow. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Counts onLoadStart calls and keeps the last result handed to onContentLoaded; deliver
     * exposes the protected handleResult so a test can feed results in directly.
     */
    public static class LoadScreen extends BaseLoadActivity {
        int loads;
        HttpResult<?> loaded;

        @Override protected void onLoadStart() { loads++; }
        @Override protected void onContentLoaded(HttpResult result) { loaded = result; }
        @Override protected void attachContentView(View contentView) { }
        @Override protected int getContentLayoutRes() { return R.layout.layout_base_empty_hint; }
        @Override protected void initContentView() { }
        void deliver(HttpResult<?> result) { handleResult(result); }
    }

    /**
     * Records every permission reported as granted and counts refusals; initViews hands the base
     * class an anchor view taken from the inflated layout.
     */
    public static class PermissionScreen extends BasePermissionActivity {
        final List<String> granted = new ArrayList<>();
        int refused;

        @Override protected int getLayoutId() { return R.layout.layout_base_empty_hint; }
        @Override protected void initViews() { setAnchorView(findViewById(R.id.tv_base_empty_hint_text)); }
        @Override protected void setListeners() { }
        @Override protected void onPermissionGranted(String permission) { granted.add(permission); }
        @Override protected void onPermissionRefused() { refused++; }
        void ask(String permission) { requestPermission(permission); }
    }

    /**
     * Counts lazyLoadData calls. hasTitle returns true, and the test later expects the title's
     * left icon to be present in the fragment's view.
     */
    public static class LazyScreen extends BaseLoadFragment {
        int loads;

        @Override protected void onDecorViewCreated(View decorView, ViewGroup viewGroup) { }
        @Override public int getContentLayoutRes() { return R.layout.layout_base_empty_hint; }
        @Override public boolean hasTitle() { return true; }
        @Override protected void initData() { }
        @Override protected void lazyLoadData() { loads++; }
    }

    @Test
    public void loadFragmentLoadsOnceWhenVisibleAndShowsTheLeftIcon() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LazyScreen screen = new LazyScreen();
        // The fragment is hidden before it is added, so attaching it must not trigger a load.
        screen.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertEquals(0, screen.loads);
        screen.setUserVisibleHint(true);
        // The repeated visible hint is deliberate: loading must happen once, so the count stays at
        // 1.
        screen.setUserVisibleHint(true);
        assertEquals(1, screen.loads);

        View left = screen.getView().findViewById(R.id.ico_title_with_icon_left);
        // The left icon starts hidden and appears only after setLeftIconVisible(true).
        assertEquals(View.GONE, left.getVisibility());
        screen.setLeftIconVisible(true);
        assertEquals(View.VISIBLE, left.getVisibility());
    }

    /**
     * Builds a result with the given code and message and a fixed data string, so only code and
     * message vary between cases.
     */
    private static HttpResult<String> result(int code, String message) {
        HttpResult<String> r = new HttpResult<>();
        r.setCode(code);
        r.setMessage(message);
        r.setData("data");
        return r;
    }

    /** Pixels of dp at the density adapted to a 360dp-wide screen. */
    static int adapted(Activity screen, int dp) {
        // Expected pixels are dp × widthPixels / 360, rounded. For example, on a 1080-pixel-wide
        // display 44 dp gives 44 × 1080 / 360 = 132 px.
        return Math.round(dp * screen.getResources().getDisplayMetrics().widthPixels / 360f);
    }

    @Test
    public void loadScreenShowsServerErrorThenRetriesIntoContent() {
        LoadScreen screen = Robolectric.buildActivity(LoadScreen.class).setup().get();
        // The back icon's width must already be the adapted size, which shows adaptation was
        // applied before the layout was inflated.
        assertEquals(adapted(screen, 44), screen.findViewById(R.id.ico_base_back).getLayoutParams().width);
        // setup() alone starts the first load, so the count is 1 and the loading view is showing.
        assertEquals(1, screen.loads);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bd_base_load_loading).getVisibility());

        // A code other than 200 leads to the error view, which shows the server's message text.
        screen.deliver(result(65401001, "系统维护中"));
        TextView error = screen.findViewById(R.id.tv_base_error_content);
        assertEquals("系统维护中", error.getText().toString());
        // A null result also ends in the error state, this time with empty error text.
        screen.deliver(null);
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_base_error_content)).getText().toString());

        // The retry button restarts loading, so the count rises to 2 and the loading view shows
        // again.
        screen.findViewById(R.id.tv_base_error_try).performClick();
        assertEquals(2, screen.loads);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bd_base_load_loading).getVisibility());

        HttpResult<String> ok = result(200, "success");
        // A 200 result reaches onContentLoaded unchanged, hides the loading view and inflates the
        // content layout.
        screen.deliver(ok);
        assertEquals(ok, screen.loaded);
        assertEquals(View.GONE, screen.findViewById(R.id.bd_base_load_loading).getVisibility());
        assertNotNull(screen.findViewById(R.id.iv_base_empty_hint_image));
        // A null result after content, followed by a good one, must still leave the content view
        // in place.
        screen.deliver(null);
        screen.deliver(ok);
        assertNotNull(screen.findViewById(R.id.iv_base_empty_hint_image));
    }


    @Test
    public void grantedPermissionCallsBackAndRefusalShowsSnackbar() {
        PermissionScreen screen = Robolectric.buildActivity(PermissionScreen.class).setup().get();
        // The layout's image width is checked at the adapted size of 96 dp.
        assertEquals(adapted(screen, 96), screen.findViewById(R.id.iv_base_empty_hint_image).getLayoutParams().width);
        // The permission is granted before asking, so requestPermission must call
        // onPermissionGranted at once; no system result is delivered in this test.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.ask(Manifest.permission.CAMERA);
        assertEquals(1, screen.granted.size());

        // Simulates the system's answer, request code 1000 with a denial. Idling the looper lets
        // the posted snackbar appear before the text search runs.
        screen.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.refused);
        assertTrue(hasText(screen.getWindow().getDecorView(), screen.getString(R.string.permission_force)));
    }

    /**
     * Walks the view tree depth-first and stops at the first TextView whose text equals the given
     * string.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
