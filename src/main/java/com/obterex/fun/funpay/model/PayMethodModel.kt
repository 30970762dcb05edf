/*
 * Mutable state for one pay method option; every field has a default, so it can be built with no
 * arguments.
 */
package com.obterex.`fun`.funpay.model

data class PayMethodModel(
    var payMethodCode: String? = "",
    var isCheck: Boolean = false,
    var balanceAmount: String? = "",  //余额信息
    var balanceInsufficient: String? = "",  //余额信息
    var isBalancePayFirst: Boolean = false,  //余额信息
    var orderAmount: Double = 0.0, //订单金额
    var bigAmount: Double = 0.0,
    var couponAmount: Double = 0.0, //优惠金额
    var couponText: String = ""
)
