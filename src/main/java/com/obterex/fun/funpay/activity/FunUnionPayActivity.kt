/*
 * Runs a payment cashier screen that loads an order, shows its price and pay methods in a sliding
 * panel, and pays it by balance, by the WEIXIN_APP method or by the union pay plugin. queryOrder
 * starts the chain; on success QueryOrderCallback fills the header, binds the pay methods, slides
 * the panel in, registers the PayManager callback and then loads coupons. Whether billIds is empty
 * decides the mode: a plain order paid with paymentNo as given, or bills whose payment is created
 * with the chosen coupons before paying. A pay click is debounced, disables the button and ends in
 * pay(). Results come back through the PayManager callback, the plugin's onResult,
 * onActivityResult and the queries in onResume; a result of "2" opens the result page, sets
 * RESULT_OK and finishes after a short delay. The integer source only picks which tracking events
 * are sent.
 */
package com.obterex.`fun`.funpay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chinaums.pppay.unify.UnifyPayListener
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.obterex.`fun`.funbase.activity.BaseActivity
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funbase.view.CustomAlertDialog
import com.obterex.`fun`.funbase.view.IconFontView
import com.obterex.`fun`.funpay.PayHelper
import com.obterex.`fun`.funpay.PayManager
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.model.PayBalancePayModel
import com.obterex.`fun`.funpay.model.PayBillPaymentModel
import com.obterex.`fun`.funpay.model.PayCouponModel
import com.obterex.`fun`.funpay.model.PayQueryOrderModel
import com.obterex.`fun`.funpay.model.PaySelectCouponModel
import com.obterex.`fun`.funpay.model.PayUnionPayPrePayResultModel
import com.obterex.`fun`.funpay.model.PayUnionPayResultModel
import com.obterex.`fun`.funpay.model.PayUseCouponResultModel
import com.obterex.`fun`.funpay.model.PayWeChatPayResultModel
import com.obterex.`fun`.funpay.model.PayWeChatPrePayModel
import com.obterex.`fun`.funpay.view.PayMethodView
import com.zhuge.HttpResultObserver
import com.zhuge.CommonUtils
import com.zhuge.JsonUtils
import com.zhuge.LogUtils
import com.zhuge.PayRepository
import com.zhuge.PrefsCache
import com.zhuge.Router
import com.zhuge.StatusBarUtils
import com.zhuge.ZhugeTracker
import java.lang.ref.WeakReference
import java.math.BigDecimal

class FunUnionPayActivity : BaseActivity(), View.OnClickListener, UnifyPayListener {
    /**
     * Read from the "SOURCE" extra; 1 sends the booking payment events and 2 sends the service
     * bill events, any other value sends neither.
     */
    private var source = 0

    private lateinit var icoClose: IconFontView
    private lateinit var payMethodView: PayMethodView
    private lateinit var llPayMethod: LinearLayout
    private lateinit var tvPay: TextView

    private lateinit var tvProductName: TextView
    private lateinit var tvProductPrice: TextView
    private lateinit var priceSpace46: View
    private lateinit var rlLargePaymentDes: RelativeLayout
    private lateinit var tvLargePaymentContent: TextView

    /**
     * Set once the panel has slid in; finishIfNotAnimated and showEnterAnimationOnce both rely on
     * it so the panel only enters once and a failed reload does not close a visible screen.
     */
    private var animationShown = false

    /**
     * Nulled in onDestroy, so a scheduleFinish after that does nothing.
     */
    private var handler: Handler? = null

    private lateinit var payUtil: PayManager

    /**
     * Text restored on the pay button whenever a request ends or fails; coupon callbacks rewrite
     * it with the amount after discount.
     */
    var payButtonText = ""

    /**
     * 订单金额
     */
    private var billAmount = 0.0

    /**
     * Time of the last accepted pay click; rejected clicks do not move it, so the 1000 ms window
     * counts from the first accepted click.
     */
    private var lastClickTime = 0L

    private var selectCoupon: PaySelectCouponModel? = null
    private var couponStr: String? = ""
    private var billIds: String? = ""
    private var paymentNo: String? = ""

    private var couponCount: Int = 0
    /**
     * Built by splitBillIds with one entry per bill id and no coupon codes; used to create the
     * bill payment when no coupon result is held.
     */
    private var billList = arrayListOf<PayUseCouponResultModel.BillBean>()
    private var couponModel: PayCouponModel? = null
    /**
     * Coupon result sent with the bill payment; null after a recalculation gives no discount,
     * which makes calculateCoupon fall back to billList.
     */
    private var useCouponResult: PayUseCouponResultModel? = null
    /**
     * Set by the union prepay callback; its flowRecordId is what onResume and onPaySuccess query.
     */
    private var prePayResult: PayUnionPayPrePayResultModel? = null
    private var weChatPrePay: PayWeChatPrePayModel? = null
    /**
     * Cleared by onPaySuccess so later resumes stop querying the union result, since the query has
     * already been started there.
     */
    private var checkPayResult = true

