/*
 * Shows the outcome of a payment passed in through intent extras, then closes itself. initIntent
 * stores the extras, and initViews binds the title bar and result views before calling
 * updateResultView. updateResultView picks the icon and message from the status code and shows or
 * hides the balance block. onCreate starts a three-second countdown whose ticks rewrite the
 * countdown text and whose finish closes the screen, while the title's right-side text closes it
 * early through onClick.
 */
package com.obterex.`fun`.funpay.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.obterex.`fun`.funbase.activity.BaseActivity
import com.obterex.`fun`.funbase.view.IconFontView
import com.obterex.`fun`.funpay.R
import android.os.CountDownTimer

class PayResultActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mIvPayResultBack: IconFontView
    private lateinit var mTvPayResultTitle: TextView
    private lateinit var mTvPayResultTitleRight: TextView
    private lateinit var mTitleView: View
    private lateinit var mIcoPayResult: IconFontView
    private lateinit var mTvPayResultMessage: TextView
    private lateinit var mTvPayCountDown: TextView
    private lateinit var mRlBalance: RelativeLayout
    private lateinit var mTvAmountAlreadyPay: TextView
    private lateinit var mTvBalanceAmount: TextView
    /**
     * Created and started in onCreate; its onFinish closes this activity without any user action.
     */
    private var countDownTimer: PayCountDownTimer? = null

    // PAY_RESULT        0:未支付  1:支付中  2：支付成功  3：支付失败
    private var payResult: String? = null
    /**
     * The paid amount and balance amount are displayed only when isBalancePay is true, and are
     * passed unparsed into format strings.
     */
    private var paymentAmount: String? = null
    private var balanceAmount: String? = null
    private var isBalancePay: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBar(getColor2(R.color.white), true)
        // 3000 ms in total with 1000 ms steps, so ticks show the remaining whole seconds and the
        // screen closes after about three seconds.
        countDownTimer = PayCountDownTimer(3000, 1000)
        countDownTimer?.start()
    }

    override fun initIntent() {
        payResult = intent.getStringExtra("PAY_RESULT")
        paymentAmount = intent.getStringExtra("PAYMENT_AMOUNT")
        balanceAmount = intent.getStringExtra("BALANCE_AMOUNT")
        // A missing IS_BALANCE_PAY extra defaults to false, which hides the balance block.
        isBalancePay = intent.getBooleanExtra("IS_BALANCE_PAY", false)
    }

    override fun initViews() {
        mIvPayResultBack = findViewById(R.id.ico_title_back)
        // The title bar's back icon is hidden, leaving the right-side done text and the countdown
        // to close the screen.
        mIvPayResultBack.visibility = View.INVISIBLE

        mTvPayResultTitle = findViewById(R.id.tv_title)
        mTvPayResultTitle.text = resources.getString(R.string.str_pay_result_title)

        mTvPayResultTitleRight = findViewById(R.id.tv_title_right)
        mTvPayResultTitleRight.visibility = View.VISIBLE
        mTvPayResultTitleRight.text = resources.getString(R.string.str_pay_result_done)

        mTitleView = findViewById(R.id.view_title_indicate)
        mTitleView.visibility = View.VISIBLE

        mIcoPayResult = findViewById(R.id.ico_pay_result)
        mTvPayResultMessage = findViewById(R.id.tv_pay_result_message)
        mTvPayCountDown = findViewById(R.id.tv_pay_result_count_down)
        mRlBalance = findViewById(R.id.rl_pay_result_balance)
        mTvAmountAlreadyPay = findViewById(R.id.tv_pay_amount_already_pay)
        mTvBalanceAmount = findViewById(R.id.tv_pay_result_balance_amount)

        // Must run after every view above is bound, since it writes to the lateinit fields.
        updateResultView()

    }

    private fun updateResultView() {
        var resultMessage = ""
        // Matches the status string exactly. Null or any other value matches no branch, which
        // leaves the message empty and the icon as laid out. "0" and "1" share the processing icon
        // and differ only in message.
        when (payResult) {
            "2" -> {
                mIcoPayResult.iconText = resources.getString(R.string.icon_font_combined)
                resultMessage = resources.getString(R.string.str_pay_success)
            }
            "3" -> {
                mIcoPayResult.iconText = resources.getString(R.string.icon_font_pay_failure)
                resultMessage = resources.getString(R.string.str_pay_fail)
            }
            "1" -> {
                mIcoPayResult.iconText = resources.getString(R.string.icon_font_pay_processing)
                resultMessage = resources.getString(R.string.str_pay_ing)
            }
            "0" -> {
                mIcoPayResult.iconText = resources.getString(R.string.icon_font_pay_processing)
                resultMessage = resources.getString(R.string.str_pay_no_pay)
            }
        }
        mTvPayResultMessage.text = resultMessage

        // When this is false, the block is set to GONE rather than INVISIBLE, so it also takes no
        // layout space.
        if (isBalancePay) {
            mRlBalance.visibility = View.VISIBLE
            val alreadyPayAmount =
                String.format(resources.getString(R.string.str_pay_result_already_pay_amount), paymentAmount)
            mTvAmountAlreadyPay.text = alreadyPayAmount

            val payBalance =
                String.format(resources.getString(R.string.str_pay_result_balance_pay_amount), balanceAmount)
            mTvBalanceAmount.text = payBalance
        } else {
            mRlBalance.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_result
    }

    override fun setListeners() {
        mTvPayResultTitleRight.setOnClickListener(this)
    }

    private inner class PayCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            mTvPayCountDown.setTextColor(
                getColor2(R.color.gray_949aa7)
            )
            // Integer division drops the remainder, so 2999 ms left shows 2.
            mTvPayCountDown.text = String.format(
                resources.getString(R.string.str_pay_three_seconds_finish),
                (millisUntilFinished / 1000).toString()
            )
            mTvPayCountDown.isClickable = false
        }

        override fun onFinish() {
            this@PayResultActivity.finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only the title's right-side text is registered in setListeners, so clicks from any
            // other id do nothing.
            R.id.tv_title_right -> finish()
        }
    }
}
