/*
 * Static lookup from an activity's simple class name to the Chinese name its page views are
 * tracked under; getPageName returns null for an unknown or null name.
 */
package com.zhuge;

import java.util.HashMap;
import java.util.Map;

/** The names page views are tracked under, by screen class; a screen with no entry is not tracked. */
public class PageNames {
    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put("WebActivity", "H5页面");
        NAMES.put("FunUnionPayActivity", "收银台");
        NAMES.put("PayBalanceActivity", "我的余额");
        NAMES.put("PayBalanceChargeActivity", "余额充值");
        NAMES.put("PayBalanceDetailActivity", "余额明细");
        NAMES.put("PayResultActivity", "支付结果");
        NAMES.put("CalendarActivity", "选择日期");
    }

    public static String getPageName(String screen) {
        return NAMES.get(screen);
    }
}
