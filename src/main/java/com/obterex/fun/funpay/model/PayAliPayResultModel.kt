/*
 * Carries four payment-result values, all held as non-null strings.
 */
package com.obterex.`fun`.funpay.model

data class PayAliPayResultModel(
    val amount: String,
    val paymentResult: String,
    val businessChannelSource: String,
    val pouchBalance: String
)
