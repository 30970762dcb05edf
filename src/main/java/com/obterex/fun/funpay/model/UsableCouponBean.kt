package com.obterex.`fun`.funpay.model

/**
 * Every field is non-null. Fees are Double, while the validity fields stay strings for callers to
 * parse.
 */
data class UsableCouponBean(

    //计费类型
    val chargeType: String,

    //计费类型名称
    val chargeTypeName: String,

    //优惠卷类别
    val couponCategory: Int,

    //优惠卷描述
    val couponDescription: String,

    //优惠卷code码
    val couponInstanceCode: String,

    //用户优惠卷唯一id
    val couponInstanceId: String,

    //优惠卷模板id
    val couponTemplateId: String,

    //优惠卷类型
    val couponType: Int,

    //使用优惠卷抵扣金额
    val discountFee: Double,

    //最低使用金额
    val minimumFee: Double,

    ///使用天数
    val usefulLifeDays: String,

    ///有效期结束时间
    val usefulLifeEnd: String,

    ///有效期开始时间
    val usefulLifeStart: String,

    ///有效期类型
    val usefulLifeType: String,

    )
