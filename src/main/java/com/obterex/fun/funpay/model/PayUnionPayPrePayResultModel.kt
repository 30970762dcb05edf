/*
 * Mutable holder for prepay request, payment number, flow record ID and channel code.
 */
package com.obterex.`fun`.funpay.model

data class PayUnionPayPrePayResultModel(
    var prePayRequest: String,
    var paymentNo: String,
    var flowRecordId: String,
    var payChannelCode: String
)
