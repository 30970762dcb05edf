/*
 * Parameter holder with public fields. appId and businessSource default to fixed strings, and the
 * others to empty strings.
 */
package com.obterex.fun.funpay.param;

public final class PayCreateAliPayOrderParamModel {
    public String appId = "funlive";
    public String paymentNo = "";
    public String businessSource = "APP";
    public String payAmount = "";
    public String commodityDesc = "";
}
