/*
 * Shows the details of one balance transaction. initData reads the consumption id from the
 * launching intent, onLoadStart requests that record through PayRepository, and DetailCallback
 * passes the response back to the activity. onContentLoaded then writes the record into seven
 * TextViews. Those lateinit views must be bound in attachContentView before onContentLoaded reads
 * them, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.obterex.`fun`.funpay.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.obterex.`fun`.funbase.activity.BaseLoadActivity
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.PayHelper
import com.obterex.`fun`.funpay.model.PayBalanceConsumptionDetailModel
import com.zhuge.CommonUtils
import com.zhuge.DateFormatter
import com.zhuge.HttpResultObserver
import com.zhuge.PayRepository

class PayBalanceDetailActivity : BaseLoadActivity() {
    private lateinit var mTvBalanceTransactionType: TextView
    private lateinit var mTvBalanceTransactionAmount: TextView
    private lateinit var mTvTransactionType: TextView
    private lateinit var mTvTransactionTime: TextView
    private lateinit var mTvTransactionNumber: TextView
    private lateinit var mTvBalanceAmount: TextView
    private lateinit var mTvRemarks: TextView

    /**
     * Stays null when the intent has no CONSUMPTION_ID extra.
     */
    private var consumptionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarStyle(getColorCompat(R.color.white), true)
    }

    override fun initData() {
        super.initData()
        consumptionId = intent.getStringExtra("CONSUMPTION_ID")
    }

    override fun onLoadStart() {
        super.onLoadStart()
        // A missing id is sent as an empty string, so the request is still made.
        requestDetail(consumptionId ?: "")
    }

    override fun onTitleViewBound(tvBaseTitle: TextView) {
        super.onTitleViewBound(tvBaseTitle)
        setTitleBarVisibility(View.VISIBLE)
        tvBaseTitle.text = "明细详情"
    }

    override fun setupTitleBar() {
        super.setupTitleBar()
        setActionListener(object : BaseLoadActivity.ActionListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {

            }
        })
    }

    override fun initContentView() {

    }

    override fun getContentLayoutRes(): Int {
        return R.layout.activity_pay_balance_detail
    }

    override fun attachContentView(contentView: View) {
        mTvBalanceTransactionType = findViewById(R.id.tv_pay_balance_transaction_type)
        mTvBalanceTransactionAmount = findViewById(R.id.tv_pay_balance_transaction_amount)
        mTvTransactionType = findViewById(R.id.tv_pay_transaction_type)
        mTvTransactionTime = findViewById(R.id.tv_pay_transaction_time)
        mTvTransactionNumber = findViewById(R.id.tv_pay_transaction_number)
        mTvBalanceAmount = findViewById(R.id.tv_pay_balance_amount)
        mTvRemarks = findViewById(R.id.tv_pay_remarks)
    }

    override fun onContentLoaded(data: HttpResult<*>) {
        // data must hold a non-null PayBalanceConsumptionDetailModel, or this cast throws.
        val detailModel = data.data as PayBalanceConsumptionDetailModel
        mTvBalanceTransactionType.text = PayHelper.getPayTypeName(detailModel.voucherType)
        // changeDirection sets the sign and the label. If formatMoney yields "12.50", "subtract"
        // shows "-12.50" with 消费 and "add" shows "+12.50" with 充值. Any other value, null included,
        // shows "0" and an empty type.
        when (detailModel.changeDirection) {
            "subtract" -> {
                mTvBalanceTransactionAmount.text = String.format("%s%s", "-", CommonUtils.formatMoney(detailModel.amount))
                mTvTransactionType.text = "消费"
            }
            "add" -> {
                mTvBalanceTransactionAmount.text = String.format("%s%s", "+", CommonUtils.formatMoney(detailModel.amount))
                mTvTransactionType.text = "充值"
            }
            else -> {
                mTvBalanceTransactionAmount.text = "0"
                mTvTransactionType.text = ""
            }
        }
        mTvTransactionTime.text = DateFormatter.format(detailModel.createTime, "yyyy-MM-dd HH:mm:ss")
        mTvTransactionNumber.text = detailModel.voucherNo
        // Joins the currency label string and the formatted end balance with one space.
        mTvBalanceAmount.text = String.format("%s %s", resources.getString(R.string.str_pay_cashier_rmb_label), CommonUtils.formatMoney(detailModel.endBalance))
        mTvRemarks.text = detailModel.remark
    }

    private fun requestDetail(detailId: String) {
        PayRepository.getInstance().requestBalanceConsumptionDetail(detailId, lifecycleSubject, DetailCallback(this))
    }

    /**
     * Holds the activity so it can forward results to it. Success goes to handleResult. Failure
     * runs the base observer's handling first and then calls showError(null).
     */
    private class DetailCallback(private val activity: PayBalanceDetailActivity) : HttpResultObserver<PayBalanceConsumptionDetailModel>(activity) {

        override fun onSuccess(t: HttpResult<PayBalanceConsumptionDetailModel>) {
            activity.handleResult(t)
        }

        override fun onFailure(e: Throwable) {
            super.onFailure(e)
            activity.showError(null)
        }
    }
}
