/*
 * Shows an order's payment channels as a checkable list and reports choices to a PayTypeListener.
 * setPayMethods rebuilds payMethodModels from a PayQueryOrderModel, and the adapter holds that
 * same list, so every change is made in place and followed by notifyDataSetChanged. Row taps come
 * back through the adapter listener: a method tap goes to selectPayMethod, see-more appends extra
 * channels, and charge and coupon taps are forwarded to the host. setHasBalancePay takes effect on
 * the next load, and setCoupon only edits rows that a load has already created.
 */
package com.obterex.`fun`.funpay.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ListView
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.model.PayMethodModel
import com.obterex.`fun`.funpay.model.PayQueryOrderModel
import com.zhuge.CommonUtils
import com.zhuge.PayUnionPayTypeAdapter
import java.math.BigDecimal

/**
 * 支付方式选择器
 */
class PayMethodView : ListView {

    /**
     * This view only ever passes true to onPayTypeChanged, when a load preselects a row or a tap
     * on a row is accepted.
     */
    interface PayTypeListener {

        fun onPayTypeChanged(hasSelectPayType: Boolean)

        fun onBalanceChargeClick()

        fun onCouponClick()

    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private var payMethodAdapter: PayUnionPayTypeAdapter? = null
    /**
     * The adapter holds this same list, so it is mutated in place and never reassigned.
     */
    private var payMethodModels: ArrayList<PayMethodModel> = ArrayList()
    /**
     * Kept so updateExtraChannels can read the channel list of the last loaded order.
     */
    private var payQueryOrder: PayQueryOrderModel? = null
    private var payTypeListener: PayTypeListener? = null

    private fun initView(context: Context) {
        setupAdapter(context)
    }

    private fun setupAdapter(context: Context) {
        payMethodAdapter = PayUnionPayTypeAdapter(context, payMethodModels)
        adapter = payMethodAdapter
        payMethodAdapter!!.setListener(object : PayUnionPayTypeAdapter.PayTypeClickListener {
            override fun onPayMethodClick(position: Int) {
                selectPayMethod(position)
            }

            override fun onBalanceChargeClick(position: Int) {
                payTypeListener?.onBalanceChargeClick()
            }

            override fun onSeeMoreClick() {
                updateExtraChannels()
            }

            override fun onCouponClick() {
                payTypeListener?.onCouponClick()
            }
        })
    }

    /**
     * Returns an empty string when no row is checked or the checked row has no code.
     */
    fun getPayMethodCode(): String {
        var code = ""
        payMethodModels.firstOrNull { it.isCheck }?.let {
            code = it.payMethodCode ?: ""
        }
        return code
    }

