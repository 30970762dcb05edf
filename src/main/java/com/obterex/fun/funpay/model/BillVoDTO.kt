/*
 * Holds one bill record as an immutable Kotlin data class, so instances compare by value and
 * support copy with changed fields.
 */
package com.obterex.`fun`.funpay.model

/**
 * Every property is non-null; money fields are Double, while times, quantity and status stay
 * String for callers to parse.
 */
data class BillVoDTO(
    val amount: Double,
    val billCategory: Int,
    val billNo: String,
    val billPeriodId: Int,
    val billType: Int,
    val businessId: Int,
    val businessItemNo: String,
    val businessNo: String,
    val businessType: Int,
    val commodityName: String,
    val commoditySku: String,
    val couponAmount: Double,
    val couponBusinessItemNo: String,
    val couponDeductAmount: Double,
    val createTime: String,
    val deductionAmount: Double,
    val goodsCode: String,
    val goodsId: String,
    val id: String,
    val invalidTime: String,
    val paidAmount: Double,
    val payDeadLine: String,
    val periodType: String,
    val quantity: String,
    val receiptTime: String,
    val status: String,
    val unit: String,
    val unitPrice: Double
)
