/*
 * Wraps a single non-null list of trial bill coupon entries.
 */
package com.obterex.`fun`.funpay.model

data class Data(
    val trialBillCouponList: List<TrialBillCoupon>
)