    private var billName: String? = ""
    private var apartmentName: String? = ""
    private var roomNo: String? = ""
    private var rentAmount: String? = ""
    private var payType: String? = ""
    private var rentPeriod: String? = ""
    private var amount: String? = ""
    private var checkInDate: String? = ""
    private var orderNumber: String? = ""
    private var createTime: String? = ""

    /**
     * Shared by both branches of trackPayEvent and by buildTrackParams; each clears it first so
     * keys from a failure event never ride along with a booking event and the reverse.
     */
    private val trackParams = HashMap<String, String>()

    /**
     * Tracked only for source 1. Unless failed, the full booking fields are sent. A failure sends
     * the failure fields with msg as the reason.
     */
    private fun trackPayEvent(event: String, failed: Boolean, msg: String) {
        if (source != 1) return
        if (!failed) {
            ZhugeTracker.trackWithMap(this@FunUnionPayActivity, event, buildTrackParams())
        } else {
            trackParams.clear()
            trackParams["公寓名称"] = apartmentName ?: ""
            trackParams["房间号"] = roomNo ?: ""
            trackParams["支付金额"] = amount ?: ""
            trackParams["失败原因"] = msg

            ZhugeTracker.trackWithMap(this@FunUnionPayActivity, event, trackParams)
        }
    }

    /**
     * Fills the shared map with the booking fields; null fields become empty strings and the user
     * id is read from PrefsCache under "user_id".
     */
    private fun buildTrackParams(): HashMap<String, String> {
        trackParams.clear()
        trackParams["公寓名称"] = apartmentName ?: ""
        trackParams["房间号"] = roomNo ?: ""
        trackParams["租金"] = rentAmount ?: ""
        trackParams["押付方式"] = payType ?: ""
        trackParams["租期"] = rentPeriod ?: ""
        trackParams["定金金额"] = amount ?: ""
        trackParams["入住日期"] = checkInDate ?: ""
        trackParams["预定人User id"] = PrefsCache.getInstance().getString("user_id")
        trackParams["预定单号"] = orderNumber ?: ""
        trackParams["下单时间"] = createTime ?: ""

        return trackParams
    }

