/*
 * Carries one coupon instance with its codes, category and type numbers, Double fee amounts and an
 * unusable-description text; useful-life values, even the day count, are Strings.
 */
package com.obterex.`fun`.funpay.model

data class UnUsableCoupon(
    val chargeType: String,
    val chargeTypeName: String,
    val couponCategory: Int,
    val couponDescription: String,
    val couponInstanceCode: String,
    val couponInstanceId: String,
    val couponTemplateId: String,
    val couponType: Int,
    val discountFee: Double,
    val minimumFee: Double,
    val unUsableDescription: String,
    val usefulLifeDays: String,
    val usefulLifeEnd: String,
    val usefulLifeStart: String,
    val usefulLifeType: String
)
