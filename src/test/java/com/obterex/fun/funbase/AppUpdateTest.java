package com.obterex.fun.funbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obterex.fun.funbase.update.UpdateConfig;
import com.obterex.fun.funbase.update.UpdateService;
import com.obterex.fun.funbase.view.VersionUpdateDialog;
import com.obterex.fun.rn.RNActivity;
import com.obterex.stub.BaseGateway;
import com.obterex.stub.StubServer;
import com.zhuge.PrefsCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

/** The home screen offers the server's update, downloads the file it serves and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PrefsCache.getInstance().putBoolean("SHOW_APP_PRIVACY", true);
        UpdateConfig.downloadFileDirectory = null; // each test has its own files directory
        BaseGateway.latestVersion = "2.0.0";
    }

    @After
    public void tearDown() {
        BaseGateway.latestVersion = "1.0.0";
        BaseGateway.force = false;
    }

    private static <T> T await(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static VersionUpdateDialog offered() throws InterruptedException {
        Robolectric.buildActivity(RNActivity.class).setup();
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof VersionUpdateDialog && d.isShowing() ? (VersionUpdateDialog) d : null;
        });
    }

    @Test
    public void optionalUpdateDownloadsAndInstalls() throws Exception {
        BaseGateway.force = false;
        VersionUpdateDialog dialog = offered();
        assertEquals(BaseGateway.description, ((TextView) dialog.findViewById(R.id.tv_update_des)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.fl_update_force_update).getVisibility());
        dialog.findViewById(R.id.fl_update_chose_update_confirm).performClick();
        assertFalse(dialog.isShowing());

        Application app = (Application) com.zhuge.CommonUtils.getAppContext();
        Intent service = await(() -> shadowOf(app).getNextStartedService());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());

        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertArrayEquals(BaseGateway.apk("fun-" + BaseGateway.latestVersion + ".apk"),
                Files.readAllBytes(UpdateConfig.downloadFile.toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification done = shadowOf(nm).getNotification(8215);
        assertEquals(app.getString(R.string.str_update_success_title), shadowOf(done).getContentTitle());
        assertNotNull(done.contentIntent);
    }

    @Test
    public void forcedUpdateKeepsTheDialogOpen() throws Exception {
        BaseGateway.force = true;
        VersionUpdateDialog dialog = offered();
        assertEquals(View.GONE, dialog.findViewById(R.id.cl_update_chose_update).getVisibility());
        View button = dialog.findViewById(R.id.fl_update_force_update);
        button.performClick();
        assertTrue(dialog.isShowing());
        assertFalse(button.isEnabled());
    }

    @Test
    public void errorStatusIsReportedAndNotSavedAsThePackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateConfig.downloadUrl = StubServer.start().url() + "gone.apk";
        UpdateConfig.downloadFile = new File(app.getFilesDir(), "gone.apk");
        Robolectric.buildService(UpdateService.class, new Intent()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String failed = app.getString(R.string.str_update_failed_title);
        String done = app.getString(R.string.str_update_success_title);
        String title = await(() -> {
            android.app.Notification n = shadowOf(nm).getNotification(8215);
            String t = n == null ? "" : String.valueOf(shadowOf(n).getContentTitle());
            return t.equals(failed) || t.equals(done) ? t : null;
        });
        assertEquals(failed, title);
        assertFalse(UpdateConfig.downloadFile.exists());
    }
}
