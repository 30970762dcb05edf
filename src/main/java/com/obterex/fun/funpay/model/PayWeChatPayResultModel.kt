/*
 * Read-only result with the same four fields and types as the UnionPay result.
 */
package com.obterex.`fun`.funpay.model

data class PayWeChatPayResultModel(
    val amount: Double,
    val paymentResult: String,
    val businessChannelSource: String,
    val pouchBalance: String
)
