/*
 * Read-only result: a numeric amount plus result, source and balance as strings.
 */
package com.obterex.`fun`.funpay.model

data class PayUnionPayResultModel(
    val amount: Double,
    val paymentResult: String,
    val businessChannelSource: String,
    val pouchBalance: String
)
