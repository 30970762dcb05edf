/*
 * Pairs two optional coupon results, each defaulting to null when absent.
 */
package com.obterex.`fun`.funpay.model

data class PayCouponModel(
    val allCouponInstanceDto: AllCouponInstanceDto? = null,
    val calculateBillCouponResult: PayUseCouponResultModel? = null,
)
