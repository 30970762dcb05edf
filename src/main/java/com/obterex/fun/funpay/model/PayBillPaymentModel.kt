/*
 * Holds one payment number, which is nullable and defaults to empty.
 */
package com.obterex.`fun`.funpay.model

class PayBillPaymentModel(
    val paymentNo: String? = "",
)
