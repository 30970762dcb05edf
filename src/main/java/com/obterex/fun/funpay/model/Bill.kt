/*
 * Pairs a bill's numeric id with its business item number.
 */
package com.obterex.`fun`.funpay.model

data class Bill(
    val billId: Int,
    val businessItemNo: String
)
