/*
 * Holds a prepayment's fields as mutable strings; as a data class, equality, hashCode and copy()
 * cover all eight properties.
 */
package com.obterex.`fun`.funpay.model

data class PayWeChatPrePayModel (
    var appId:String,
    var merchantId:String,
    var wxPrePaymentNo:String,
    var extendField:String,
    var randomString:String,
    var timestamp: String,              //时间戳
    var sign:String,
    var flowRecordId:String,            //订单流水号
)
