/*
 * Robolectric test of PayBalanceActivity and PayBalanceDetailActivity, run against the stub pay
 * gateway. The gateway is reset before each test and then seeded with paid top-ups. The screens
 * load their data over the network, so every check on them waits through PayTesting.await. The
 * test follows the record list through its first page, paging, two tabs and one record, and then
 * on to that record's detail screen.
 */
package com.obterex.fun.funpay;

import static com.obterex.fun.funpay.PayTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.BaseApplication;
import com.obterex.fun.funpay.activity.PayBalanceActivity;
import com.obterex.fun.funpay.activity.PayBalanceDetailActivity;
import com.obterex.stub.PayGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** P1 balance and records, P2 record detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PayBalanceTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub server and puts PayGateway back in its opening state, so each test seeds
        // its own records.
        PayTesting.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * This overload searches the screen's whole window through its decor view; the View overload
     * searches below a single row.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void balancePagesRecordsAndOpensDetail() {
        // Tops up 1.00 to 21.00; their sum, 21 × 22 / 2 = 231, is the balance asserted below.
        for (int i = 1; i <= 21; i++) PayGateway.paidTopUp(i + ".00");
        PayBalanceActivity screen = Robolectric.buildActivity(PayBalanceActivity.class).setup().get();
        // The list may exist only once the first answer has arrived, so its presence is awaited
        // before it is looked up.
        await(() -> screen.findViewById(R.id.rv_pay_balance_consumption) != null);
        RecyclerView list = screen.findViewById(R.id.rv_pay_balance_consumption);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);
        assertEquals("231.00", text(screen, R.id.tv_pay_balance_amount));

        list.scrollToPosition(20);
        // With the last record in view, the list is told it went idle on every poll until it holds
        // more than the 21 records. This is how the next page gets requested here.
        await(() -> { list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); return list.getAdapter().getItemCount() >= 22; });

        list.scrollToPosition(0);
        await(() -> screen.findViewById(R.id.ll_pay_balance_tab) != null);
        ViewGroup tabs = screen.findViewById(R.id.ll_pay_balance_tab);
        // Clicking the third tab reloads the list with two items, and the second tab brings back
        // all 21.
        tabs.getChildAt(2).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);

        tabs.getChildAt(1).performClick();
        // Position 1, not position 0, holds the newest record (+ 21.00), and its view holder must
        // be laid out before it can be clicked.
        await(() -> list.getAdapter().getItemCount() == 21 && list.findViewHolderForAdapterPosition(1) != null);
        View newest = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("+ 21.00", text(newest, R.id.tv_pay_balance_amount_change_number));
        newest.performClick();

        // Clicking the record starts the detail screen, and that intent is replayed into a real
        // PayBalanceDetailActivity.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        PayBalanceDetailActivity page = Robolectric.buildActivity(PayBalanceDetailActivity.class, detail).setup().get();
        // A non-empty transaction number shows that the detail answer has arrived, so the field
        // checks after it do not race the load.
        await(() -> page.findViewById(R.id.tv_pay_remarks) != null && !text(page, R.id.tv_pay_transaction_number).isEmpty());
        assertEquals("+21.00", text(page, R.id.tv_pay_balance_transaction_amount));
        assertEquals("充值", text(page, R.id.tv_pay_transaction_type));
        assertEquals("在线充值", text(page, R.id.tv_pay_balance_transaction_type));
        // The detail screen also shows the balance after all 21 top-ups: 231.00.
        assertEquals("¥ 231.00", text(page, R.id.tv_pay_balance_amount));
    }
}
