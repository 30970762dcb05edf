/*
 * Robolectric tests of the cashier flows: a balance top-up through FunUnionPayActivity, paying two
 * bills from the balance with coupons picked on a web page, and the top-up screen that is opened
 * for one bill. Channel payments are launched through UPPayAssistEx, whose static started list
 * records each launch. A payment is settled only when the test calls PayGateway.settle, so a
 * screen can be checked both before and after the money moves. A channel's outcome is handed back
 * with callOnActivityResult, and every network answer is awaited through PayTesting.await.
 */
package com.obterex.fun.funpay;

import static com.obterex.fun.funpay.PayTesting.await;
import static com.obterex.fun.funpay.PayTesting.lastToast;
import static com.obterex.fun.funpay.PayTesting.tapMethod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.widget.TextView;

import com.obterex.fun.funbase.BaseApplication;
import com.obterex.fun.funpay.activity.FunUnionPayActivity;
import com.obterex.fun.funpay.activity.PayBalanceChargeActivity;
import com.obterex.fun.funpay.activity.PayMultipleBalanceChargeActivity;
import com.obterex.fun.funpay.activity.PayResultActivity;
import com.obterex.fun.funpay.view.PayMethodView;
import com.obterex.stub.PayGateway;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

/** P3 top-up, P4 cashier (channel pay, bills with coupons and balance pay), P5 top-up for an order, P6 result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PayCashierTest {

    @Before
    public void setUp() throws Exception {
        PayTesting.start();
        // started is static and outlives each test, so it is emptied here for the size checks
        // below to count from zero.
        UPPayAssistEx.started.clear();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent payResult(String result) {
        // Builds the result intent that a channel payment returns, with its outcome under
        // "pay_result".
        return new Intent().putExtra("pay_result", result);
    }

    @Test
    public void topUpGoesThroughTheCashierAndStaysUnpaidUntilPaid() {
        PayBalanceChargeActivity charge = Robolectric.buildActivity(PayBalanceChargeActivity.class).setup().get();
        ((TextView) charge.findViewById(R.id.et_pay_balance_charge_amount)).setText("50");
        // Typing 50 is enough to enable the charge button.
        assertTrue(charge.findViewById(R.id.tv_pay_balance_charge).isEnabled());
        charge.findViewById(R.id.tv_pay_balance_charge).performClick();
        await(() -> shadowOf(charge).peekNextStartedActivity() != null);
        // The top-up does not pay by itself; it opens the cashier, and that intent is replayed
        // into a FunUnionPayActivity below.
        Intent toCashier = shadowOf(charge).getNextStartedActivity();

        ActivityController<FunUnionPayActivity> controller = Robolectric.buildActivity(FunUnionPayActivity.class, toCashier).setup();
        FunUnionPayActivity cashier = controller.get();
        await(() -> text(cashier, R.id.tv_pay_union_price).equals("50"));
        // Picking quick pass and confirming launches the channel exactly once, which
        // UPPayAssistEx.started records.
        tapMethod(cashier.findViewById(R.id.pay_method), "unionpay_quick_pass");
        cashier.findViewById(R.id.tv_pay_confirm_to_pay).performClick();
        await(() -> UPPayAssistEx.started.size() == 1);

        // Pausing and resuming stands for coming back from the channel app with nothing paid yet.
        // The button returns to its idle label, no result screen opens and the cashier stays open.
        controller.pause().resume();
        await(() -> text(cashier, R.id.tv_pay_confirm_to_pay).equals("支付"));
        assertNull(shadowOf(cashier).getNextStartedActivity());
        assertFalse(cashier.isFinishing());

        // The gateway flow is paid only here. The success result then leads to PayResultActivity,
        // RESULT_OK for the caller and a balance of 50.00.
        PayGateway.settle(PayGateway.lastFlow());
        shadowOf(cashier).callOnActivityResult(10, Activity.RESULT_OK, payResult("success"));
        await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        assertEquals(PayResultActivity.class.getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
        assertEquals(new BigDecimal("50.00"), PayGateway.balance());

        // The charge screen closes once the cashier has reported back RESULT_OK.
        shadowOf(charge).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(charge.isFinishing());
    }

    @Test
    public void billsWithPickedCouponArePaidFromTheBalance() {
        // Bill 101 is 2000.00 and bill 102 is 150.00, so together they are 2150.00; the cashier
        // opens at 2030.0, which is 120 below that sum.
        Intent bills = new Intent(RuntimeEnvironment.getApplication(), FunUnionPayActivity.class).putExtra("BILL_IDS", "101,102");
        // A balance that cannot pay is not preselected: the server's remark says so.
        FunUnionPayActivity broke = Robolectric.buildActivity(FunUnionPayActivity.class, bills).setup().get();
        await(() -> text(broke, R.id.tv_pay_confirm_to_pay).equals("支付2030.0"));
        // With nothing in the balance, no method is preselected, so the method code is empty and
        // confirm stays disabled.
        assertEquals("", ((PayMethodView) broke.findViewById(R.id.pay_method)).getPayMethodCode());
        assertFalse(broke.findViewById(R.id.tv_pay_confirm_to_pay).isEnabled());

        // A top-up of 3000 covers 2030.0, so a fresh cashier preselects balance_pay.
        PayGateway.paidTopUp("3000");
        FunUnionPayActivity cashier = Robolectric.buildActivity(FunUnionPayActivity.class, bills).setup().get();
        await(() -> text(cashier, R.id.tv_pay_confirm_to_pay).equals("支付2030.0"));
        assertEquals("balance_pay", ((PayMethodView) cashier.findViewById(R.id.pay_method)).getPayMethodCode());
        tapMethod(cashier.findViewById(R.id.pay_method), "pay_coupon_code");
        Intent pick = shadowOf(cashier).getNextStartedActivityForResult().intent;
        // The coupon picker is a web page loaded for result. Its URL carries both bill ids and the
        // coupon codes, each code followed by a comma.
        assertTrue(pick.getStringExtra("LOAD_URL").endsWith("page/pay-select-coupon?billId=101,102&couponList=C100,C20,"));

        // C20 on the 2000.00 bill; C100 (minimum 1000.00) on the 150.00 bill is below its minimum and not applied.
        shadowOf(cashier).callOnActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("COUPON_STR",
                "{\"callbackId\":\"1\",\"data\":{\"trialBillCouponList\":["
                        + "{\"billCouponList\":[{\"couponInstanceCode\":\"C20\",\"selected\":true}],\"billList\":[{\"billId\":101}]},"
                        + "{\"billCouponList\":[{\"couponInstanceCode\":\"C100\",\"selected\":true}],\"billList\":[{\"billId\":102}]}]}}"));
        // Only C20 now applies: 2150.00 - 20 = 2130.00, so the amount rises from 2030.0 to 2130.0.
        await(() -> text(cashier, R.id.tv_pay_confirm_to_pay).equals("支付2130.0"));

        cashier.findViewById(R.id.tv_pay_confirm_to_pay).performClick();
        // the confirm dialog, not the loading dialog of a request
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive) != null);
        // The confirm dialog's window background is fully transparent.
        assertEquals(PixelFormat.TRANSPARENT, ShadowDialog.getLatestDialog().getWindow().getDecorView().getBackground().getOpacity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // Paying from the balance needs no channel app. The result screen starts directly, leaving
        // 3000 - 2130 = 870.00 with both bills paid.
        await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        assertEquals(new BigDecimal("870.00"), PayGateway.balance());
        assertTrue(PayGateway.billPaid("101") && PayGateway.billPaid("102"));

        ActivityController<PayResultActivity> result = Robolectric.buildActivity(PayResultActivity.class, shadowOf(cashier).getNextStartedActivity()).setup();
        assertEquals("支付成功", text(result.get(), R.id.tv_pay_result_message));
        assertEquals("已支付：¥2130", text(result.get(), R.id.tv_pay_amount_already_pay));
        assertEquals("余额：¥870", text(result.get(), R.id.tv_pay_result_balance_amount));
        // The result screen closes by itself once 3 seconds of main-looper time have passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(result.get().isFinishing());
    }

    @Test
    public void orderTopUpClosesOnceTheBalanceCoversTheBill() {
        Intent order = new Intent(RuntimeEnvironment.getApplication(), PayMultipleBalanceChargeActivity.class).putExtra("BILL_IDS", "102");
        PayMultipleBalanceChargeActivity screen = Robolectric.buildActivity(PayMultipleBalanceChargeActivity.class, order).setup().get();
        // Bill 102 alone is 150.00; the screen says that amount is still needed and prefills the
        // field with 150.
        await(() -> screen.findViewById(R.id.tv_pay_balance_charge_already) != null
                && text(screen, R.id.tv_pay_balance_charge_already).contains("本次支付还需150.00元"));
        assertEquals("150", text(screen, R.id.et_pay_balance_charge_amount));

        // The top-up goes through the screen's own method list, not through the cashier.
        tapMethod(screen.findViewById(R.id.multiple_balance_pay_method), "unionpay_quick_pass");
        screen.findViewById(R.id.tv_pay_multiple_charge).performClick();
        await(() -> UPPayAssistEx.started.size() == 1);
        PayGateway.settle(PayGateway.lastFlow());
        shadowOf(screen).callOnActivityResult(10, Activity.RESULT_OK, payResult("success"));
        // Once the flow is settled and success is returned, the screen finishes with RESULT_OK and
        // shows a success toast, read through lastToast.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("支付成功", lastToast());
    }
}
