/*
 * Holds a nullable list of bills, each listing its coupon codes, plus a discount amount.
 */
package com.obterex.`fun`.funpay.model

class PayUseCouponResultModel {
    /**
     * Stays null until assigned, since the class has no constructor parameters.
     */
    var billList: List<BillBean>? = null

    /**
     * 优惠券折扣金额
     */
    val disCountAmount: Double = 0.00

    class BillBean(
        val billId: String,
        val couponCodeList: List<String>
    )
}
