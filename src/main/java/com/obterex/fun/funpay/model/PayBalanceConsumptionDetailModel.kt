/*
 * Immutable record of one balance change, with amount and end balance defaulting to zero.
 */
package com.obterex.`fun`.funpay.model

data class PayBalanceConsumptionDetailModel(
    val voucherType:String,
    val changeDirection: String,
    val amount: Double = 0.0,
    val createTime: Long,
    val voucherNo: String,
    val endBalance:Double = 0.0,
    val remark:String,
)
