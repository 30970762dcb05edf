/*
 * Unit checks of three rules the pay screens rest on, each run without the network. AmountEditText
 * is fed text one append at a time while its enabled callback is recorded. PayMethodView is given
 * an order and is tapped through PayTesting.tapMethod. SignUtils is compared against a SHA-256
 * digest that the test builds by hand.
 */
package com.obterex.fun.funpay;

import static com.obterex.fun.funpay.PayTesting.tapMethod;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.obterex.fun.funbase.BaseApplication;
import com.obterex.fun.funpay.model.PayQueryOrderModel;
import com.obterex.fun.funpay.view.AmountEditText;
import com.obterex.fun.funpay.view.PayMethodView;
import com.zhuge.SignUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The rules payment rests on: amount input, balance-enough, request signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PayRulesTest {

    @Test
    public void amountInputKeepsNineDigitsTwoDecimalsAndEnablesAboveZero() {
        AmountEditText amount = new AmountEditText(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-slot array lets the lambda record the last enabled flag; it stays null until the
        // first callback.
        Boolean[] enabled = {null};
        amount.setOnEditChangeListener(enable -> enabled[0] = enable);

        // A lone 0 is not above zero, so the callback reports false.
        amount.append("0");
        assertEquals(false, enabled[0]);
        // A digit after a leading 0 is refused, so the text stays "0" rather than becoming "01".
        amount.append("1");
        assertEquals("0", amount.getText().toString());
        amount.append(".");
        amount.append("5");
        // 0.5 is above zero, so the callback turns true.
        assertEquals(true, enabled[0]);
        amount.append("5");
        amount.append("5");
        // A third decimal is dropped, so 0.55 stays as it is.
        assertEquals("0.55", amount.getText().toString());

        amount.clearText();
        amount.setText("123456789");
        amount.append("0");
        // Nine integer digits is the limit, and a tenth one is dropped.
        assertEquals("123456789", amount.getText().toString());
        // An amount set over another replaces it.
        amount.setText("5");
        assertEquals("5", amount.getText().toString());
        amount.clearText();
        amount.append(".");
        // A point with no digit before it is refused, which leaves the field empty.
        assertEquals("", amount.getText().toString());
        // A shorter length limit also cuts a value that is set, so "12345" keeps only its first
        // four characters.
        amount.setInputFliterLength(4);
        amount.setText("12345");
        assertEquals("1234", amount.getText().toString());
    }

    @Test
    public void balanceIsSelectableOnlyWhenItCoversOrderLessCoupon() {
        PayMethodView methods = new PayMethodView(Robolectric.buildActivity(Activity.class).setup().get());
        PayQueryOrderModel order = new PayQueryOrderModel();
        order.setOrderAmount(100.0);
        // The order is 100.0 and the balance is 50, so the balance alone cannot cover it.
        order.setPouchBalance("50");
        order.setAppValidPayChannelList(new ArrayList<>(Arrays.asList("unionpay_alipay", "balance_pay")));
        methods.setPayMethods(order);
        // With the balance short, unionpay_alipay is the selected method.
        assertEquals("unionpay_alipay", methods.getPayMethodCode());

        tapMethod(methods, "balance_pay");
        // Tapping the balance row changes nothing while 50 < 100.
        assertEquals("unionpay_alipay", methods.getPayMethodCode());
        // A 50.0 coupon brings the amount to 100 - 50 = 50, which equals the balance and is
        // enough: the balance covers the order when balance >= amount after the coupon.
        methods.setCoupon(50.0, "");
        tapMethod(methods, "balance_pay");
        assertEquals("balance_pay", methods.getPayMethodCode());
    }

    @Test
    public void signatureCoversSortedLowerCaseKeysWithValuesAndSalt() throws Exception {
        // Mixed-case keys and an empty value exercise the rules. "A" is signed as "a", the keys
        // are sorted a then b, and c is left out for its empty value, which gives "a1b2" followed
        // by the salt.
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("A", "1");
        params.put("c", "");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("a1b2YOUR_SIGN_SALT".getBytes(StandardCharsets.UTF_8));
        // %064x keeps the leading zeros that BigInteger drops, so the digest is always compared as
        // 64 lower-case hex digits.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), SignUtils.generateSign(params));
        JsonObject body = SignUtils.generateRequestJson(params);
        // The request JSON has three members and keeps the key "A" in its original case, together
        // with its value.
        assertEquals(3, body.size());
        assertEquals("1", body.get("A").getAsString());
    }
}
