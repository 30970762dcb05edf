/*
 * Pairs a nullable bill list with one overall discount amount.
 */
package com.obterex.`fun`.funpay.model

data class CalculateBillCouponResult(
    val billList: List<BillBean>?,
    val disCountAmount: Double
)