    /**
     * A balance row refuses selection when the amount due exceeds the balance. With order 100 and
     * coupon 20, 80 is due, so a balance of 50 leaves the current choice untouched, while a
     * balance of 80 allows it. Any other method is always selectable.
     */
    private fun selectPayMethod(position: Int) {
        val payMethodModel = payMethodModels[position]
        val balanceAmount = CommonUtils.parseDoubleSafe(payMethodModel.balanceAmount)
        val balanceBigAmount = BigDecimal.valueOf(balanceAmount)
        val orderAmount = BigDecimal.valueOf(payMethodModel.orderAmount)
        val couponAmount = BigDecimal.valueOf(payMethodModel.couponAmount)
        val payAmount = orderAmount.subtract(couponAmount)
        // 余额不足以支付时不能选择余额支付
        if (!("balance_pay" == payMethodModel.payMethodCode && payAmount.compareTo(
                balanceBigAmount
            ) > 0)
        ) {
            notifyPayTypeListener()
            // Leaves exactly the tapped row checked.
            for (i in 0 until payMethodModels.size) {
                payMethodModels[i].isCheck = i == position
            }
            payMethodAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 展开其他支付方式
     */
    private fun updateExtraChannels() {
        // New rows are appended after the see-more row, which the loop below then removes.
        payQueryOrder?.appValidPayChannelList?.forEach {
            if ("unionpay_weixin" == it) {
                payMethodModels.add(PayMethodModel("unionpay_weixin"))
            }
            if ("WEIXIN_APP" == it) {
                payMethodModels.add(PayMethodModel("WEIXIN_APP"))
            }
        }
        // Searches from the end and drops only the last see-more row. With none present, nothing
        // is removed.
        for (index in payMethodModels.size - 1 downTo 0) {
            if ("pay_see_more" == payMethodModels[index].payMethodCode) {
                payMethodModels.remove(payMethodModels[index])
                break
            }
        }
        payMethodAdapter?.notifyDataSetChanged()
    }

    fun setPayMethods(payQueryOrder: PayQueryOrderModel?) {
        loadPayMethods(payQueryOrder)
    }

    /**
     * 设置优惠券金额
     */
    fun setCoupon(couponAmount: Double, couponText: String = "") {
        // Only the coupon and balance rows change. An amount of zero or below is stored as 0.0, so
        // -5 becomes 0.0, and the balance check in selectPayMethod then compares against the full
        // order amount.
        payMethodModels.forEach {
            if ("pay_coupon_code" == it.payMethodCode) {
                var realCouponText = couponText
                if (TextUtils.isEmpty(couponText)) {
                    val couponStr = String.format(
                        resources.getString(R.string.str_pay_coupon_amount),
                        CommonUtils.formatUpToTwoDecimals(couponAmount)
                    )
                    realCouponText = couponStr
                }
                it.couponText = realCouponText
                var realCouponAmount = 0.0
                if (couponAmount > 0) {
                    realCouponAmount = couponAmount
                }
                it.couponAmount = realCouponAmount
            } else if ("balance_pay" == it.payMethodCode) {
                var realCouponAmount = 0.0
                if (couponAmount > 0) {
                    realCouponAmount = couponAmount
                }
                it.couponAmount = realCouponAmount
            }
        }
        payMethodAdapter?.notifyDataSetChanged()
    }

    /**
     * Read only by loadPayMethods, so it must be set before setPayMethods to take effect.
     */
    private var hasBalancePay = true

    fun setHasBalancePay(hasBalancePay: Boolean) {
        this.hasBalancePay = hasBalancePay
    }

    /**
     * 重新加载支付方式
     */
    private fun loadPayMethods(payQueryOrder: PayQueryOrderModel?) {
        this.payQueryOrder = payQueryOrder
        // The list is cleared first, so a null order or a null channel list leaves the view empty.
        payMethodModels.clear()
        val channels = payQueryOrder?.appValidPayChannelList
        if (payQueryOrder != null && channels != null) {
            // This edits the order's own channel list, which updateExtraChannels also reads later.
            if (!hasBalancePay && channels.contains("balance_pay")) {
                channels.remove("balance_pay")
            }
            channels.forEachIndexed { index: Int, it: String? ->
                if (hasBalancePay && "balance_pay" == it) { //余额支付
                    // Balance starts checked only if it is the first channel and there is no
                    // balance remark.
                    val checkPayment =
                        TextUtils.isEmpty(payQueryOrder.balanceRemark) && payMethodModels.size == 0 && index == 0
                    val payMethodModel =
                        PayMethodModel(
                            "balance_pay",
                            checkPayment,
                            payQueryOrder.pouchBalance,
                            payQueryOrder.balanceRemark,
                            index == 0,
                            if (payQueryOrder.showTotalAmount) payQueryOrder.payableAmount else payQueryOrder.orderAmount,
                            payQueryOrder.bigAmount
                        )
                    payMethodModels.add(payMethodModel)
                }
                if ("unionpay_alipay" == it) { //支付宝支付
                    // A row starts checked only when its channel is first in the list, so at most
                    // one row is preselected. For example, [unionpay_quick_pass, unionpay_alipay]
                    // checks quick pass only.
                    val checkPayment = payMethodModels.size == 0 && index == 0
                    val payMethodModel =
                        PayMethodModel(
                            "unionpay_alipay",
                            checkPayment
                        )
                    payMethodModels.add(payMethodModel)
                }
                if ("unionpay_quick_pass" == it) { //快捷支付
                    val checkPayment = payMethodModels.size == 0 && index == 0
                    val payMethodModel =
                        PayMethodModel(
                            "unionpay_quick_pass",
                            checkPayment
                        )
                    payMethodModels.add(payMethodModel)
                }
            }
            // See-more always goes after the loaded channels. The coupon row then goes to index 0
            // when showTotalAmount is set, shifting the rest down by one.
            payMethodModels.add(
                PayMethodModel(
                    "pay_see_more"
                )
            )
            if (payQueryOrder.showTotalAmount) { //配置了优惠券
                payMethodModels.add(0, PayMethodModel("pay_coupon_code"))
            }
            // The listener hears of a load only if some row was preselected.
            payMethodModels.firstOrNull { it.isCheck }?.let {
                notifyPayTypeListener()
            }
        }
        payMethodAdapter?.notifyDataSetChanged()
    }

    private fun notifyPayTypeListener() {
        payTypeListener?.onPayTypeChanged(true)
    }

    fun setOnPayTypeListener(listener: PayTypeListener?) {
        payTypeListener = listener
    }

}
