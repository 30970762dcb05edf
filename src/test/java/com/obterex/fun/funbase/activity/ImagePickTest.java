package com.obterex.fun.funbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obterex.fun.funbase.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.obterex.fun.funbase.BaseApplication.class)
public class ImagePickTest {
    private MediaStoreStandIn media;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String count(GridView grid, int position) {
        TextView count = grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_base_image_select_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** I1: the albums, then an album's images picked up to the limit, numbered, returned as paths. */
    @Test
    public void albumThenImagesReturnPickedPaths() throws Exception {
        File old = media.add("Camera");
        media.add("Screenshots");
        File newest = media.add("Camera");
        AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class,
                new Intent().putExtra("limit", 1).putExtra("shouldCompress", false)).setup().get();
        GridView albumGrid = albums.findViewById(R.id.grid_view_album_select);
        waitFor(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 2);
        assertEquals("Camera", ((TextView) albumGrid.getAdapter().getView(0, null, albumGrid).findViewById(R.id.tv_base_album_name)).getText());
        albumGrid.performItemClick(null, 0, 0);
        Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals("Camera", open.getStringExtra("album"));
        assertEquals(1, open.getIntExtra("MAX_SELECT_COUNT", 0));

        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        GridView grid = images.findViewById(R.id.gv_base_all_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("", "1"), Arrays.asList(count(grid, 0), count(grid, 1)));
        images.findViewById(R.id.tv_base_next).performClick();
        Intent picked = shadowOf(images).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        assertEquals(Arrays.asList(old.getPath()), picked.getStringArrayListExtra("selectImageUrls"));

        shadowOf(albums).receiveResult(open, Activity.RESULT_OK, picked);
        assertTrue(albums.isFinishing());
        assertEquals(Arrays.asList(old.getPath()), shadowOf(albums).getResultIntent().getStringArrayListExtra("selectImageUrls"));
        assertTrue(newest.exists());
    }
}
