package com.obterex.`fun`.funpay.model

import java.util.ArrayList

/**
 * @Description: 初始化支付接口数据结果返回
 */
data class PayQueryOrderModel(
    var orderAmount: Double = 0.00,//订单金额
    var commodityDesc: String = "",//商品描述
    var totalAmount: Double = 0.00,//总金额
    var payableAmount: Double = 0.00,//应付金额
    var showTotalAmount: Boolean = false,///是否显示优惠信息
    var pouchBalance: String = "",//袋鼠币余額
    var balanceRemark: String = "",//余額说明
    var appValidPayChannelList: ArrayList<String> = arrayListOf(),// app支付方式
    var h5ValidPayChannelList: ArrayList<String> =arrayListOf(),// h5支付方式
    var bigAmount: Double = 0.00,///大额预警
    var bigAmountTips: String = "",//大额预警提示
    var showBigAmount: Boolean = false///大额预警
)
