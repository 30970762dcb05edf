/*
 * Sends UserRepository requests to StubServer and observes what reaches an HttpResultObserver.
 * outcomes collects each success result or failure throwable in the order they arrive. await polls
 * it while idling the main looper, because delivery happens there. The first test checks the
 * stored token and app id headers, a 401 answer handed back as a result, and exactly one recorded
 * report for that path. The second test has the stub reject a revoked token and checks how the
 * login preferences change afterwards.
 */
package com.obterex.fun.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.stub.BaseGateway;
import com.obterex.stub.StubServer;
import com.zhuge.HttpResultObserver;
import com.zhuge.PrefsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Gateway calls carry the auth headers, failed answers are reported through Sentry, a 400 ends the login. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportingTest {

    private final List<Object> outcomes = new ArrayList<>();

    /**
     * onFailure calls super first, so the base class's own failure handling has finished before
     * the throwable is recorded and the preferences are checked.
     */
    private <T> HttpResultObserver<T> observer(Activity activity) {
        return new HttpResultObserver<T>(activity, false) {
            @Override protected void onSuccess(HttpResult<T> result) { outcomes.add(result); }
            @Override protected void onFailure(Throwable t) { super.onFailure(t); outcomes.add(t); }
        };
    }

    /**
     * Waits up to 200 × 50 ms = 10 s and returns quietly on timeout; the following outcomes.get(0)
     * then fails instead.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && outcomes.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void failedAnswerIsReportedWithTheAuthHeaders() throws Exception {
        StubServer server = StubServer.start();
        // The events list is static and shared, so it is cleared under its own lock before this
        // test's request.
        synchronized (BaseGateway.events) { BaseGateway.events.clear(); } // only this test's reports count
        PrefsCache.getInstance().putEncodedString("client_jwt", "jwt-1");
        UserRepository.getInstance().verifyOtp("13800000000", "12", null,
                observer(Robolectric.buildActivity(Activity.class).setup().get()));
        await();

        // The 401 arrives through onSuccess as a result, not as a failure.
        assertEquals(401, ((HttpResult<?>) outcomes.get(0)).getCode());
        StubServer.Call call = null;
        synchronized (server.calls) {
            // If the path was called more than once, the last matching call is the one kept.
            for (StubServer.Call c : server.calls) if (c.path.equals("/ac/user/verify-otp")) call = c;
        }
        assertEquals("jwt-1", call.header("X-FUN-TOKEN"));
        assertEquals("ANDROID", call.header("X-FUN-APPID"));
        synchronized (BaseGateway.events) {
            assertEquals(1, BaseGateway.events.size());
            JsonObject event = BaseGateway.events.get(0);
            assertTrue(event.toString().contains("ac/user/verify-otp"));
            assertEquals("Release", event.get("environment").getAsString());
        }
    }

    @Test
    public void badRequestClearsTheLoginAndKeepsTheOldToken() throws Exception {
        StubServer.start();
        PrefsCache prefs = PrefsCache.getInstance();
        prefs.putEncodedString("client_jwt", "jwt-2");
        prefs.putBoolean("CRM_LOGIN_OPEN", false);
        // Marking the token as revoked makes the stub reject requests that carry it.
        BaseGateway.revokedTokens.add("jwt-2");
        UserRepository.getInstance().checkUpdate(observer(Robolectric.buildActivity(Activity.class).setup().get()));
        await();

        // This rejection comes through onFailure as a retrofit HttpException.
        assertTrue(outcomes.get(0) instanceof retrofit2.HttpException);
        // The token is expected to read back as an empty string once it has been cleared, while
        // its previous value moves to pre_client_jwt.
        assertEquals("", prefs.getDecodedString("client_jwt"));
        assertEquals("jwt-2", prefs.getDecodedString("pre_client_jwt"));
        assertTrue(prefs.getBoolean("CRM_LOGIN_OPEN", false));
    }
}
