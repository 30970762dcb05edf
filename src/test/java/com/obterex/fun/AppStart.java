package com.obterex.fun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterex.stub.AppGateway;
import com.obterex.stub.StubServer;
import com.obterex.stub.lock.BluetoothLock;
import com.zhuge.PrefsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;

/**
 * The start: launches the app under Robolectric as Android would (the manifest's Application and launcher
 * activity) with the stand-ins running, prints what each screen shows, and taps the views named in
 * -Dtaps (ids, in order). -Dlogin=USER starts logged in (with a lease whose anniversary is today);
 * -Dads=image|video|none is what the server offers as splash ads; -Dlaunches=N launches N times.
 * Run: mvn -B -q test -Dtest=AppStart [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Application app;
    private final Deque<String> taps = new LinkedList<>();
    private String lastScreen = "";

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen parent;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Screen parent, int requestCode, Intent intent) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        BluetoothLock.install(app, "C0:FF:EE:00:00:01", "HL-DEMO");
        String ads = System.getProperty("ads", "image");
        if (ads.equals("image")) {
            AppGateway.ADS.put("START/5", Collections.singletonList(AppGateway.ad("春季焕新", server.url() + "pages/spring",
                    server.url() + "files/spring.jpg", null, 0)));
        } else if (ads.equals("video")) {
            AppGateway.FILES.put("files/guide.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            AppGateway.ADS.put("START/5", Collections.singletonList(AppGateway.ad("新店开业", server.url() + "pages/open",
                    null, "files/guide.mp4", 1)));
        }
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            PrefsCache.getInstance().putEncodedString("client_jwt", login);
            AppGateway.LEASES.put(login, new AppGateway.Lease(login, LocalDate.now().minusYears(1), ""));
        }
        String tapList = System.getProperty("taps", "");
        if (!tapList.isEmpty()) {
            taps.addAll(Arrays.asList(tapList.split(",")));
        }
        System.out.println("== " + app.getClass().getName() + " started; server " + server.url());
        int launches = Integer.parseInt(System.getProperty("launches", "1"));
        for (int i = 1; i <= launches; i++) {
            System.out.println("== launch " + i);
            run();
        }
    }

    private void run() throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Deque<Screen> stack = new ArrayDeque<>();
        stack.push(open(main, null, -1));
        int quiet = 0;
        while (!stack.isEmpty() && quiet < 25) {
            settle();
            Screen top = stack.peek();
            Activity activity = top.controller.get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (forResult != null || next != null) {
                Screen opened = forResult != null ? open(forResult.intent, top, forResult.requestCode) : open(next, top, -1);
                if (opened != null) {
                    stack.push(opened);
                }
                quiet = 0;
                continue;
            }
            // A finishing screen beneath the top (already stopped) is destroyed and taken off the stack.
            Screen covered = stack.stream().skip(1).filter(s -> s.controller.get().isFinishing()).findFirst().orElse(null);
            if (covered != null) {
                stack.remove(covered);
                covered.controller.destroy();
                System.out.println("<< " + covered.controller.get().getClass().getSimpleName() + " closed");
                quiet = 0;
                continue;
            }
            if (activity.isFinishing()) {
                stack.pop();
                top.controller.pause();
                Screen parent = stack.peek();
                if (parent != null) {
                    parent.controller.restart();
                    if (top.requestCode >= 0 && top.parent == parent) {
                        shadowOf(parent.controller.get()).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    parent.controller.resume();
                }
                top.controller.stop().destroy();
                System.out.println("<< " + activity.getClass().getSimpleName() + " closed");
                quiet = 0;
                continue;
            }
            if (print(activity)) {
                quiet = 0;
            }
            if (!taps.isEmpty() && tap(activity, taps.peek())) {
                taps.pop();
                quiet = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                quiet++;
            }
        }
    }

    private Screen open(Intent intent, Screen parent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println(">> leaves the app: " + intent);
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            System.out.println(">> " + type.getSimpleName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            // The screen it opens over is paused, and stopped once the new one shows.
            if (parent != null) {
                parent.controller.pause();
            }
            Screen screen = new Screen(Robolectric.buildActivity(type, intent).setup(), parent, requestCode, intent);
            if (parent != null) {
                parent.controller.stop();
            }
            lastScreen = "";
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper and the background requests run. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
    }

    private boolean print(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            out.append("   [dialog]\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("   toast: ").append(toast).append('\n');
        }
        String screen = "-- " + activity.getClass().getSimpleName() + "\n" + out;
        if (screen.equals(lastScreen)) {
            return false;
        }
        lastScreen = screen;
        System.out.print(screen);
        return true;
    }

    /** The dialog showing over this activity, if any. */
    private static Dialog dialogOf(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && context != activity) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == activity ? dialog : null;
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(idName(view)).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append("   ").append(idName(view)).append(" [").append(view.getContentDescription()).append("]\n");
        } else if (view.isClickable() && view.getId() > 0) {
            out.append("   ").append(idName(view)).append(" (").append(view.getClass().getSimpleName()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() <= 0) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    private boolean tap(Activity activity, String id) {
        int resId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        Dialog dialog = dialogOf(activity);
        View view = resId == 0 || dialog == null ? null : dialog.findViewById(resId);
        if (view == null && resId != 0) {
            view = activity.findViewById(resId);
        }
        if (view == null || !view.isShown()) {
            return false;
        }
        System.out.println("** tap " + id);
        view.performClick();
        return true;
    }
}
