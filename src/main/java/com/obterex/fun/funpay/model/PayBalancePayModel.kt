/*
 * Mutable pay result in which payAmount defaults to zero and pouchBalance is text.
 */
package com.obterex.`fun`.funpay.model

data class PayBalancePayModel(
    var payStatus:String,
    var businessChannelSource:String,
    var payAmount: Double = 0.0,
    var pouchBalance:String,

)
