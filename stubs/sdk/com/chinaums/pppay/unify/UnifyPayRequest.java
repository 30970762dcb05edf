/*
 * Stand-in for the ChinaUMS UnifyPay SDK (not served by any registry): the payment request the app hands to
 * UnifyPayPlugin.sendPayRequest (channel "01" WeChat mini program, "02" Alipay, and the prepay data).
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public static final String CHANNEL_WEIXIN = "01";
    public static final String CHANNEL_ALIPAY = "02";

    public String payChannel;
    public String payData;
}
