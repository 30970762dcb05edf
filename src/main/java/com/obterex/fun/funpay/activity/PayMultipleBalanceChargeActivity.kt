/*
 * Lets the user top up a wallet balance when it is too small to pay an order or a set of bills,
 * then checks whether the top-up payment went through. On load, the activity requests the order,
 * shows the balance and the amount still owed, and pre-fills that amount as the charge. The charge
 * button creates a balance-charge order and starts a WeChat or UnionPay prepay through PayManager,
 * whose callbacks store the prepay models. Results are checked on onResume, in the UnionPay
 * plugin's onResult, and in onActivityResult, all keyed by the prepay's flowRecordId. Once the
 * balance plus coupon covers the order, the activity finishes with RESULT_OK.
 */
package com.obterex.`fun`.funpay.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chinaums.pppay.unify.UnifyPayListener
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.obterex.`fun`.funbase.activity.BaseLoadActivity
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funpay.PayHelper
import com.obterex.`fun`.funpay.PayManager
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.model.PayBalanceChargeResultModel
import com.obterex.`fun`.funpay.model.PayQueryOrderModel
import com.obterex.`fun`.funpay.model.PayUnionPayPrePayResultModel
import com.obterex.`fun`.funpay.model.PayUnionPayResultModel
import com.obterex.`fun`.funpay.model.PayWeChatPayResultModel
import com.obterex.`fun`.funpay.model.PayWeChatPrePayModel
import com.obterex.`fun`.funpay.view.AmountEditText
import com.obterex.`fun`.funpay.view.PayMethodView
import com.zhuge.CommonUtils
import com.zhuge.HtmlTextUtils
import com.zhuge.HttpResultObserver
import com.zhuge.LogUtils
import com.zhuge.PayRepository

import java.math.BigDecimal

/**
 * Registers itself as the UnifyPayListener, so UnionPay plugin results arrive in onResult.
 */
class PayMultipleBalanceChargeActivity : BaseLoadActivity(), View.OnClickListener, UnifyPayListener {
    private lateinit var tvBalanceAmount: TextView
    private lateinit var etChargeAmount: AmountEditText
    /**
     * Nullable, and every use goes through a safe call, so a missing view makes method lookups and
     * prepay calls quietly do nothing.
     */
    private var payMethodView: PayMethodView? = null
    private lateinit var tvCharge: TextView

    // Set while a union pay result query is already running, so the next onResume skips its own query
    private var skipNextResume = false

    /**
     * Set by onPrePaySuccess; their flowRecordId values drive result queries and the once-only
     * result toasts.
     */
    private var unionPayPrePay: PayUnionPayPrePayResultModel? = null
    private var weChatPrePay: PayWeChatPrePayModel? = null

    private var paymentNo: String? = null
    private var billIds: String? = null
    /**
     * Subtracted from the order amount together with the balance when the remaining amount is
     * computed.
     */
    private var couponAmount = 0.0

    private var payHandler: PayManager? = null

    /**
     * Filled in onContentLoaded; until then updateBalanceDisplay treats the order amount as 0.0.
     */
    private var queryOrder: PayQueryOrderModel? = null

