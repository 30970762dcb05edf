/*
 * Carries a mutable array of bill ids, empty until assigned.
 */
package com.obterex.`fun`.funpay.param

class PayChannelParamModel {

    var billIdList: Array<String> = emptyArray()
}
