/*
 * Holds one record of seventeen read-only values, with Kotlin-generated equals, hashCode, toString
 * and copy; it has no logic of its own.
 */
package com.obterex.`fun`.funpay.model

/**
 * Every property is non-null with no default, so each constructor call must supply all seventeen
 * values; equality compares all of them.
 */
data class BillCoupon(
    val chargeType: String,
    val chargeTypeName: String,
    val couponCategory: Int,
    val couponInfoId: String,
    val couponInstanceCode: String,
    val couponInstanceId: String,
    val couponTemplateId: String,
    val couponTempId: String,
    val couponType: Int,
    val disabled: Boolean,
    val discountFee: Double,
    val key_id: String,
    val minimumFee: Double,
    val selected: Boolean,
    val usefulLifeEnd: String,
    val usefulLifeStart: String,
    val usefulLifeType: String
)
