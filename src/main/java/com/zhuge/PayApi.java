/*
 * Retrofit service for the payment flow. The order, payment and coupon endpoints take a typed
 * parameter model as the JSON body, while every cashier endpoint takes a free-form JsonObject body
 * together with an X-FUN-SIGN header that the caller computes and passes in. Each call returns an
 * Rx observable of HttpResult wrapping the endpoint's model. Retrofit builds the implementation
 * from these annotations, so changing a path, body type or header name changes the request sent on
 * the wire directly.
 */
package com.zhuge;

import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funpay.model.PayBalanceChargeResultModel;
import com.obterex.fun.funpay.model.PayBalanceConsumptionDetailModel;
import com.obterex.fun.funpay.model.PayBalanceModel;
import com.obterex.fun.funpay.model.PayBalancePayModel;
import com.obterex.fun.funpay.model.PayBillPaymentModel;
import com.obterex.fun.funpay.model.PayCouponModel;
import com.obterex.fun.funpay.model.PayQueryOrderModel;
import com.obterex.fun.funpay.model.PayUnionPayPrePayResultModel;
import com.obterex.fun.funpay.model.PayUnionPayResultModel;
import com.obterex.fun.funpay.model.PayUseCouponResultModel;
import com.obterex.fun.funpay.model.PayWeChatPayResultModel;
import com.obterex.fun.funpay.model.PayWeChatPrePayModel;
import com.obterex.fun.funpay.param.PayCalculateWithCouponParamModel;
import com.obterex.fun.funpay.param.PayChannelParamModel;
import com.obterex.fun.funpay.param.PayCreateBillPaymentParamModel;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Paths here have no leading slash, so Retrofit resolves them relative to the base URL including
 * its path, unlike the root-relative paths in LiveApi. getPayChannel and getOrderPayment share
 * PayQueryOrderModel as their result type, though they hit different paths and only the latter is
 * signed.
 */
public interface PayApi {

    /**
     * 获取支付渠道
     */
    @POST("mp-order/payment/get-pay-channel")
    Observable<HttpResult<PayQueryOrderModel>> getPayChannel(
            @Body PayChannelParamModel payChannelParamModel
    );

    /**
     * 生成支付信息
     */
    @POST("mp-order/payment/create-bill-payment")
    Observable<HttpResult<PayBillPaymentModel>> createBillPayment(
            @Body PayCreateBillPaymentParamModel payBillPaymentParamModel
    );

    /**
     * 优惠券试算
     */
    @POST("coupon/manager/client/trial")
    Observable<HttpResult<PayUseCouponResultModel>> calculateTrialCoupon(
            @Body PayCalculateWithCouponParamModel param
    );

    /**
     * Automatic coupon trial: it takes the same PayChannelParamModel body as getPayChannel,
     * carries no sign header, and answers with a PayCouponModel rather than the
     * PayUseCouponResultModel of the manual trial.
     */
    @POST("coupon/manager/client/auto-trial")
    Observable<HttpResult<PayCouponModel>> getAutoTrialCoupon(
            @Body PayChannelParamModel param
    );


    /**
     * 查询订单支付信息
     */
    @POST("cashier/order/get-order-payment")
    Observable<HttpResult<PayQueryOrderModel>> getOrderPayment(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

    /**
     * 生成银联预支订单
     */
    @POST("cashier/unionpay/create-app-order")
    Observable<HttpResult<PayUnionPayPrePayResultModel>> createUnionPayOrder(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

    /**
     * 查询银联支付结果
     */
    @POST("cashier/unionpay/queryPayResult")
    Observable<HttpResult<PayUnionPayResultModel>> queryUnionPayResult(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

    /**
     * 生成微信支付信息
     */
    @POST("cashier/weixin/create-app-order")
    Observable<HttpResult<PayWeChatPrePayModel>> createWeChatOrder(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

    /**
     * 查询微信支付结果
     */
    @POST("cashier/weixin/queryPayResult")
    Observable<HttpResult<PayWeChatPayResultModel>> queryWeChatPayResult(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

    /**
     * 查询余额和代金券明细
     */
    @POST("cashier/balance/queryBalanceAndVoucherDetail")
    Observable<HttpResult<PayBalanceModel>> queryBalanceAndVoucher(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

    /**
     * 查询支付余额变更明细
     */
    @POST("cashier/balance/queryAccountBalanceDetail")
    Observable<HttpResult<PayBalanceConsumptionDetailModel>> queryBalanceDetail(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );


    /**
     * 充值钱包余额
     */
    @POST("cashier/balance/rechargePurseBalance")
    Observable<HttpResult<PayBalanceChargeResultModel>> rechargePurseBalance(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

    /**
     * 余额支付
     */
    @POST("cashier/balance/balancePay")
    Observable<HttpResult<PayBalancePayModel>> payWithBalance(
            @Body JsonObject httpBody,
            @Header("X-FUN-SIGN") String sign
    );

}
