/*
 * Immutable pairing of a callback ID string with a Data payload.
 */
package com.obterex.`fun`.funpay.model

data class PaySelectCouponModel(
    val callbackId: String,
    val data: Data
)
