/*
 * Immutable pair of an order string and a trade number, both required.
 */
package com.obterex.`fun`.funpay.model

data class PayCreateAliPayOrderModel(
    val orderString: String,
    val outTradeNo: String,
)
