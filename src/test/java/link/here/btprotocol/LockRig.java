/*
 * Test fixture for the lock SDK: start resets the SDK singletons, starts StubServer, reports
 * Bluetooth LE as present, grants location permissions and installs one BluetoothLock at MAC.
 * register then registers the SDK against the server's host and expects code 1, so start must come
 * first. Results gathers every answer a callback gets, and until polls a condition while running
 * the main looper, which lets callbacks posted to the main thread arrive during a test.
 */
package link.here.btprotocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obterex.stub.LockPlatform;
import com.obterex.stub.StubServer;
import com.obterex.stub.lock.BluetoothLock;
import com.zhuge.LockCmdManager;
import com.zhuge.SdkManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The lock SDK on the stand-ins: platform on the stub server, one lock in range. */
public class LockRig {
    public static final String MAC = "A4:C1:38:00:11:22";
    /**
     * app, host and lock are static and are replaced on each start, so tests share whatever the
     * last start set.
     */
    public static Application app;
    public static String host;
    public static BluetoothLock lock;

    /** One result (code, message, data) as a callback got it. */
    public static class Result {
        public final int code;
        public final String message;
        public final Object data;

        Result(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** Collects every result a callback gets. */
    public static class Results<T> implements LockApiExecuteCallBack<T>, SdkExecuteCallBack {
        /**
         * A CopyOnWriteArrayList lets callbacks on other threads add results while the test thread
         * reads them.
         */
        public final List<Result> all = new CopyOnWriteArrayList<>();

        @Override
        public void result(int code, String message, T data) {
            all.add(new Result(code, message, data));
        }

        @Override
        public void result(int code, String message) {
            all.add(new Result(code, message, null));
        }

        /** Waits (running the main looper) for the first result that is not progress (400). */
        public Result last() {
            // Despite its name this returns the first non-progress result, not the newest; it
            // waits up to 40 s and returns null on timeout, so reading .code from the result then
            // throws a NullPointerException.
            return until(() -> all.stream().anyMatch(r -> r.code != 400), 40000) ? all.stream().filter(r -> r.code != 400).findFirst().get() : null;
        }
    }

    public static boolean until(java.util.function.BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs the work posted to the main looper, without which callbacks posted
            // there would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to move on between checks.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false.
                return false;
            }
        }
        // A final idle and check count a condition that becomes true right at the deadline.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Fresh SDK state, the platform running, Bluetooth LE on with location granted, a lock in range. */
    public static void start() throws Exception {
        host = StubServer.start().url();
        // Clearing the platform's locks and nulling the singletons makes each test begin with no
        // earlier registration, connection or command queue.
        LockPlatform.locks.clear();
        HereLinkManager.hereLinkManager = null;
        SdkManager.instance = null;
        LockCmdManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lock = BluetoothLock.install(app, MAC, "HL-Door-01");
    }

    /** Registers the SDK with the platform, as MainApplication does once privacy is accepted. */
    public static void register() {
        Results<Object> r = new Results<>();
        // The server host is passed for two of the URL arguments, and registration must answer
        // code 1 before a test goes on.
        HereLinkManager.getInstance().sdkResgister(app, "biz-key", "bid-1", true, host, "", host, r);
        assertEquals(1, r.last().code);
    }
}
