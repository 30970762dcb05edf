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

public interface PayApi {

    /**
     * 获取支付渠道
     */
    @PostRequest("mp-order/payment/get-pay-channel")
    io.reactivex.h<HttpResult<PayQueryOrderModel>> getPayChannel(
            @BodyParam PayChannelParamModel payChannelParamModel
    );

    /**
     * 生成支付信息
     */
    @PostRequest("mp-order/payment/create-bill-payment")
    io.reactivex.h<HttpResult<PayBillPaymentModel>> createBillPayment(
            @BodyParam PayCreateBillPaymentParamModel payBillPaymentParamModel
    );

    /**
     * 优惠券试算
     */
    @PostRequest("coupon/manager/client/trial")
    io.reactivex.h<HttpResult<PayUseCouponResultModel>> calculateTrialCoupon(
            @BodyParam PayCalculateWithCouponParamModel param
    );

    /**
     * Uses the same PayChannelParamModel as getPayChannel, so adding a field to that model changes
     * both request bodies. This differs from calculateTrialCoupon, which takes
     * PayCalculateWithCouponParamModel and returns PayUseCouponResultModel rather than
     * PayCouponModel.
     */
    @PostRequest("coupon/manager/client/auto-trial")
    io.reactivex.h<HttpResult<PayCouponModel>> getAutoTrialCoupon(
            @BodyParam PayChannelParamModel param
    );


    /**
     * 查询订单支付信息
     */
    @PostRequest("cashier/order/get-order-payment")
    io.reactivex.h<HttpResult<PayQueryOrderModel>> getOrderPayment(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

    /**
     * 生成银联预支订单
     */
    @PostRequest("cashier/unionpay/create-app-order")
    io.reactivex.h<HttpResult<PayUnionPayPrePayResultModel>> createUnionPayOrder(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

    /**
     * 查询银联支付结果
     */
    @PostRequest("cashier/unionpay/queryPayResult")
    io.reactivex.h<HttpResult<PayUnionPayResultModel>> queryUnionPayResult(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

    /**
     * 生成微信支付信息
     */
    @PostRequest("cashier/weixin/create-app-order")
    io.reactivex.h<HttpResult<PayWeChatPrePayModel>> createWeChatOrder(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

    /**
     * 查询微信支付结果
     */
    @PostRequest("cashier/weixin/queryPayResult")
    io.reactivex.h<HttpResult<PayWeChatPayResultModel>> queryWeChatPayResult(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

    /**
     * 查询余额和代金券明细
     */
    @PostRequest("cashier/balance/queryBalanceAndVoucherDetail")
    io.reactivex.h<HttpResult<PayBalanceModel>> queryBalanceAndVoucher(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

    /**
     * 查询支付余额变更明细
     */
    @PostRequest("cashier/balance/queryAccountBalanceDetail")
    io.reactivex.h<HttpResult<PayBalanceConsumptionDetailModel>> queryBalanceDetail(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );


    /**
     * 充值钱包余额
     */
    @PostRequest("cashier/balance/rechargePurseBalance")
    io.reactivex.h<HttpResult<PayBalanceChargeResultModel>> rechargePurseBalance(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

    /**
     * 余额支付
     */
    @PostRequest("cashier/balance/balancePay")
    io.reactivex.h<HttpResult<PayBalancePayModel>> payWithBalance(
            @BodyParam JsonObject httpBody,
            @HeaderParam("X-FUN-SIGN") String sign
    );

}
