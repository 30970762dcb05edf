/*
 * Checks that launching RNActivity from a push intent, with no React context yet, names the
 * JavaScript component "SceAppRN" and stores the intent's data URI under "BrowserScheme" in
 * PrefsCache. Once the main looper has run, the activity sends an "openPushMessageUrl" emit call
 * to JavaScript carrying the intent's "url" extra. The test reads that call back from the calls
 * recorded on the current ReactContext.
 */
package com.obterex.fun.rn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReactContext;
import com.obterex.fun.MainApplication;
import com.zhuge.PrefsCache;
import com.zhuge.ReactEventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** R1: the RN home keeps the deep-link scheme and hands a pushed URL to JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class RNActivityTest {
    @Test
    public void keepsTheSchemeAndEmitsThePushUrlOnceReactIsUp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Clearing the emitter's context makes the launch look like a cold start, so the push URL
        // cannot be sent at once and has to wait until React has started.
        ReactEventEmitter.INSTANCE.setReactContext(null); // a cold start: no React context yet
        Intent intent = new Intent(app, RNActivity.class)
                .setData(Uri.parse("sce://room/detail?id=7"))
                .putExtra("isPush", true)
                .putExtra("url", "https://h5.example/message/1");
        RNActivity activity = Robolectric.buildActivity(RNActivity.class, intent).setup().get();
        assertEquals("SceAppRN", activity.getMainComponentName());
        assertEquals("sce://room/detail?id=7", PrefsCache.getInstance().getString("BrowserScheme"));

        // Idling the main looper runs the work the activity posted, including React start-up,
        // before the context is read.
        shadowOf(Looper.getMainLooper()).idle();
        ReactContext context = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // The first recorded call that mentions the event name is taken; if there is none,
        // orElseThrow fails the test with an AssertionError.
        List<Object> event = context.sentToJs.stream().filter(c -> c.contains("openPushMessageUrl"))
                .findFirst().orElseThrow(AssertionError::new);
        // The recorded call is expected to hold the method name at index 1 and the event's payload
        // map at index 3.
        assertEquals("emit", event.get(1));
        assertEquals("https://h5.example/message/1", ((ReadableMap) event.get(3)).toHashMap().get("url"));
    }
}