    // Flow record whose result was last shown, so each result is reported only once
    private var lastFlowRecordId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarStyle(getColorCompat(R.color.white), true)
        payHandler = PayManager(this, lifecycleSubject)
        // Must run after payHandler is created, because registerPayCallback uses a safe call and
        // would register nothing on a null handler.
        registerPayCallback()
        UnifyPayPlugin.getInstance(this).setListener(this)
    }

    override fun initData() {
        super.initData()
        paymentNo = intent.getStringExtra(paymentNoKey)
        billIds = intent.getStringExtra(billIdsKey)
        // Extra keys come from the companion object; a missing coupon amount counts as 0.0.
        couponAmount = intent.getDoubleExtra(couponAmountKey, 0.0)
    }

    override fun onLoadStart() {
        super.onLoadStart()
        // Passes the order response to the base class's handleResult.
        queryOrder()
    }

    override fun onTitleViewBound(tvBaseTitle: TextView) {
        super.onTitleViewBound(tvBaseTitle)
        setTitleBarVisibility(View.VISIBLE)
        tvBaseTitle.text = resources.getString(R.string.str_pay_multiple_balance_charge_title)
    }

    override fun onIndicatorBound(view: View) {
        super.onIndicatorBound(view)
        view.visibility = View.GONE
    }

    override fun setupTitleBar() {
        super.setupTitleBar()
        setActionListener(object : BaseLoadActivity.ActionListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {}
        })
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.activity_pay_multiple_balance_charge
    }

    override fun attachContentView(contentView: View) {
        tvBalanceAmount = findViewById(R.id.tv_pay_balance_charge_already)
        etChargeAmount = findViewById(R.id.et_pay_balance_charge_amount)
        payMethodView = findViewById(R.id.multiple_balance_pay_method)
        payMethodView?.setHasBalancePay(false)
        tvCharge = findViewById(R.id.tv_pay_multiple_charge)
    }

    override fun initContentView() {
        etChargeAmount.setOnEditChangeListener(object : AmountEditText.OnAmountChangeListener {
            override fun onAmountChange(isInputDecimal: Boolean) {
                // The charge button stays disabled unless the amount field reports valid decimal
                // input.
                tvCharge.isEnabled = isInputDecimal
            }
        })
        tvCharge.setOnClickListener(this)
    }

    override fun onContentLoaded(data: HttpResult<*>) {
        queryOrder = data.data as PayQueryOrderModel
        val pouchBalance = queryOrder?.pouchBalance
        // The balance line is refreshed only when the order carries a balance, but payment methods
        // are always updated.
        if (pouchBalance != null) {
            updateBalanceDisplay(pouchBalance)
        }

        updatePayMethods(queryOrder)
    }

    override fun onResume() {
        super.onResume()
        // Back from the payment app: check the result of the pending payment
        if (!skipNextResume) {
            // The branch follows the method selected now, not the one used to pay, so changing the
            // selection after paying queries the other channel.
            if ("WEIXIN_APP" == PayManager.getPayMethodCode(payMethodView)) {
                // weChatPrePay is passed even when it is still null, before any WeChat prepay has
                // been made.
                payHandler?.queryWeChatPayResult(weChatPrePay)
            } else {
                if (TextUtils.isEmpty(unionPayPrePay?.flowRecordId)) {
                    return
                }
                payHandler?.queryUnionPayResult(unionPayPrePay?.flowRecordId)
            }
        } else {
            skipNextResume = false
        }
    }

    private fun registerPayCallback() {
        payHandler?.setPayCallback(object : PayManager.PayCallback {
            override fun <T> onPrePaySuccess(data: T, payMethodCode: String) {
                // Stores the prepay model only when the method code and the model type agree;
                // other combinations are ignored.
                if (PayHelper.isWeChatPay(payMethodCode) && data is PayWeChatPrePayModel) {
                    weChatPrePay = data
                } else if (PayHelper.isUnionPay(payMethodCode) && data is PayUnionPayPrePayResultModel) {
                    unionPayPrePay = data
                }
            }

            override fun <T> onPaySuccess(data: T, payMethodCode: String) {
                if (PayHelper.isWeChatPay(payMethodCode) && data is PayWeChatPayResultModel) {
                    handlePaymentStatus(payMethodCode, data.paymentResult, data.pouchBalance)
                } else if (PayHelper.isUnionPay(payMethodCode) && data is PayUnionPayResultModel) {
                    handlePaymentStatus(payMethodCode, data.paymentResult, data.pouchBalance)
                }
            }

            override fun onPayError(message: String, payMethodCode: String) {
                // Errors are shown as a failed payment, through the same once-per-flow-record
                // check as other results.
                dispatchPayResult(payMethodCode, "支付失败")
            }

            override fun onRequestFinished(success: Boolean) {
                // no-op
            }
        })
    }

    // "2" means paid, "3" means failed
    private fun handlePaymentStatus(payMethodCode: String, paymentResult: String?, pouchBalance: String?) {
        // Any value other than "2" or "3" shows nothing, so a later query can still report the
        // payment.
        if ("2" == paymentResult) {
            // This can finish the activity with RESULT_OK when the new balance covers the order;
            // the success toast is still dispatched afterwards.
            updateBalanceDisplay(pouchBalance)
            dispatchPayResult(payMethodCode, "支付成功")
        } else if ("3" == paymentResult) {
            dispatchPayResult(payMethodCode, "支付失败")
        }
    }

    private fun dispatchPayResult(payMethodCode: String, message: String) {
        if (PayHelper.isWeChatPay(payMethodCode)) {
            // Results are de-duplicated by the flowRecordId of the prepay that matches the method.
            showResultOnce(weChatPrePay?.flowRecordId, message)
        } else if (PayHelper.isUnionPay(payMethodCode)) {
            showResultOnce(unionPayPrePay?.flowRecordId, message)
        }
    }

    private fun queryOrder() {
        val repository = PayRepository.getInstance()
        repository.requestPayOrderByBills(
            paymentNo, billIds, lifecycleSubject,
            object : HttpResultObserver<PayQueryOrderModel>(this, false) {
                override fun onSuccess(data: HttpResult<PayQueryOrderModel>) {
                    handleResult(data)
                }
            }
        )
    }

    private fun updateBalanceDisplay(balanceAmount: String?) {
        try {
            val orderAmount: Double
            // Without bill ids the full order amount is used; with bill ids the payable amount is
            // used.
            if (TextUtils.isEmpty(billIds)) {
                orderAmount = queryOrder?.orderAmount ?: 0.0
            } else {
                orderAmount = queryOrder?.payableAmount ?: 0.0
            }
            // BigDecimal.valueOf goes through the double's decimal string, so for example 100.0
            // minus balance "30.5" minus coupon 10.0 gives exactly 59.5 owed.
            var chargeAmount = BigDecimal.valueOf(orderAmount)
            val balance = BigDecimal.valueOf(CommonUtils.parseDoubleSafe(balanceAmount))
            chargeAmount = chargeAmount.subtract(balance)
            chargeAmount = chargeAmount.subtract(BigDecimal.valueOf(couponAmount))
            // Zero or less means the balance covers the order, e.g. balance 95 plus coupon 10 on
            // 100 gives -5, so the activity returns RESULT_OK.
            if (chargeAmount.compareTo(BigDecimal.valueOf(0.0)) <= 0) {
                setResult(RESULT_OK)
                finish()
            } else {
                // The text reads "Balance: X (this payment still needs Y yuan)", with the
                // bracketed part coloured through an HTML font tag.
                val content = String.format(
                    "余额：%s<font color=\"#E0AE01\">（本次支付还需%s元）</font>",
                    CommonUtils.formatTwoDecimalsFixed(CommonUtils.parseDoubleSafe(balanceAmount)),
                    CommonUtils.formatTwoDecimalsFixed(chargeAmount.toDouble())
                )
                tvBalanceAmount.text = HtmlTextUtils.toHtml(content, Html.FROM_HTML_MODE_LEGACY)

                etChargeAmount.clearText()
                // The charge field is refilled with the shortfall, so by default the user tops up
                // exactly what is missing.
                etChargeAmount.setText(CommonUtils.formatUpToTwoDecimals(chargeAmount.toDouble()))
            }
        } catch (ex: Exception) {
            // Any exception here is only logged, and the display keeps its previous values.
            LogUtils.logThrowable(ex)
        }
    }

    private fun updatePayMethods(model: PayQueryOrderModel?) {
        payMethodView?.setPayMethods(model)
    }

    private fun submitCharge() {
        val payMethodCode = PayManager.getPayMethodCode(payMethodView)
        // An empty code means no method is selected; the toast asks the user to choose one.
        if ("" == payMethodCode) {
            showToast("请选择支付方式")
            return
        }

        // This availability check runs before any request, and the charge is aborted if it returns
        // true.
        if (PayManager.isPayUnavailable(this, payMethodView)) {
            return
        }
        // The typed amount is parsed and re-formatted with two fixed decimals before it is sent.
        val amount = CommonUtils.formatTwoDecimalsFixed(CommonUtils.parseDoubleSafe(etChargeAmount.text.toString()))
        requestBalanceCharge(payMethodCode, amount)
    }

    private fun requestBalanceCharge(payMethodCode: String, amount: String) {
        val repository = PayRepository.getInstance()
        repository.requestBalanceCharge(
            amount, lifecycleSubject,
            object : HttpResultObserver<PayBalanceChargeResultModel>(this) {
                override fun onSuccess(data: HttpResult<PayBalanceChargeResultModel>) {
                    if (data.isOk) {
                        handleBalanceCharge(data.data, payMethodCode)
                    } else {
                        // A non-ok response shows an error for its code, and no prepay is started.
                        showErrorToast(data.code)
                    }
                }
            }
        )
    }

    private fun handleBalanceCharge(data: PayBalanceChargeResultModel?, payMethodCode: String) {
        if (data == null) {
            return
        }

        // Only the exact "WEIXIN_APP" code goes to WeChat; every other code goes to the UnionPay
        // prepay together with the method view.
        if ("WEIXIN_APP" == payMethodCode) {
            payHandler?.requestWeChatPrePay(this, data.paymentNo)
        } else {
            payHandler?.requestUnionPrePay(data.paymentNo, payMethodCode, payMethodView)
        }
    }


    /**
     * A null id never equals the stored string, so results without a flow record are toasted every
     * time rather than once.
     */
    private fun showResultOnce(flowRecordId: String?, message: String) {
        if (lastFlowRecordId != flowRecordId) {
            lastFlowRecordId = if (flowRecordId == null) "" else flowRecordId
            showToast(message)
        }
    }

    private fun queryUnionPayStatus() {
        if (!TextUtils.isEmpty(unionPayPrePay?.flowRecordId)) {
            // Set before querying so the onResume that follows the return from the payment app
            // does not start a second query for the same flow record.
            skipNextResume = true
            payHandler?.queryUnionPayResult(unionPayPrePay?.flowRecordId)
        }
    }

    override fun onResult(resultCode: String, resultInfo: String) {
        LogUtils.log(
            String.format("Pay onResult: onResult resultCode=%s, resultInfo=%s", resultCode, resultInfo)
        )
        // Only "0000" triggers a result query; other plugin codes are just logged.
        if ("0000" == resultCode) {
            queryUnionPayStatus()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val extras = data?.extras
        // A case-insensitive "success" in the pay_result extra triggers the UnionPay result query;
        // any other outcome is left to onResume.
        if (extras != null
            && !TextUtils.isEmpty(extras.getString("pay_result"))
            && "success".equals(extras.getString("pay_result"), ignoreCase = true)
        ) {
            queryUnionPayStatus()
        }
    }

    override fun onClick(v: View) {
        // Only the charge button is handled; other clicks are ignored.
        if (v.id == R.id.tv_pay_multiple_charge) {
            submitCharge()
        }
    }

    companion object {
        /**
         * The setters are private, so callers can read these extra keys to build the intent but
         * cannot change them.
         */
        var paymentNoKey: String = "PAYMENT_NO"
            private set
        var billIdsKey: String = "BILL_IDS"
            private set
        var couponAmountKey: String = "COUPON_AMOUNT"
            private set
    }
}
