/*
 * Pairs read-only lists of bill coupons and bills in one value.
 */
package com.obterex.`fun`.funpay.model

data class TrialBillCoupon(val billCouponList: List<BillCoupon>,val billList: List<Bill>)
