/*
 * Stand-in for the gateway's pay endpoints (cashier, balance, bills, coupons, WeChat and UnionPay orders), with
 * in-memory state: one account's balance and its records, payments, bills and coupons. Signed calls are checked
 * against X-FUN-SIGN. It stands in for billing too: a channel payment (WeChat, union) stays unpaid ("0") until a
 * test's own call to settle(flowRecordId) pays it; the balance grows only by a paid top-up and shrinks by a
 * balance pay.
 */
package com.obterex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayGateway {
    static final String SALT = "YOUR_SIGN_SALT";
    static final List<String> CHANNELS = Arrays.asList("unionpay_alipay", "unionpay_quick_pass", "unionpay_weixin", "WEIXIN_APP");

    static class Payment {
        String no, desc, kind; BigDecimal amount; List<String> bills = new ArrayList<>(); List<String> coupons = new ArrayList<>(); boolean paid;
    }

    static class Bill {
        String id, name; BigDecimal amount; boolean paid;
        Bill(String id, String name, String amount) { this.id = id; this.name = name; this.amount = new BigDecimal(amount); }
    }

    static class Coupon {
        String code; BigDecimal discount, minimum; boolean used;
        Coupon(String code, String discount, String minimum) { this.code = code; this.discount = new BigDecimal(discount); this.minimum = new BigDecimal(minimum); }
    }

    private static BigDecimal balance;
    private static List<Map<String, Object>> records;
    private static Map<String, Payment> payments;
    private static Map<String, String> flows;
    private static Map<String, Bill> bills;
    private static Map<String, Coupon> coupons;
    private static int serial;
    private static String lastFlow;

    static { reset(); }

    /** Back to the opening state: no balance, no records, bills 101 (2000.00) and 102 (150.00), coupons C100 and C20. */
    public static synchronized void reset() {
        balance = BigDecimal.ZERO.setScale(2);
        records = new ArrayList<>();
        payments = new LinkedHashMap<>();
        flows = new LinkedHashMap<>();
        bills = new LinkedHashMap<>();
        coupons = new LinkedHashMap<>();
        bills.put("101", new Bill("101", "房租", "2000.00"));
        bills.put("102", new Bill("102", "物业费", "150.00"));
        coupons.put("C100", new Coupon("C100", "100.00", "1000.00"));
        coupons.put("C20", new Coupon("C20", "20.00", "0.00"));
    }

    /** Test hook: the user pays the channel payment behind this flow record in the pay app. */
    public static synchronized void settle(String flowRecordId) {
        Payment p = payments.get(flows.get(flowRecordId));
        if (p == null || p.paid) return;
        complete(p, "add");
    }

    /** Test hook: a top-up of this amount, paid in the pay app. */
    public static synchronized void paidTopUp(String amount) {
        complete(newPayment("recharge", "余额充值", new BigDecimal(amount)), "add");
    }

    /** The flow record of the last channel order made. */
    public static synchronized String lastFlow() { return lastFlow; }

    public static synchronized BigDecimal balance() { return balance; }

    public static synchronized boolean billPaid(String id) { return bills.get(id).paid; }

    static void register(StubServer s) {
        s.route("cashier/balance/queryBalanceAndVoucherDetail", signed(PayGateway::records));
        s.route("cashier/balance/queryAccountBalanceDetail", signed(PayGateway::recordDetail));
        s.route("cashier/balance/rechargePurseBalance", signed(PayGateway::recharge));
        s.route("cashier/balance/balancePay", signed(PayGateway::balancePay));
        s.route("cashier/order/get-order-payment", signed(PayGateway::orderPayment));
        s.route("cashier/weixin/create-app-order", signed(b -> prePay(b, "WEIXIN_APP")));
        s.route("cashier/unionpay/create-app-order", signed(b -> prePay(b, str(b, "payChannelCode"))));
        s.route("cashier/weixin/queryPayResult", signed(PayGateway::payResult));
        s.route("cashier/unionpay/queryPayResult", signed(PayGateway::payResult));
        s.route("mp-order/payment/get-pay-channel", plain(PayGateway::billChannels));
        s.route("mp-order/payment/create-bill-payment", plain(PayGateway::createBillPayment));
        s.route("coupon/manager/client/auto-trial", plain(PayGateway::autoTrial));
        s.route("coupon/manager/client/trial", plain(PayGateway::trial));
    }

    interface Body { Object answer(JsonObject body); }

    static StubServer.Handler plain(Body b) {
        return call -> { synchronized (PayGateway.class) { return StubServer.Reply.json(wrap(b.answer(call.json()))); } };
    }

    static StubServer.Handler signed(Body b) {
        return call -> {
            JsonObject body = call.json();
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) sorted.put(e.getKey().toLowerCase(), e.getValue().getAsString());
            StringBuilder text = new StringBuilder();
            sorted.forEach((k, v) -> { if (!v.isEmpty()) text.append(k).append(v); });
            if (!sha256(text + SALT).equals(call.header("X-FUN-SIGN"))) {
                return StubServer.Reply.json(StubServer.result(40001, "签名错误", null));
            }
            synchronized (PayGateway.class) { return StubServer.Reply.json(wrap(b.answer(body))); }
        };
    }

    /** A handler answers data, or an Error for a refused request. */
    static class Error { final int code; final String message; Error(int code, String message) { this.code = code; this.message = message; } }

    static Object wrap(Object data) {
        return data instanceof Error ? StubServer.result(((Error) data).code, ((Error) data).message, null) : StubServer.result(200, "success", data);
    }

    static Object records(JsonObject b) {
        String direction = str(b, "changeDirection");
        int page = Math.max(1, Integer.parseInt(str(b, "pageNumber"))), size = Integer.parseInt(str(b, "pageSize"));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (direction.isEmpty() || direction.equals(records.get(i).get("changeDirection"))) matching.add(records.get(i));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pageNumber", String.valueOf(page));
        m.put("availableBalance", balance.toPlainString());
        m.put("list", matching.subList(Math.min(matching.size(), (page - 1) * size), Math.min(matching.size(), page * size)));
        m.put("total", matching.size());
        m.put("pageSize", size);
        return m;
    }

    static Object recordDetail(JsonObject b) {
        for (Map<String, Object> r : records) if (r.get("id").equals(str(b, "id"))) return r;
        return new Error(40400, "记录不存在");
    }

    static Object recharge(JsonObject b) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(b, "purseBalance"));
        } catch (NumberFormatException e) {
            return new Error(40002, "金额错误");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) return new Error(40002, "金额错误");
        Payment p = newPayment("recharge", "余额充值", amount);
        return Map.of("paymentNo", p.no);
    }

    static Object orderPayment(JsonObject b) {
        Payment p = payments.get(str(b, "paymentNo"));
        if (p == null) return new Error(40400, "支付单不存在");
        List<String> channels = new ArrayList<>(CHANNELS);
        if (!"recharge".equals(p.kind)) channels.add(0, "balance_pay");
        return order(p.amount, p.amount, p.desc, channels);
    }

    static Object billChannels(JsonObject b) {
        BigDecimal total = BigDecimal.ZERO, payable = BigDecimal.ZERO;
        StringBuilder desc = new StringBuilder();
        for (String id : ids(b.getAsJsonArray("billIdList"))) {
            Bill bill = bills.get(id);
            if (bill == null) return new Error(40400, "账单不存在");
            total = total.add(bill.amount);
            if (!bill.paid) payable = payable.add(bill.amount);
            desc.append(desc.length() == 0 ? "" : "、").append(bill.name);
        }
        List<String> channels = new ArrayList<>(CHANNELS);
        channels.add(0, "balance_pay");
        return order(total, payable, desc.toString(), channels);
    }

    static Map<String, Object> order(BigDecimal total, BigDecimal payable, String desc, List<String> channels) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderAmount", payable.doubleValue());
        m.put("commodityDesc", desc);
        m.put("totalAmount", total.doubleValue());
        m.put("payableAmount", payable.doubleValue());
        m.put("pouchBalance", balance.toPlainString());
        m.put("balanceRemark", balance.compareTo(payable) < 0 ? "余额不足" : "");
        m.put("appValidPayChannelList", channels);
        m.put("h5ValidPayChannelList", channels);
        m.put("bigAmount", 50000.0);
        m.put("bigAmountTips", "大额支付请查看转账指引");
        m.put("showBigAmount", true);
        return m;
    }

    /** A coupon applies to an amount when it is unused and the amount reaches its minimum. */
    static boolean applies(Coupon c, BigDecimal amount) {
        return c != null && !c.used && c.minimum.compareTo(amount) <= 0;
    }

    /** Per bill, the usable coupon with the largest discount; the sum of those discounts. */
    static Object autoTrial(JsonObject b) {
        List<Map<String, Object>> usable = new ArrayList<>(), billList = new ArrayList<>();
        BigDecimal discount = BigDecimal.ZERO;
        List<String> taken = new ArrayList<>();
        for (String id : ids(b.getAsJsonArray("billIdList"))) {
            Bill bill = bills.get(id);
            if (bill == null) continue;
            Coupon best = null;
            for (Coupon c : coupons.values()) {
                if (applies(c, bill.amount) && !taken.contains(c.code) && (best == null || c.discount.compareTo(best.discount) > 0)) best = c;
            }
            List<String> codes = new ArrayList<>();
            if (best != null) {
                taken.add(best.code);
                codes.add(best.code);
                discount = discount.add(best.discount.min(bill.amount));
            }
            billList.add(Map.of("billId", id, "couponCodeList", codes));
        }
        for (Coupon c : coupons.values()) {
            if (c.used) continue;
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("couponInstanceCode", c.code);
            u.put("discountFee", c.discount.doubleValue());
            u.put("minimumFee", c.minimum.doubleValue());
            usable.add(u);
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("billVoDTO", new ArrayList<>());
        all.put("unUsableCoupon", new ArrayList<>());
        all.put("unUsableTotal", 0);
        all.put("usableCoupon", usable);
        all.put("usableTotal", usable.size());
        return Map.of("allCouponInstanceDto", all, "calculateBillCouponResult", Map.of("billList", billList, "disCountAmount", discount.doubleValue()));
    }

    /** The selected coupons of each trial group that apply to its bills' amount, applied to them. */
    static Object trial(JsonObject b) {
        List<Map<String, Object>> billList = new ArrayList<>();
        BigDecimal discount = BigDecimal.ZERO;
        JsonArray groups = b.has("trialBillCouponList") && b.get("trialBillCouponList").isJsonArray() ? b.getAsJsonArray("trialBillCouponList") : new JsonArray();
        for (JsonElement g : groups) {
            List<String> codes = new ArrayList<>();
            BigDecimal groupAmount = BigDecimal.ZERO, groupDiscount = BigDecimal.ZERO;
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("billList")) {
                String id = str(e.getAsJsonObject(), "billId");
                Bill bill = bills.get(id);
                if (bill == null) return new Error(40400, "账单不存在");
                groupAmount = groupAmount.add(bill.amount);
                billList.add(Map.of("billId", id, "couponCodeList", codes));
            }
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("billCouponList")) {
                JsonObject coupon = c.getAsJsonObject();
                Coupon known = coupons.get(str(coupon, "couponInstanceCode"));
                if (applies(known, groupAmount) && coupon.has("selected") && coupon.get("selected").getAsBoolean()) {
                    codes.add(known.code);
                    groupDiscount = groupDiscount.add(known.discount);
                }
            }
            discount = discount.add(groupDiscount.min(groupAmount));
        }
        return Map.of("billList", billList, "disCountAmount", discount.doubleValue());
    }

    static Object createBillPayment(JsonObject b) {
        Payment p = new Payment();
        BigDecimal amount = BigDecimal.ZERO, discount = BigDecimal.ZERO;
        StringBuilder desc = new StringBuilder();
        for (JsonElement e : b.getAsJsonArray("billDetailList")) {
            Bill bill = bills.get(str(e.getAsJsonObject(), "billId"));
            if (bill == null || bill.paid) return new Error(40003, "账单不可支付");
            amount = amount.add(bill.amount);
            p.bills.add(bill.id);
            desc.append(desc.length() == 0 ? "" : "、").append(bill.name);
            for (String code : ids(e.getAsJsonObject().getAsJsonArray("couponCodeList"))) {
                Coupon c = coupons.get(code);
                if (!applies(c, bill.amount) || p.coupons.contains(code)) return new Error(40004, "优惠券不可用");
                p.coupons.add(code);
                discount = discount.add(c.discount);
            }
        }
        if (p.bills.isEmpty()) return new Error(40003, "账单不可支付");
        Payment made = newPayment("bills", desc.toString(), amount.subtract(discount.min(amount)));
        made.bills = p.bills;
        made.coupons = p.coupons;
        return Map.of("paymentNo", made.no);
    }

    static Object balancePay(JsonObject b) {
        Payment p = payments.get(str(b, "paymentNo"));
        if (p == null || p.paid || "recharge".equals(p.kind)) return new Error(40003, "支付单不可支付");
        if (balance.compareTo(p.amount) < 0) return new Error(40005, "余额不足");
        complete(p, "subtract");
        return payState(p);
    }

    static Object prePay(JsonObject b, String channel) {
        Payment p = payments.get(str(b, "paymentNo"));
        if (p == null || p.paid) return new Error(40003, "支付单不可支付");
        if (!CHANNELS.contains(channel)) return new Error(40006, "支付方式不可用");
        String flow = "F" + (++serial);
        flows.put(flow, p.no);
        lastFlow = flow;
        Map<String, Object> m = new LinkedHashMap<>();
        if ("WEIXIN_APP".equals(channel)) {
            m.put("appId", "wxstub");
            m.put("merchantId", "1900000000");
            m.put("wxPrePaymentNo", "wx" + flow);
            m.put("extendField", "Sign=WXPay");
            m.put("randomString", Integer.toHexString(flow.hashCode()));
            m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            m.put("sign", sha256(p.no + flow + SALT));
        } else {
            JsonObject pay = new JsonObject();
            pay.addProperty("tn", "TN" + flow);
            pay.addProperty("amount", p.amount.toPlainString());
            m.put("prePayRequest", pay.toString());
            m.put("paymentNo", p.no);
            m.put("payChannelCode", channel);
        }
        m.put("flowRecordId", flow);
        return m;
    }

    static Object payResult(JsonObject b) {
        Payment p = payments.get(flows.get(str(b, "flowRecordId")));
        if (p == null) return new Error(40400, "支付流水不存在");
        return payState(p);
    }

    static Map<String, Object> payState(Payment p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", p.amount.doubleValue());
        m.put("payAmount", p.amount.doubleValue());
        m.put("paymentResult", p.paid ? "2" : "0");
        m.put("payStatus", p.paid ? "2" : "0");
        m.put("businessChannelSource", "funlive");
        m.put("pouchBalance", balance.toPlainString());
        return m;
    }

    static Payment newPayment(String kind, String desc, BigDecimal amount) {
        Payment p = new Payment();
        p.no = "P" + (++serial);
        p.kind = kind;
        p.desc = desc;
        p.amount = amount.setScale(2, RoundingMode.HALF_UP);
        payments.put(p.no, p);
        return p;
    }

    /** Marks a payment paid: a top-up adds to the balance, a balance pay ("subtract") takes from it; bills and coupons are spent. */
    static void complete(Payment p, String direction) {
        p.paid = true;
        for (String id : p.bills) bills.get(id).paid = true;
        for (String code : p.coupons) coupons.get(code).used = true;
        boolean add = "recharge".equals(p.kind);
        if (!add && !"subtract".equals(direction)) return;
        balance = add ? balance.add(p.amount) : balance.subtract(p.amount);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", "R" + (records.size() + 1));
        r.put("changeAmount", p.amount.doubleValue());
        r.put("amount", p.amount.doubleValue());
        r.put("createTime", System.currentTimeMillis());
        r.put("changeDirection", add ? "add" : "subtract");
        r.put("voucherType", add ? "5" : "3");
        r.put("voucherNo", p.no);
        r.put("endBalance", balance.doubleValue());
        r.put("remark", p.desc);
        records.add(r);
    }

    static List<String> ids(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (!e.isJsonNull() && !e.getAsString().isEmpty()) out.add(e.getAsString());
        return out;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
