package com.obterex.fun.funpay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.stub.PayGateway;
import com.obterex.stub.StubServer;

import java.util.function.BooleanSupplier;

/** Starts the stub server with the gateway in its opening state, and waits for answers to reach the screen. */
final class PayTesting {
    private PayTesting() {
    }

    static void start() throws Exception {
        StubServer.start();
        PayGateway.reset();
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
