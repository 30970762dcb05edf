/*
 * Tests AlbumSelectActivity, ImageSelectActivity and WebActivity's chooseImage bridge against
 * MediaStoreStandIn, a content provider that setUp installs fresh for each test. Tests add image
 * rows to it, with or without a file path. The screens load media on a separate thread, so waitFor
 * idles the main looper and sleeps until a condition holds, failing after about 3 s. The tests
 * cover the album-to-images flow returning picked paths, rows without a path, the permission tips
 * shown on refusal, reloads after a media change that reach the grids only through the UI thread,
 * camera and album picks answered to the page as JPEG data URIs under the request's callbackId,
 * and the numbering of picks.
 */
package com.obterex.fun.funbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obterex.fun.funbase.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {
    private MediaStoreStandIn media;

    @Before
    public void setUp() {
        // Registers the provider under the "media" authority, so the screens' media queries reach
        // these rows.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Both permissions are granted in advance, so the screens load without asking; tests that
        // need a refusal deny them again.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of idling plus 10 ms sleep; the final assertion turns a timeout into a
        // test failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * getView with no convertView builds a fresh view from the adapter's current state. The badge
     * counts only while it is visible; a hidden badge reads as "".
     */
    private static String count(GridView grid, int position) {
        TextView count = grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_base_image_select_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The albums, then an album's images picked up to the limit, numbered, returned as paths. */
    @Test
    public void albumThenImagesReturnPickedPaths() throws Exception {
        // Two Camera images and one Screenshots image give two albums; newest is added last.
        File old = media.add("Camera");
        media.add("Screenshots");
        File newest = media.add("Camera");
        AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class,
                new Intent().putExtra("limit", 1).putExtra("shouldCompress", false)).setup().get();
        GridView albumGrid = albums.findViewById(R.id.grid_view_album_select);
        waitFor(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 2);
        // Camera, which holds the newest image, must be listed first.
        assertEquals("Camera", ((TextView) albumGrid.getAdapter().getView(0, null, albumGrid).findViewById(R.id.tv_base_album_name)).getText());
        albumGrid.performItemClick(null, 0, 0);
        // Clicking an album starts the image screen for a result, passing the album name and
        // passing the limit on as MAX_SELECT_COUNT.
        Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals("Camera", open.getStringExtra("album"));
        assertEquals(1, open.getIntExtra("MAX_SELECT_COUNT", 0));

        // Robolectric does not launch the started activity, so the image screen is built here from
        // that same intent.
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        GridView grid = images.findViewById(R.id.gv_base_all_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // With a limit of 1, clicking position 0 after position 1 must not add a second pick. Only
        // position 1 keeps badge "1", and its path is old, so the grid lists the newest image
        // first.
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("", "1"), Arrays.asList(count(grid, 0), count(grid, 1)));
        images.findViewById(R.id.tv_base_next).performClick();
        Intent picked = shadowOf(images).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        assertEquals(Arrays.asList(old.getPath()), picked.getStringArrayListExtra("selectImageUrls"));

        // Passing the image screen's result back to the album screen makes it finish and forward
        // the same path list.
        shadowOf(albums).receiveResult(open, Activity.RESULT_OK, picked);
        assertTrue(albums.isFinishing());
        assertEquals(Arrays.asList(old.getPath()), shadowOf(albums).getResultIntent().getStringArrayListExtra("selectImageUrls"));
        // Images that were not picked are left on disk.
        assertTrue(newest.exists());
    }

    /** Rules: a row without a file path is skipped by both lists; a refused storage permission shows the tips. */
    @Test
    public void rowsWithoutAPathAreSkippedAndRefusalShowsTips() throws Exception {
        media.add("Camera");
        // A second Camera row that has no file path; only the row with a path may be listed.
        media.addWithoutPath("Camera");
        AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class).setup().get();
        GridView albumGrid = albums.findViewById(R.id.grid_view_album_select);
        waitFor(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 1);
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, new Intent().putExtra("album", "Camera")).setup().get();
        GridView grid = images.findViewById(R.id.gv_base_all_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlbumSelectActivity refused = Robolectric.buildActivity(AlbumSelectActivity.class).setup().get();
        // The system's answer is simulated: request code 1000 with a result of -1, which is
        // PERMISSION_DENIED.
        refused.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(View.VISIBLE, refused.findViewById(R.id.layout_permission_tips).getVisibility());
    }

    /** Fires a media change at the screen and waits for its loader thread to end, without running the UI thread. */
    private static void mediaChanged(Activity activity) throws Exception {
        // Every observer registered on the external images URI is notified, which starts a reload.
        // Joining loadThread waits for the load to finish without idling the main looper, so any
        // UI-thread update stays queued.
        for (ContentObserver observer : shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            observer.onChange(false, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        java.lang.reflect.Field thread = activity.getClass().getDeclaredField("loadThread");
        thread.setAccessible(true);
        ((Thread) thread.get(activity)).join();
    }

    /** Rules: a reload's list reaches the grids on the UI thread, never under a grid that is showing. */
    @Test
    public void reloadsChangeTheListsOnTheUiThread() throws Exception {
        media.add("Camera");
        AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class).setup().get();
        GridView albumGrid = albums.findViewById(R.id.grid_view_album_select);
        waitFor(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 1);
        media.add("Screenshots");
        mediaChanged(albums);
        // The count is still 1 straight after the loader ends, so the list did not change off the
        // UI thread; waitFor then idles the looper and the new album appears.
        assertEquals(1, albumGrid.getAdapter().getCount());
        waitFor(() -> albumGrid.getAdapter().getCount() == 2);

        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, new Intent().putExtra("album", "Camera")).setup().get();
        GridView grid = images.findViewById(R.id.gv_base_all_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        media.add("Camera");
        mediaChanged(images);
        assertEquals(1, grid.getAdapter().getCount());
        waitFor(() -> grid.getAdapter().getCount() == 2);
    }

    private static WebActivity web() throws Exception {
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("LOAD_URL", "about:blank")).setup().get();
    }

    private static void post(WebActivity activity, String command) throws Exception {
        // The page bridge is the JavaScript interface registered as "native"; jsCallNative is
        // called by reflection, and idling runs whatever it posted.
        Object bridge = shadowOf(WebActivityTest.webView(activity)).getJavascriptInterface("native");
        bridge.getClass().getMethod("jsCallNative", String.class).invoke(bridge, command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject replyTo(WebActivity activity, String callbackId) throws Exception {
        // Exceptions and assertion failures while no reply exists yet count as not done, so
        // polling continues until the reply with this callbackId arrives.
        waitFor(() -> {
            try {
                JsonObject reply = WebActivityTest.lastReply(activity);
                return reply.has("callbackId") && callbackId.equals(reply.get("callbackId").getAsString());
            } catch (Exception | AssertionError e) {
                return false;
            }
        });
        return WebActivityTest.lastReply(activity);
    }

    /** chooseImage from "all": the camera is picked in the dialog, and the captured photo comes back as a data URI. */
    @Test
    public void cameraCaptureRepliesWithTheImage() throws Exception {
        // Both permissions are denied, so choosing the camera must request them one at a time.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WebActivity activity = web();
        post(activity, "sce://native/chooseImage?params={\"callbackId\":\"c1\",\"data\":{\"sourceType\":\"all\",\"count\":1}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_base_choose_from_camera).performClick();
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}) {
            // Storage is requested first and camera second; each request is answered as granted
            // (0) under request code 1000.
            assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            activity.onRequestPermissionsResult(1000, new String[]{permission}, new int[]{0});
        }
        // The capture intent carries an output Uri into the provider. A real image is written at
        // that row's _data path so the activity has a file to read after RESULT_OK.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = activity.getContentResolver().query(output, new String[]{"_data"}, null, null, null)) {
            row.moveToFirst();
            MediaStoreStandIn.writeImage(new File(row.getString(0)));
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        JsonObject reply = replyTo(activity, "c1");
        assertEquals(200, reply.get("code").getAsInt());
        assertTrue(reply.getAsJsonArray("data").get(0).getAsString().startsWith("data:image/jpeg;base64,/9j/"));
    }

    /** Compressed: chooseImage from the album; the picks come back to the page as JPEG data URIs. */
    @Test
    public void albumPicksReachThePageCompressed() throws Exception {
        media.add("Camera");
        WebActivity activity = web();
        // An album pick with count 3 must open the album screen with limit 3.
        post(activity, "sce://native/chooseImage?params={\"callbackId\":\"a1\",\"data\":{\"sourceType\":\"album\",\"count\":3}}");
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, album.intent.getIntExtra("limit", 0));
        // The image screen is built by hand with the album name and limit that the album screen
        // would pass on.
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent().putExtra("album", "Camera").putExtra("MAX_SELECT_COUNT", 3)).setup().get();
        GridView grid = images.findViewById(R.id.gv_base_all_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        images.findViewById(R.id.tv_base_next).performClick();
        // The result is read only once the image screen is finishing.
        waitFor(images::isFinishing);
        // The image screen's result goes straight to the web activity under the album request's
        // intent.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        JsonObject reply = replyTo(activity, "a1");
        assertEquals(200, reply.get("code").getAsInt());
        assertEquals(1, reply.getAsJsonArray("data").size());
        assertTrue(reply.getAsJsonArray("data").get(0).getAsString().startsWith("data:image/jpeg;base64,/9j/"));
    }

    /** Rules: picks are numbered 1.. without gaps, a deselect closes the gap, and a full pick masks the unpicked. */
    @Test
    public void picksAreNumberedWithoutGaps() throws Exception {
        for (int i = 0; i < 4; i++) media.add("Camera");
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent().putExtra("album", "Camera").putExtra("MAX_SELECT_COUNT", 3)).setup().get();
        GridView grid = images.findViewById(R.id.gv_base_all_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // Picks at positions 2, 0 and 3 are numbered 1, 2 and 3 in click order; position 1 has no
        // badge.
        for (int position : new int[]{2, 0, 3}) grid.performItemClick(null, position, 0);
        assertEquals(Arrays.asList("2", "", "1", "3"), Arrays.asList(count(grid, 0), count(grid, 1), count(grid, 2), count(grid, 3)));
        // With the limit of 3 reached, the unpicked image is masked.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.view_image_mask).getVisibility());
        // Clicking the masked image while the limit is full adds no pick.
        grid.performItemClick(null, 1, 0);
        assertEquals("", count(grid, 1));
        // Deselecting position 2, which held number 1, closes the gap: position 0 becomes 1 and
        // position 3 becomes 2, and the mask goes away because the picks are below the limit
        // again.
        grid.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList("1", "", "", "2"), Arrays.asList(count(grid, 0), count(grid, 1), count(grid, 2), count(grid, 3)));
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.view_image_mask).getVisibility());
    }
}
