/*
 * Lets the user enter an amount to add to the balance and pay for it. On attach, the amount field
 * takes focus and the keyboard, and its change listener enables or disables the charge button. A
 * click formats the amount to two decimals and requests a charge through PayRepository; the
 * returned payment number opens FunUnionPayActivity with request code 1. When that screen returns
 * RESULT_OK, this one sets RESULT_OK and finishes.
 */
package com.obterex.`fun`.funpay.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.obterex.`fun`.funbase.activity.BaseLoadActivity
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.model.PayBalanceChargeResultModel
import com.obterex.`fun`.funpay.view.AmountEditText
import com.zhuge.CommonUtils
import com.zhuge.HttpResultObserver
import com.zhuge.LogUtils
import com.zhuge.PayRepository

class PayBalanceChargeActivity : BaseLoadActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarStyle(getColorCompat(R.color.white), true)
    }

    /**
     * toggleSoftInput toggles rather than only shows, so it opens the keyboard only when called
     * while the keyboard is hidden, as on first attach.
     */
    private fun focusAndShowKeyboard(et: EditText) {
        // 显示键盘
        et.requestFocus()
        val imm = et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onTitleViewBound(tvBaseTitle: TextView) {
        super.onTitleViewBound(tvBaseTitle)
        setTitleBarVisibility(View.VISIBLE)
        tvBaseTitle.text = resources.getString(R.string.str_pay_balance_charge_title)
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

    override fun getContentLayoutRes(): Int {
        return R.layout.activity_pay_balance_charge
    }

    /**
     * Set in attachContentView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var amountEditText: AmountEditText
    private lateinit var chargeButton: TextView

    override fun attachContentView(contentView: View) {
        amountEditText = this.findViewById(R.id.et_pay_balance_charge_amount)
        chargeButton = this.findViewById(R.id.tv_pay_balance_charge)
        this.focusAndShowKeyboard(amountEditText)
    }

    override fun initContentView() {
        amountEditText.setOnEditChangeListener(object : AmountEditText.OnAmountChangeListener {
            // The button simply follows the enable flag that AmountEditText reports, so the rules
            // for valid input live in that view.
            override fun onAmountChange(enable: Boolean) {
                chargeButton.isEnabled = enable
            }
        })

        chargeButton.setOnClickListener(this)
    }


    private fun createCharge(amount: String) {
        // lifecycleSubject must be non-null here; otherwise the !! throws.
        PayRepository.getInstance().requestBalanceCharge(amount, this.lifecycleSubject!!, ChargeRequestCallback(this))
    }

    /**
     * An empty field shows a toast and sends nothing. Otherwise the text goes through
     * parseDoubleSafe and formatTwoDecimalsFixed, and the formatted string is sent. Any exception
     * along the way is logged, and no request is made.
     */
    private fun submitCharge() {
        try {
            if (!TextUtils.isEmpty(amountEditText.text.toString())) {
                val amountDouble = CommonUtils.parseDoubleSafe(amountEditText.text.toString())
                val amount = CommonUtils.formatTwoDecimalsFixed(amountDouble)

                createCharge(amount)
            } else {
                this@PayBalanceChargeActivity.showToast("请输入充值金额")
            }
        } catch (e: Exception) {
            LogUtils.logError(e)
        }
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    /**
     * Unlike the balance list's callback, this one gets only the context; on success it passes the
     * result to handleResult.
     */
    inner class ChargeRequestCallback constructor(context: Context) : HttpResultObserver<PayBalanceChargeResultModel>(context) {
        override fun onSuccess(result: HttpResult<PayBalanceChargeResultModel>) {
            handleResult(result)
        }
    }

    override fun onContentLoaded(data: HttpResult<*>) {
        // The cast assumes the charge result type; its paymentNo goes to the payment screen under
        // PAYMENT_NO.
        var chargeResultModel = data.data as PayBalanceChargeResultModel
        var intent = Intent(this, FunUnionPayActivity::class.java)
        intent.putExtra("PAYMENT_NO", chargeResultModel.paymentNo)
        this@PayBalanceChargeActivity.startActivityForResult(intent, 1)
    }


    /**
     * Only a successful payment with request code 1 reports RESULT_OK to the caller and closes
     * this screen. Any other result leaves the user here with the amount still entered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_pay_balance_charge) {
            this@PayBalanceChargeActivity.submitCharge()
        }
    }

}
