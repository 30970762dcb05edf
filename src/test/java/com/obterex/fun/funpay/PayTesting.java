/*
 * Helpers shared by the pay tests. start brings up the stub server and resets PayGateway, and
 * lastToast reads the text of the app's custom toast. tapMethod clicks a pay method row as a user
 * would. await drives the paused main looper until a condition holds, with short sleeps between
 * polls so background network threads can make progress.
 */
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

    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // An empty string means no toast yet, so callers can compare without a null check; the
        // text sits in tv_toast_msg of the toast's custom view.
        return toast == null ? "" : ((android.widget.TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    /** Taps the pay method row with this code, as the user would in the list. */
    static void tapMethod(com.obterex.fun.funpay.view.PayMethodView view, String code) {
        android.widget.ListAdapter list = view.getAdapter();
        // The list may be wrapped in a HeaderViewListAdapter when it has headers or footers, and
        // only the inner adapter holds the pay method models.
        com.zhuge.PayUnionPayTypeAdapter adapter = (com.zhuge.PayUnionPayTypeAdapter) (list instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list).getWrappedAdapter() : list);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (code.equals(adapter.getPayMethodModel(i).getPayMethodCode())) {
                android.view.View row = adapter.getView(i, null, view);
                // A fresh row view is made for the match, and the click goes to the part that
                // takes it: the balance row, the coupon row, or the channel row for any other
                // code.
                android.view.View target = row.findViewById("balance_pay".equals(code) ? R.id.rl_pay_balance_method
                        : "pay_coupon_code".equals(code) ? R.id.cl_pay_coupon : R.id.rl_pay_item_union_pay_type);
                target.performClick();
                return;
            }
        }
        // If no row has that code, the test fails.
        throw new AssertionError("no row " + code);
    }

    static void await(BooleanSupplier done) {
        // The deadline is 8 seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            // Runs the main looper's due tasks before each check, so answers posted from other
            // threads reach the screen.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The sleep gives background threads time to move between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
