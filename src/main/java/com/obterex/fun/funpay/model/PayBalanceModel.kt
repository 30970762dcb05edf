/*
 * Mutable page of balance entries, holding paging counters, available balance as text, and an
 * optional list of items.
 */
package com.obterex.`fun`.funpay.model

import java.util.ArrayList

// 流水
class PayBalanceModel {

    var pageNumber = ""//第几页
    var availableBalance = ""
    var isShow = false
    /**
     * Stays null until assigned, so readers must handle a missing list.
     */
    var list: ArrayList<ItemData>? = null
    var total = 0
    var pageSize = 0

    class ItemData {
        var id = ""//流水号
        var changeAmount: Double = 0.0//交易金额
        var createTime : Long = 0
        var changeDirection = ""//交易类型
        var voucherType = ""
        var isToFoot = false
        var isNoRecord = false
    }
}
