package com.obterex.fun.funpay;

/**
 * Payment channel choice, either QQ pay or WeChat pay.
 */
public enum PayType {

    /**
     * QQ 支付
     */
    QQPay,
    /**
     * 微信支付
     */
    WXPay

}