    /**
     * Sends the service bill fields only for source 2, in a new map each time; the pay method
     * field is always an empty string.
     */
    private fun trackServiceEvent(event: String) {
        if (source != 2) return
        val map = HashMap<String, String>()
        map["账单名称"] = billName ?: ""
        map["公寓名称"] = apartmentName ?: ""
        map["房间号"] = roomNo ?: ""
        map["租期"] = rentPeriod ?: ""
        map["总额"] = amount ?: ""
        map["支付方式"] = ""

        ZhugeTracker.trackWithMap(this@FunUnionPayActivity, event, map)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.applyTransparentStatusBar(this)
        StatusBarUtils.setLightMode(this)

        // PayManager is built before the order query so registerPayCallback can attach to it once
        // the order arrives.
        payUtil = PayManager(this, lifecycleSubject)
        // Registers this activity on the plugin instance so its onResult receives plugin results.
        UnifyPayPlugin.getInstance(this).setListener(this)
        queryOrder()

        if (source == 2) {
            ZhugeTracker.trackSingleProperty(
                this@FunUnionPayActivity,
                "服务-账单-进入支付页面",
                "",
                ""
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_union_pay
    }

    /**
     * Copies every extra into fields; a missing string extra leaves the field null, and the
     * tracking methods turn null into an empty string.
     */
    override fun initIntent() {
        if (intent != null) {
            paymentNo = intent.getStringExtra("PAYMENT_NO")
            billIds = intent.getStringExtra("BILL_IDS")
            source = intent.getIntExtra("SOURCE", 0)
            billName = intent.getStringExtra("BILL_NAME")
            apartmentName = intent.getStringExtra("APARTMENT_NAME")
            roomNo = intent.getStringExtra("ROOM_NO")
            rentAmount = intent.getStringExtra("RENT_AMOUNT")
            payType = intent.getStringExtra("PAY_TYPE")
            rentPeriod = intent.getStringExtra("RENT_PERIOD")
            amount = intent.getStringExtra("AMOUNT")
            checkInDate = intent.getStringExtra("CHECK_IN_DATE")
            orderNumber = intent.getStringExtra("ORDER_NUMBER")
            createTime = intent.getStringExtra("CREATE_TIME")
        } else {
            // With no intent there is no order to load, so the screen closes.
            finish()
        }
    }

    override fun initViews() {
        icoClose = findViewById(R.id.ico_pay_union_cashier_close)
        payMethodView = findViewById(R.id.pay_method)
        llPayMethod = findViewById(R.id.ll_pay_method)
        tvPay = findViewById(R.id.tv_pay_confirm_to_pay)

        // The price header is inflated separately and added to payMethodView as its header, so the
        // price, large payment row and spacer live inside that view.
        val headView = View.inflate(this, R.layout.layout_pay_item_union_pay_type_head, null)
        tvProductName = headView.findViewById(R.id.tv_pay_union_product_des)
        tvProductPrice = headView.findViewById(R.id.tv_pay_union_price)

        priceSpace46 = headView.findViewById(R.id.space_cashier_price_46)
        rlLargePaymentDes = headView.findViewById(R.id.rl_pay_large_payment_des)
        tvLargePaymentContent = headView.findViewById(R.id.tv_pay_large_payment_content)

        payMethodView.addHeaderView(headView)

        initHandler()
    }

    override fun setListeners() {
        icoClose.setOnClickListener(this)
        tvPay.setOnClickListener(this)
        rlLargePaymentDes.setOnClickListener(this)
    }

    /**
     * Each time the screen returns to the front, the result of a payment begun in another app is
     * queried: always for WEIXIN_APP, otherwise only while checkPayResult is true and a
     * flowRecordId exists.
     */
    override fun onResume() {
        super.onResume()
        if ("WEIXIN_APP" == PayManager.getPayMethodCode(payMethodView)) {
            payUtil.queryWeChatPayResult(weChatPrePay)
        } else if (checkPayResult && prePayResult != null && !TextUtils.isEmpty(prePayResult!!.flowRecordId)) {
            payUtil.queryUnionPayResult(prePayResult?.flowRecordId)
        }
    }

    private fun initHandler() {
        handler = WeakRefHandler(this@FunUnionPayActivity, Looper.getMainLooper())
    }

    /**
     * Finishes 150 ms later through the handler instead of at once; onDestroy removes the pending
     * message, so it cannot fire after destroy.
     */
    private fun scheduleFinish() {
        handler?.sendEmptyMessageDelayed(1, 150)
    }

    // Finishes the activity on message 1 while holding it only weakly
    private class WeakRefHandler(payActivity: FunUnionPayActivity, looper: Looper) :
        Handler(looper) {
        private val activityRef = WeakReference(payActivity)

        /**
         * Called from onDestroy so a queued message finds no activity and does nothing.
         */
        fun clearRef() {
            activityRef.clear()
        }

        override fun handleMessage(msg: Message) {
            if (activityRef.get() != null) {
                val activity = activityRef.get()
                when (msg.what) {
                    1 -> {
                        activity!!.finish()
                    }
                }
            }
        }
    }

    private fun queryOrder() {
        val payRepo = PayRepository.getInstance()
        // The response goes to QueryOrderCallback, which drives the rest of the setup; it is also
        // called again after a balance charge returns.
        payRepo.requestPayOrderByBills(paymentNo, billIds, lifecycleSubject, QueryOrderCallback(this))
    }

    /**
     * Coupons only apply to bills, so with no bill ids no coupon request is made and the coupon
     * row stays as payMethodView sets it.
     */
    private fun fetchBillDetail() {
        if (TextUtils.isEmpty(billIds)) {
            return
        }
        PayRepository.getInstance()
            .requestCouponList(billIds, lifecycleSubject, CouponListCallback(this))
    }

    /**
     * Splits the comma list into one BillBean per id with no coupon codes. Example: "12,34" gives
     * two beans, "12" and "34", each with an empty list.
     */
    private fun splitBillIds() {
        val list: Array<String> = TextUtils.split(billIds, ",")
        billList.clear()
        for (s in list) {
            val bean = PayUseCouponResultModel.BillBean(s, arrayListOf())
            billList.add(bean)

        }
    }

    /**
     * Keeps the JSON from the coupon page, parses it and asks the server to recalculate;
     * CouponCalcCallback then updates the discount and button text.
     */
    private fun loadSelectCoupon(str: String) {
        couponStr = str
        selectCoupon = JsonUtils.fromJson(str, PaySelectCouponModel::class.java)
        PayRepository.getInstance()
            .requestCalculateWithCoupon(selectCoupon, lifecycleSubject, CouponCalcCallback(this))
    }

    /**
     * Creates the bill payment with the held coupon result, or with a fresh request holding only
     * billList when none is held; CreateBillCallback then stores the new paymentNo and pays.
     */
    private fun calculateCoupon(couponModel: PayUseCouponResultModel?) {
        var couponRequest = couponModel
        if (couponRequest == null) {
            couponRequest = PayUseCouponResultModel()
            couponRequest.billList = billList
        }
        PayRepository.getInstance()
            .requestCreateBillPayment(couponRequest, lifecycleSubject, CreateBillCallback(this))
    }

    private fun submitPay() {
        // Debounce: a click within 1000 ms of the last accepted one is ignored. Example: accepted
        // at 5000, a click at 5800 is dropped, one at 6200 passes since 1200 > 1000.
        if (lastClickTime != 0L && System.currentTimeMillis() - lastClickTime <= 1000L) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        // The button stays disabled until onRequestFinished, a failure path, pay() finding no
        // usable method, or the balance dialog turns it back on.
        setPayButtonState(false, "正在支付...")
        // A plain order already has a paymentNo and pays at once; bills need a payment created
        // first.
        if (TextUtils.isEmpty(billIds)) {
            pay()
        } else {
            calculateCoupon(useCouponResult)
        }
    }

    private fun setPayButtonState(enabled: Boolean, text: String?) {
        tvPay.isEnabled = enabled
        tvPay.text = text
    }

    /**
     * Sets billAmount, which the coupon callbacks subtract from later, so it must run before
     * fetchBillDetail. Plain orders show the formatted order amount and the description; bills
     * show the payable amount in the button and hide the description.
     */
    private fun bindOrderInfo(data: PayQueryOrderModel) {
        try {
            if (TextUtils.isEmpty(billIds)) {
                this.billAmount = data.orderAmount
                tvProductName.visibility = View.VISIBLE
                tvProductName.text = data.commodityDesc
                tvProductPrice.text = CommonUtils.formatDecimalAuto(data.orderAmount)
                payButtonText = "支付"
                tvPay.text = payButtonText
            } else {
                this.billAmount = data.payableAmount
                tvProductName.visibility = View.GONE
                tvProductName.text = ""
                tvProductPrice.text = "${data.payableAmount}"
                payButtonText = "支付%s".format("${data.payableAmount}")
                tvPay.text = payButtonText
            }

            // The large payment tip shows only when the flag is on, the amount is above the limit
            // and the balance cannot cover it. Example: flag on, amount 6000, limit 5000, balance
            // "1000" gives 1000 < 6000, so the tip row shows and the spacer hides.
            if (data.showBigAmount && billAmount > data.bigAmount
                && CommonUtils.parseDoubleSafe(data.pouchBalance) < billAmount
            ) {
                priceSpace46.visibility = View.GONE
                rlLargePaymentDes.visibility = View.VISIBLE
                tvLargePaymentContent.visibility = View.VISIBLE
                tvLargePaymentContent.text = data.bigAmountTips
            } else {
                priceSpace46.visibility = View.VISIBLE
                rlLargePaymentDes.visibility = View.GONE
                tvLargePaymentContent.visibility = View.GONE
            }
        } catch (e: Exception) {
            LogUtils.error(e)
        }
    }

    /**
     * Registers the pay method listener and then hands the order to payMethodView, which builds
     * the list of methods.
     */
    private fun bindPayMethods(data: PayQueryOrderModel) {
        payMethodView.setOnPayTypeListener(object : PayMethodView.PayTypeListener {
            override fun onPayTypeChanged(enabled: Boolean) {
                tvPay.isEnabled = enabled
            }

            // Opens the balance charge screen with request code 3 and the current discount, 0.0
            // when no coupon result is held; onActivityResult reloads coupons and the order when
            // it returns OK.
            override fun onBalanceChargeClick() {
                val mIntent = Intent(
                    this@FunUnionPayActivity,
                    PayMultipleBalanceChargeActivity::class.java
                )
                mIntent.putExtra(PayMultipleBalanceChargeActivity.paymentNoKey, paymentNo)
                mIntent.putExtra(PayMultipleBalanceChargeActivity.billIdsKey, billIds)
                mIntent.putExtra(
                    PayMultipleBalanceChargeActivity.couponAmountKey,
                    useCouponResult?.disCountAmount ?: 0.0
                )
                startActivityForResult(
                    mIntent,
                    3
                )
            }

            override fun onCouponClick() {
                trackPayEvent("选房-预定账单-支付弹窗-点击更多优惠券", false, "")
                val builder = StringBuilder()
                // Coupon codes are joined with a trailing comma. Example: bills with [A, B] and
                // [C] give "A,B,C,". A bill with no codes is skipped.
                val size = couponModel?.calculateBillCouponResult?.billList?.size ?: 0
                for (i in 0 until size) {
                    val size1 = couponModel?.calculateBillCouponResult?.billList?.get(i)?.couponCodeList?.size ?: 0
                    if (size1 == 0) {
                        continue
                    }
                    for (j in 0 until size1) {
                        val code = couponModel?.calculateBillCouponResult?.billList?.get(i)?.couponCodeList?.get(j)
                        builder.append(code).append(",")
                    }
                }
                // With no codes the couponList parameter is left out; otherwise the joined codes,
                // trailing comma included, are appended after the bill ids. The page returns its
                // choice under request code 4.
                var couponLink = if (TextUtils.isEmpty(builder)) "" else "&couponList=$builder"
                Router.openWebForResult(
                    this@FunUnionPayActivity, CommonUtils.getUserBaseUrl() + "page/pay-select-coupon?billId=$billIds$couponLink",
                    "选择优惠券",
                    true,
                    true,
                    4
                )
            }
        })
        // Asks payMethodView to show a total only in bill mode, and must be set before
        // setPayMethods reads the model.
        data.showTotalAmount = !TextUtils.isEmpty(billIds)
        payMethodView.setPayMethods(data)
    }

    /**
     * Called on every successful order query, so each call replaces the callback on the same
     * PayManager.
     */
    private fun registerPayCallback() {
        payUtil.setPayCallback(object : PayManager.PayCallback {
            // Keeps only the prepay data whose type matches the channel, so onResume can later
            // query the right result.
            override fun <T> onPrePaySuccess(data: T, payMethodCode: String) {
                if (PayHelper.isWeChatPay(payMethodCode) && data is PayWeChatPrePayModel) {
                    weChatPrePay = data
                } else if (PayHelper.isUnionPay(payMethodCode) && data is PayUnionPayPrePayResultModel) {
                    prePayResult = data
                }
            }

            override fun <T> onPaySuccess(data: T, payMethodCode: String) {
                if (PayHelper.isWeChatPay(payMethodCode) && data is PayWeChatPayResultModel) {
                    handleWeChatResult(
                        data.paymentResult,
                        data.businessChannelSource
                    )
                } else if (PayHelper.isUnionPay(payMethodCode) && data is PayUnionPayResultModel) {
                    handlePayResult(
                        data.businessChannelSource,
                        data.paymentResult,
                        data.amount,
                        data.pouchBalance,
                        false
                    )
                }
            }

            // Shows the message and records a failure event with it as the reason, which is only
            // sent for source 1.
            override fun onPayError(msg: String, payMethodCode: String) {
                showToast(msg)
                trackPayEvent("选房-预定账单-支付失败", true, msg)
            }

            // Restores the button with the current payButtonText, enabled or not as PayManager
            // reports.
            override fun onRequestFinished(enabled: Boolean) {
                setPayButtonState(enabled, payButtonText)
            }
        })
    }

    private fun showEnterAnimationOnce() {
        if (!animationShown) {
            animationShown = true
            runEnterAnimation()
        }
    }

    /**
     * Slides the panel up from one panel height below its place to its place over 300 ms; it is
     * made visible before starting so the motion can be seen.
     */
    private fun runEnterAnimation() {
        val animationSet = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        animationSet.duration = 300

        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                llPayMethod.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        llPayMethod.visibility = View.VISIBLE
        llPayMethod.startAnimation(animationSet)
    }

    /**
     * Slides the panel down by its own height over 300 ms, then hides it and finishes, so the
     * leave path closes only once the motion ends.
     */
    private fun runExitAnimation() {
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f
        )
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(translateAnimation)
        animationSet.duration = 300

        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                llPayMethod.visibility = View.GONE
                finish()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        llPayMethod.startAnimation(animationSet)
    }

    /**
     * Closes only while the panel has never shown, so a failed first load ends the screen but a
     * failed reload after a balance charge leaves it open.
     */
    private fun finishIfNotAnimated() {
        if (!animationShown) {
            finish()
        }
    }

    /**
     * Only a result of "2" goes on to the result page; any other value does nothing here.
     */
    private fun handlePayResult(
        source: String?,
        result: String?,
        orderAmount: Double,
        pouchBalance: String?,
        isBalancePay: Boolean
    ) {
        if ("2" == result) {
            openPayResultPage(source, result, orderAmount, pouchBalance, isBalancePay)
        }
    }

    /**
     * A "funwork" source, in any case, skips the result page but still sets RESULT_OK and
     * finishes. "funlive" and "live_mg" also get the balance flag and amounts formatted to at most
     * two decimals, with the balance string parsed through parseDoubleSafe.
     */
    private fun openPayResultPage(
        source: String?,
        result: String?,
        orderAmount: Double,
        pouchBalance: String?,
        isBalancePay: Boolean
    ) {
        if (!"funwork".equals(source, true)) {
            val mIntent = Intent(this@FunUnionPayActivity, PayResultActivity::class.java)
            mIntent.putExtra("PAY_RESULT", result)
            if ("funlive".equals(source, true) || "live_mg".equals(
                    source,
                    true
                )
            ) {
                mIntent.putExtra(
                    "IS_BALANCE_PAY",
                    isBalancePay
                )
                mIntent.putExtra(
                    "PAYMENT_AMOUNT",
                    CommonUtils.formatUpToTwoDecimals(orderAmount)
                )
                val balance = CommonUtils.parseDoubleSafe(pouchBalance)
                mIntent.putExtra(
                    "BALANCE_AMOUNT",
                    CommonUtils.formatUpToTwoDecimals(balance)
                )
            }
            startActivity(mIntent)
        }
        setResult(Activity.RESULT_OK)
        scheduleFinish()
    }

    /**
     * Pays the current paymentNo from the balance; it is reached only through the confirm dialog.
     */
    private fun payWithBalance() {
        val payRepo = PayRepository.getInstance()
        payRepo.requestBalancePay(paymentNo, lifecycleSubject, BalancePayCallback(this))
    }

    private inner class QueryOrderCallback(activity: FunUnionPayActivity) :
        HttpResultObserver<PayQueryOrderModel>(activity) {
        override fun onSuccess(data: HttpResult<PayQueryOrderModel>) {
            if (data.isOk) {
                // Order matters: bindOrderInfo sets billAmount, which the coupon load started last
                // by fetchBillDetail uses in its amount.
                bindOrderInfo(data.data)
                bindPayMethods(data.data)
                showEnterAnimationOnce()
                registerPayCallback()
                fetchBillDetail()
            } else {
                // Closes first if the panel never showed, then shows the error code.
                finishIfNotAnimated()
                showApiError(data.code)
            }
        }

        override fun onError(throwable: Throwable) {
            super.onError(throwable)
            finishIfNotAnimated()
        }
    }

    private inner class CouponListCallback(activity: FunUnionPayActivity) :
        HttpResultObserver<PayCouponModel>(
            activity,
            false
        ) {
        override fun onSuccess(data: HttpResult<PayCouponModel>) {
            if (data.isOk) {
                couponModel = data.data
                // Takes the server's own coupon choice as the one to pay with, so paying without
                // opening the coupon page still applies it.
                useCouponResult = couponModel?.calculateBillCouponResult
                couponCount = data.data.allCouponInstanceDto?.usableTotal ?: 0
                splitBillIds()
                if (couponCount > 0) {
                    // Discount is 0.0 when no calculated result came back; the count text is shown
                    // only when there is no discount.
                    val discountAmount =
                        if (couponModel != null && couponModel!!.calculateBillCouponResult != null) couponModel!!.calculateBillCouponResult!!.disCountAmount else 0.0
                    val couponDes =
                        if (discountAmount <= 0.0) getString(R.string.str_pay_usable_coupon_number_text).format(
                            couponCount
                        ) else ""

                    // BigDecimal avoids double rounding in the shown amount. Example: billAmount
                    // 100.0 and discount 15.5 give 84.5, so the button reads the pay label
                    // followed by 84.5.
                    val finalPayAmount =
                        BigDecimal.valueOf(billAmount).subtract(BigDecimal.valueOf(discountAmount))

                    payButtonText = "支付" + finalPayAmount
                    tvPay.text = payButtonText
                    payMethodView.setCoupon(discountAmount, couponDes)
                } else {
                    payMethodView.setCoupon(0.0, getString(R.string.str_pay_no_usable_coupon))
                }
            }
        }
    }

    private inner class CouponCalcCallback(activity: FunUnionPayActivity) :
        HttpResultObserver<PayUseCouponResultModel>(
            activity,
            false
        ) {
        override fun onSuccess(data: HttpResult<PayUseCouponResultModel>) {
            if (data.isOk) {
                val discountAmount = data.data.disCountAmount
                // A zero or negative discount drops the coupon result, so calculateCoupon later
                // falls back to the plain bill list, and the row shows the usable count again.
                if (discountAmount <= 0.0) {
                    payMethodView.setCoupon(
                        0.0,
                        getString(R.string.str_pay_usable_coupon_number_text).format(couponCount)
                    )
                    useCouponResult = null
                } else {
                    useCouponResult = data.data
                    payMethodView.setCoupon(data.data.disCountAmount)
                }

                if (TextUtils.isEmpty(billIds)) {
                    payButtonText = "支付"
                    tvPay.text = payButtonText
                } else {
                    // A negative discount counts as zero. Example: billAmount 100.0 and discount
                    // -3.0 give 100.0 minus 0, which is 100.0; a discount of 20.0 gives 80.0.
                    val discountDecimal = if (BigDecimal.valueOf(data.data.disCountAmount).compareTo(
                            BigDecimal.valueOf(0L)
                        ) > 0
                    ) {
                        BigDecimal.valueOf(data.data.disCountAmount)
                    } else {
                        BigDecimal.valueOf(0L)
                    }
                    val finalPayAmount =
                        BigDecimal.valueOf(billAmount).subtract(discountDecimal)

                    payButtonText = "支付%s".format(finalPayAmount)
                    tvPay.text = payButtonText
                }
            }
        }
    }

    private inner class CreateBillCallback(activity: FunUnionPayActivity) :
        HttpResultObserver<PayBillPaymentModel>(activity) {
        override fun onSuccess(data: HttpResult<PayBillPaymentModel>) {
            if (data.isOk) {
                // Replaces paymentNo with the one just created, which pay() then sends to
                // whichever channel is chosen.
                paymentNo = data.data.paymentNo
                LogUtils.debug("--createBill:%s", paymentNo)
                pay()
            } else {
                tvPay.isEnabled = true
                setPayButtonState(true, payButtonText)
                showToast(data.message)
            }
        }

        /**
         * A failed request turns the button back on with its last text so the user can try again.
         */
        override fun onFailure(throwable: Throwable) {
            super.onFailure(throwable)
            setPayButtonState(true, payButtonText)
        }
    }

    private inner class BalancePayCallback(activity: FunUnionPayActivity) :
        HttpResultObserver<PayBalancePayModel>(activity) {
        override fun onSuccess(data: HttpResult<PayBalancePayModel>) {
            if (data.isOk) {
                if (data.data != null) {
                    // Positional destructuring takes the model's first four components in declared
                    // order, so reordering its properties would change which value lands in which
                    // name.
                    val (payResult, channelSource, payAmount, balance) = data.data
                    handlePayResult(channelSource, payResult, payAmount, balance, true)
                }
            } else {
                showApiError(data.code)
            }
        }
    }

    /**
     * Reads the chosen method from payMethodView; an empty code, or a method that PayManager finds
     * unavailable, just turns the button back on.
     */
    private fun pay() {
        var payMethodCode = PayManager.getPayMethodCode(payMethodView)

        if ("" != payMethodCode && !PayManager.isPayUnavailable(
                this@FunUnionPayActivity,
                payMethodView
            )
        ) {
            when (payMethodCode) {
                "balance_pay" -> {
                    // Balance pay waits for the confirm dialog; the other two branches start a
                    // prepay whose data arrives through onPrePaySuccess.
                    showBalanceConfirmDialog()
                }

                "WEIXIN_APP" -> {
                    payUtil.requestWeChatPrePay(this@FunUnionPayActivity, paymentNo)
                }

                else -> {
                    payUtil.requestUnionPrePay(paymentNo, payMethodCode, payMethodView)
                }
            }
        } else {
            setPayButtonState(true, payButtonText)
        }
    }

    /**
     * Same rule as the union path: only "2" acts, "funwork" skips the result page, and RESULT_OK
     * plus the delayed finish follow either way.
     */
    private fun handleWeChatResult(result: String?, businessChannelSource: String?) {
        if ("2" == result) {
            if (!"funwork".equals(businessChannelSource, true)) {
                val mIntent = Intent(this@FunUnionPayActivity, PayResultActivity::class.java)
                mIntent.putExtra("PAY_RESULT", result)
                startActivity(mIntent)
            }
            setResult(Activity.RESULT_OK)
            scheduleFinish()
        }
    }

    /**
     * Needs a flowRecordId from the union prepay; it turns off the onResume query and starts the
     * result query once, whose answer arrives in onPaySuccess of the callback.
     */
    private fun onPaySuccess() {
        if (prePayResult == null || TextUtils.isEmpty(prePayResult!!.flowRecordId)) return
        checkPayResult = false
        payUtil.queryUnionPayResult(prePayResult?.flowRecordId)
    }

    override fun onResult(resultCode: String, resultInfo: String) {
        LogUtils.error("Pay onResult: onResult resultCode=$resultCode, resultInfo=$resultInfo")
        // Only the code "0000" leads to a result query; any other code is logged and ignored.
        if ("0000" == resultCode) {
            onPaySuccess()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bundle = data?.extras
        val result = bundle?.getString("pay_result") ?: ""
        val couponStr = bundle?.getString("COUPON_STR") ?: ""

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 4 is the coupon web page opened in onCouponClick; its
                // "COUPON_STR" is sent for recalculation, and an empty string is passed on as is.
                4 -> {
                    loadSelectCoupon(couponStr)
                }

                // Code 3 is the balance charge screen; coupons and the order are loaded again
                // because the balance and payable amounts may have changed.
                3 -> {
                    fetchBillDetail()
                    queryOrder()
                }
            }
        }

        // A "pay_result" of "success", in any case, starts the union result query whatever the
        // request or result code was.
        if (bundle != null) {
            if (!TextUtils.isEmpty(result)) {
                if ("success".equals(result, true)) {
                    onPaySuccess()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the weak reference and removes queued messages so a pending scheduleFinish cannot
        // run on a destroyed activity.
        if (handler is WeakRefHandler) {
            (handler as WeakRefHandler).clearRef()
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    /**
     * Every close path, including the delayed and animated ones, ends here, so all of them get the
     * fade transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Back never closes the screen directly; it goes through the leave dialog.
     */
    override fun onBackPressed() {
        showLeaveDialog()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ico_pay_union_cashier_close -> {
                showLeaveDialog()
                if (source == 1) {
                    trackPayEvent("选房-预定账单-支付弹窗-点击关闭", false, "")
                }
            }

            R.id.tv_pay_confirm_to_pay -> {
                submitPay()
                if (source == 1) {
                    trackPayEvent("选房-预定账单-支付弹窗-点击支付", false, "")
                } else if (source == 2) {
                    trackServiceEvent("服务-账单-点击支付")
                }
            }

            // Opens the large amount guide page, shown only when bindOrderInfo made this row
            // visible.
            R.id.rl_pay_large_payment_des -> {
                Router.openWeb(
                    CommonUtils.getPayBaseUrl() + "page/large-amount-pay-guide",
                    "",
                    false,
                    true
                )
            }
        }
    }

    /**
     * Confirming dismisses the dialog and starts the balance payment; cancelling only dismisses
     * it.
     */
    inner class BalanceConfirmDialogListener(private val dialog: CustomAlertDialog.Builder) :
        CustomAlertDialog.Builder.ButtonClickListener {
        override fun onPositiveClick() {
            dialog.dismiss()
            payWithBalance()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }
    }

    private fun showBalanceConfirmDialog() {
        // Turns the button back on first, since submitPay disabled it and nothing is in flight
        // until the user confirms.
        setPayButtonState(true, payButtonText)
        val dialog = CustomAlertDialog.Builder(this)
        dialog.build().setContent(resources.getString(R.string.str_pay_balance_pay_confirm_content))
            .setNegativeText(resources.getString(R.string.str_pay_balance_pay_confirm_cancel))
            .setPositiveText(resources.getString(R.string.str_pay_balance_pay_confirm))
            .setPositiveTextColor(getColor2(R.color.yellow_e0ae01))
            .setCancelable(false)
            .setButtonClickListener(BalanceConfirmDialogListener(dialog))
        dialog.show()
    }

    private fun showLeaveDialog() {
        val dialog = CustomAlertDialog.Builder(this)
        dialog.build().setContent(resources.getString(R.string.str_pay_cashier_content))
            .setNegativeText(resources.getString(R.string.str_pay_cashier_leave))
            .setPositiveText(resources.getString(R.string.str_pay_cashier_continue))
            .setPositiveTextColor(getColor2(R.color.yellow_e0ae01))
            .setCancelable(false)
            .setButtonClickListener(LeaveDialogListener(dialog))
        dialog.show()
    }

    inner class LeaveDialogListener(private val dialog: CustomAlertDialog.Builder) :
        CustomAlertDialog.Builder.ButtonClickListener {
        /**
         * Continuing only closes the dialog and records the choice; the screen stays as it was.
         */
        override fun onPositiveClick() {
            dialog.dismiss()
            if (source == 1) {
                trackPayEvent("选房-预定账单-支付关闭弹窗-点击继续支付", false, "")
            } else if (source == 2) {
                trackServiceEvent("服务-账单-退出支付-继续支付")
            }
        }

        /**
         * The stored "where_are_you_from_to_order" value picks the exit: empty slides the panel
         * out and finishes, the three listed values open the order screen with the all work tag,
         * and any other value runs neither branch, so only the tracking below happens.
         */
        override fun onNegativeClick() {
            val where = PrefsCache.getInstance()
                .getStringOrDefault("where_are_you_from_to_order", "")
            if ("" == where) {
                dialog.dismiss()
                runExitAnimation()
            } else if ("from_work_home_to_order" == where || "from_home_to_order" == where || "from_meeting_list_to_order" == where) {
                val bundle = Bundle()
                bundle.putString(
                    "crm_mine_to_order_display_tag_where_want_go",
                    "crm_mine_to_order_display_tag_to_all_work"
                )
                Router.openOrder(bundle)
            }

            if (source == 1) {
                trackPayEvent("选房-预定账单-支付关闭弹窗-点击确认离开", false, "")
            } else if (source == 2) {
                trackServiceEvent("服务-账单-退出支付-确认离开")
            }
        }
    }

}
