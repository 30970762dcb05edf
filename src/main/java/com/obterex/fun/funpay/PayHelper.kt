/*
 * Stateless helpers that turn payment codes into Chinese display labels and test a pay method
 * code. They also link WeChat SDK objects to the UnionPay plugin's app id and WeChat listener.
 */
package com.obterex.`fun`.funpay

import android.content.Context
import android.text.TextUtils

import com.chinaums.pppay.unify.UnifyPayPlugin
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object PayHelper {

    /**
     * 获取支付类型名称
     */
    fun getPayTypeName(type: String): String {
        // Exact string match on the code. Several codes share one label, and any unknown code
        // gives an empty string.
        return when {
            "2" == type -> "转账充值"
            "3" == type ||
                    "10" == type ||
                    "12" == type -> "消费支付"
            "5" == type -> "在线充值"
            "MANUAL" == type -> "人工调整"
            else -> ""
        }
    }

    /**
     * 是否为微信支付方式
     */
    fun isWeChatPay(payMethod: String?): Boolean {
        // TextUtils.equals accepts null, so a null method yields false rather than throwing.
        return TextUtils.equals("WEIXIN_APP", payMethod)
    }

    /**
     * 是否为银联支付方式
     */
    fun isUnionPay(payMethod: String?): Boolean {
        return TextUtils.equals("union_pay", payMethod)
    }

    /**
     * 支付渠道名称
     */
    fun getPayChannelName(payChannel: String?): String {
        return when {
            // The UnionPay-routed and the direct WeChat codes share the WeChat label; unmatched or
            // null channels give an empty string.
            TextUtils.equals("unionpay_weixin", payChannel) || TextUtils.equals("WEIXIN_APP", payChannel) -> {
                "微信支付"
            }
            TextUtils.equals("unionpay_alipay", payChannel) -> {
                "支付宝支付"
            }
            TextUtils.equals("unionpay_quick_pass", payChannel) -> {
                "云闪付支付"
            }
            TextUtils.equals("balance_pay", payChannel) -> {
                "荷包支付"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * 创建微信 API
     */
    fun createWxApi(context: Context): IWXAPI {
        // Builds the WeChat API with the app id held by the UnionPay plugin, not one taken from an
        // order.
        return WXAPIFactory.createWXAPI(context, UnifyPayPlugin.getInstance(context).appId)
    }

    /**
     * Forwards a WeChat SDK response to the UnionPay plugin's WeChat listener, so the plugin
     * receives the outcome of requests it sent.
     */
    fun dispatchWxResponse(context: Context, resp: BaseResp) {
        UnifyPayPlugin.getInstance(context).wxListener.onResponse(context, resp)
    }
}
