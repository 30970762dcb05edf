/*
 * Pairs a bill id with its coupon codes; the code list may be null.
 */
package com.obterex.`fun`.funpay.model

data class BillBean(
    val billId: Int,
    val couponCodeList: List<String>?
)
