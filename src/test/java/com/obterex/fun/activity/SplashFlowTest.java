package com.obterex.fun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obterex.fun.MainApplication;
import com.obterex.fun.R;
import com.obterex.fun.rn.RNActivity;
import com.obterex.stub.AppGateway;
import com.obterex.stub.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.zhuge.CommonUtils;
import com.zhuge.PrefsCache;
import com.zhuge.SdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** S1-S5: from the launcher's SplashActivity (and the Application) on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppGateway.ADS.clear();
        AppGateway.LEASES.clear();
        PrefsCache prefs = PrefsCache.getInstance();
        prefs.putBoolean("SHOW_APP_PRIVACY", false);
        prefs.putString("client_jwt", "");
        prefs.putString("SPLASH_VIDEO_NAME", "");
        prefs.putInt("SPLASH_VIDEO_VERSION", -1);
        CommonUtils.deleteInternalFile("splashCache");
    }

    /** Runs the main looper while background requests and real-time countdowns finish. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 200 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void privacyAgreedRunsTheSplashFlowAndCachesImageAds() throws Exception {
        AppGateway.ADS.put("START/5", Collections.singletonList(
                AppGateway.ad("春季活动", "https://h5.example/spring", "https://img.example/spring.jpg", null, 0)));
        Activity splash = launch();
        Intent privacy = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PrivacyAgreementActivity.class.getName(), privacy.getComponent().getClassName());

        Activity agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, privacy).setup().get();
        agreement.findViewById(R.id.tv_privacy_agree).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(PrefsCache.getInstance().getBoolean("SHOW_APP_PRIVACY", false));
        shadowOf(splash).receiveResult(privacy, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());

        // logged out: no cache yet, so straight on to the RN home; the ads reply fills the cache for next time
        assertEquals(RNActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> CommonUtils.readInternalFile("splashCache") != null
                && CommonUtils.readInternalFile("splashCache").contains("spring.jpg"));
    }

    @Test
    public void privacyRefusedClosesTheApp() {
        Activity splash = launch();
        Intent privacy = shadowOf(splash).getNextStartedActivityForResult().intent;
        Activity agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, privacy).setup().get();
        agreement.findViewById(R.id.tv_privacy_refuse).performClick();
        shadowOf(splash).receiveResult(privacy, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        assertTrue(splash.isFinishing());
        assertTrue(!PrefsCache.getInstance().getBoolean("SHOW_APP_PRIVACY", false));
    }

    @Test
    public void cachedImageAdCountsDownToTheRnHome() throws Exception {
        PrefsCache.getInstance().putBoolean("SHOW_APP_PRIVACY", true);
        CommonUtils.writeInternalFile("splashCache",
                "[{\"name\":\"ad\",\"link\":\"\",\"fileType\":0,\"pictures\":{\"large\":\"" + StubServer.start().url() + "files/a.jpg\"}}]");
        Activity splash = launch();
        assertNotNull(splash.findViewById(R.id.banner_ad));
        assertEquals("跳过", ((TextView) splash.findViewById(R.id.tv_skip_ad)).getText().toString());
        Intent[] rn = new Intent[1];
        waitFor(() -> (rn[0] = nextStarted()) != null);
        assertEquals(RNActivity.class.getName(), rn[0].getComponent().getClassName());
    }

    /** Points the app's hosts at a server that stalls past the app's 1 s read timeout, before or after its headers. */
    private static HttpServer stalling(boolean headers) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            if (headers) ex.sendResponseHeaders(200, 100);
            try { Thread.sleep(2500); } catch (InterruptedException ignored) { }
            ex.close();
        });
        server.start();
        System.setProperty("fun.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void cachedAdsOpenTheRnHomeOnceWhenTheAdRequestTimesOutAndTheLastPageIsSwipedBackTo() throws Exception {
        PrefsCache.getInstance().putBoolean("SHOW_APP_PRIVACY", true);
        String ad = "{\"name\":\"ad\",\"link\":\"\",\"fileType\":0,\"pictures\":{\"large\":\"" + StubServer.start().url() + "files/a.jpg\"}}";
        CommonUtils.writeInternalFile("splashCache", "[" + ad + "," + ad + "]");
        HttpServer server = stalling(false);
        try {
            ViewPager pager = (ViewPager) ((ViewGroup) launch().findViewById(R.id.banner_ad)).getChildAt(0);
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
            pager.setCurrentItem(1);
            Intent[] rn = new Intent[1];
            waitFor(() -> (rn[0] = nextStarted()) != null);
            assertEquals(RNActivity.class.getName(), rn[0].getComponent().getClassName());
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > end);
            assertNull(nextStarted());
        } finally {
            server.stop(0);
            System.setProperty("fun.host", StubServer.start().url());
        }
    }

    @Test
    public void videoAdIsDownloadedAndOpensTheVideoGuideNextLaunch() throws Exception {
        AppGateway.FILES.put("files/guide.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        AppGateway.ADS.put("START/5", Collections.singletonList(
                AppGateway.ad("新店开业", "https://h5.example/open", null, "files/guide.mp4", 3)));
        PrefsCache.getInstance().putBoolean("SHOW_APP_PRIVACY", true);
        launch();
        // the name is stored after the version, once the file is whole
        waitFor(() -> "guide.mp4".equals(PrefsCache.getInstance().getString("SPLASH_VIDEO_NAME")));
        assertEquals(3, (int) PrefsCache.getInstance().getInt("SPLASH_VIDEO_VERSION", -1));
        assertEquals(8, new File(app.getExternalFilesDir("/SplashVideo"), "guide.mp4").length());
        nextStarted();

        launch();
        assertEquals(VideoGuidePageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void birthdayPageForALoggedInUserOnTheLeaseAnniversary() throws Exception {
        PrefsCache.getInstance().putBoolean("SHOW_APP_PRIVACY", true);
        PrefsCache.getInstance().putEncodedString("client_jwt", "tok-birthday");
        AppGateway.LEASES.put("tok-birthday", new AppGateway.Lease("小林", LocalDate.now().minusYears(1), ""));
        launch();
        Intent[] birthday = new Intent[1];
        waitFor(() -> (birthday[0] = nextStarted()) != null);
        assertEquals(BirthdayPageActivity.class.getName(), birthday[0].getComponent().getClassName());

        Activity page = Robolectric.buildActivity(BirthdayPageActivity.class, birthday[0]).setup().get();
        assertEquals("小林", ((TextView) page.findViewById(R.id.tv_app_user_name)).getText().toString());
        String days = String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now().minusYears(1), LocalDate.now()));
        assertEquals(days, ((TextView) page.findViewById(R.id.tv_app_user_live_days)).getText().toString());
        Intent[] rn = new Intent[1];
        waitFor(() -> (rn[0] = nextStarted()) != null);
        assertEquals(RNActivity.class.getName(), rn[0].getComponent().getClassName());

        // A birthday answer whose body cannot be read in time goes on as a failed request.
        HttpServer server = stalling(true);
        try {
            launch();
            waitFor(() -> (rn[0] = nextStarted()) != null);
            assertEquals(RNActivity.class.getName(), rn[0].getComponent().getClassName());
        } finally {
            server.stop(0);
            System.setProperty("fun.host", StubServer.start().url());
        }
    }

    @Test
    public void videoGuidePlaysTheCachedVideoThenOpensTheRnHome() throws Exception {
        File dir = app.getExternalFilesDir("/SplashVideo");
        assertTrue(new File(dir, "v.mp4").createNewFile());
        PrefsCache.getInstance().putString("SPLASH_VIDEO_NAME", "v.mp4");
        PrefsCache.getInstance().putString("SPLASH_VIDEO_LINK", "https://h5.example/open");
        PrefsCache.getInstance().putString("SPLASH_VIDEO_LINK_NAME", "了解详情");
        Activity guide = Robolectric.buildActivity(VideoGuidePageActivity.class).setup().get();
        assertEquals("了解详情", ((TextView) guide.findViewById(R.id.tv_video_link)).getText().toString());
        android.widget.VideoView video = guide.findViewById(R.id.video_guide);
        assertEquals(new File(dir, "v.mp4").getAbsolutePath(), shadowOf(video).getVideoPath());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(RNActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void acceptedPrivacyRegistersTheDoorLockSdkAtLaunch() throws Exception {
        PrefsCache.getInstance().putBoolean("SHOW_APP_PRIVACY", true);
        StubServer server = StubServer.start();
        int before = server.calls.size();
        ((MainApplication) app).onCreate();
        // registered with the lock platform, then the user bound (its secret saved)
        waitFor(() -> {
            synchronized (server.calls) {
                return server.calls.stream().skip(before).anyMatch(c -> c.path.endsWith("business/secret/save"));
            }
        });
        assertNotNull(SdkManager.getInstance().getRegisterBean());
    }
}
