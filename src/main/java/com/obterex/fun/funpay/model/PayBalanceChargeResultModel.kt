/*
 * Holds only a payment number, as one non-null string value.
 */
package com.obterex.`fun`.funpay.model

data class PayBalanceChargeResultModel(
    val paymentNo: String
)
