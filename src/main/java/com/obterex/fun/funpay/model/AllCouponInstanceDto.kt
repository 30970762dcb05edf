/*
 * Holds one coupon query result: bills plus usable and unusable coupon lists with their totals.
 */
package com.obterex.`fun`.funpay.model

data class AllCouponInstanceDto(
    val billVoDTO: List<BillVoDTO>,
    val unUsableCoupon: List<UsableCouponBean>,
    val unUsableTotal: Int,
    val usableCoupon: List<UsableCouponBean>,
    val usableTotal: Int
)
