/*
 * Sends the app's payment requests (WeChat and UnionPay pre-pay and result queries, balance
 * records, top-up and balance payment, bill lookups, coupon trials and bill-payment creation)
 * through one PayApi proxy held by a single shared instance. Map-based requests put their
 * arguments into a string map, derive a JSON body and a signature string from it and pass both to
 * the matching PayApi call. Bill and coupon requests instead pass a param model object, with no
 * signature built here. Every method hands the resulting observable, the caller's lifecycle
 * subject and its observer to HttpManager and returns nothing, so results arrive only through the
 * observer. The PayUseCouponResultModel that a coupon calculation delivers is the type that
 * bill-payment creation takes as input.
 */
package com.zhuge

import android.text.TextUtils

import com.obterex.`fun`.funbase.ActivityLifeCycleEvent
import com.obterex.`fun`.funbase.http.HttpManager
import com.obterex.`fun`.funpay.model.PayBalanceChargeResultModel
import com.obterex.`fun`.funpay.model.PayBalanceConsumptionDetailModel
import com.obterex.`fun`.funpay.model.PayBalanceModel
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
import com.obterex.`fun`.funpay.param.PayCalculateWithCouponParamModel
import com.obterex.`fun`.funpay.param.PayChannelParamModel
import com.obterex.`fun`.funpay.param.PayCreateBillPaymentParamModel

import io.reactivex.subjects.PublishSubject

import java.util.HashMap

/**
 * The constructor is private, so the only instance is the one SingletonHolder creates, reached
 * through getInstance.
 */
class PayRepository private constructor() {

    /**
     * Created once when the instance is built, so HttpManager must be able to create services
     * before the first getInstance call. Every request shares this proxy.
     */
    private val payApi: PayApi = HttpManager.getInstance().create(PayApi::class.java)

    companion object {
        fun getInstance(): PayRepository {
            return SingletonHolder.instance
        }
    }

    // 生成银联预支付
    fun requestUnionPayPrePay(
        paymentNo: String?,
        payChannelCode: String,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayUnionPayPrePayResultModel>
    ) {
        // The map holds only strings. Each map-based method below follows this same shape.
        val params: MutableMap<String, String> = HashMap()
        // A null paymentNo becomes an empty string, so the map never holds null and the request is
        // still signed and sent.
        params["paymentNo"] = paymentNo ?: ""
        params["payChannelCode"] = payChannelCode
        // The body and the signature are both derived from the same map, so any new entry has to
        // be added before these two calls or the two will disagree.
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.createUnionPayOrder(jsonObject, signStr)
        // Returns at once. The response or error reaches the caller only through subscriber,
        // passed along with lifecycleSubject.
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 查询银联支付结果
    fun requestUnionPayResult(
        flowRecordId: String?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayUnionPayResultModel>
    ) {
        val params: MutableMap<String, String> = HashMap()
        // Uses the same null-to-empty fallback as paymentNo in the pre-pay request.
        params["flowRecordId"] = flowRecordId ?: ""
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.queryUnionPayResult(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 获取支付订单
    private fun requestPayOrder(
        paymentNo: String?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayQueryOrderModel>
    ) {
        // This method is reached only through requestPayOrderByBills, when no bill ids are given.
        val params: MutableMap<String, String> = HashMap()
        params["paymentNo"] = paymentNo ?: ""
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.getOrderPayment(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 生成微信预支付
    fun requestWeChatPrePay(
        paymentNo: String?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayWeChatPrePayModel>
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["paymentNo"] = paymentNo ?: ""
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.createWeChatOrder(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 查询微信支付结果
    fun requestWeChatPayResult(
        flowRecordId: String,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayWeChatPayResultModel>
    ) {
        val params: MutableMap<String, String> = HashMap()
        // flowRecordId is non-null here, so unlike the UnionPay result query there is no
        // empty-string fallback.
        params["flowRecordId"] = flowRecordId
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.queryWeChatPayResult(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 查询余额流水
    fun requestBalanceRecords(
        inComeOrExpenditure: String,
        pageNumber: Int,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayBalanceModel>
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["changeDirection"] = inComeOrExpenditure
        params["pageNumber"] = pageNumber.toString()
        // Page size is fixed at 20, and pageNumber is sent as its decimal string: pageNumber 3
        // sends "3" with "20". changeDirection carries inComeOrExpenditure unchanged.
        params["pageSize"] = "20"
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.queryBalanceAndVoucher(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 查询余额交易详情
    fun requestBalanceConsumptionDetail(
        consumptionId: String,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayBalanceConsumptionDetailModel>
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["id"] = consumptionId
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.queryBalanceDetail(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 充值余额
    fun requestBalanceCharge(
        purseBalance: String,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayBalanceChargeResultModel>
    ) {
        val params: MutableMap<String, String> = HashMap()
        // The amount is sent exactly as the given string, with no parsing or formatting here.
        params["purseBalance"] = purseBalance
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.rechargePurseBalance(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 余额支付
    fun requestBalancePay(
        paymentNo: String?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayBalancePayModel>
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["paymentNo"] = paymentNo ?: ""
        val jsonObject = SignUtils.generateRequestJson(params)
        val signStr = SignUtils.generateSign(params)
        val observable = payApi.payWithBalance(jsonObject, signStr)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 查询支付订单，有账单号时按账单查询
    fun requestPayOrderByBills(
        paymentNo: String?,
        billIds: String?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayQueryOrderModel>
    ) {
        // TextUtils.isEmpty is true for both null and "", so either falls back to the paymentNo
        // lookup. Both branches report to the same PayQueryOrderModel observer.
        if (TextUtils.isEmpty(billIds)) {
            requestPayOrder(paymentNo, lifecycleSubject, subscriber)
        } else {
            val model = PayChannelParamModel()
            // Comma-separated ids become the list, so "11,12" gives ["11", "12"]. Nothing is
            // trimmed, so "11, 12" keeps the leading space on the second id.
            model.billIdList = TextUtils.split(billIds, ",")
            // This branch sends the model object directly, with no JSON body or signature built
            // here, and paymentNo is not used.
            val observable = payApi.getPayChannel(model)
            HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
        }
    }

    // 券列表查询
    fun requestCouponList(
        billIds: String?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayCouponModel>
    ) {
        val model = PayChannelParamModel()
        // An empty or null string gives an empty bill list.
        model.billIdList = TextUtils.split(billIds ?: "", ",")
        val observable = payApi.getAutoTrialCoupon(model)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 券计算
    fun requestCalculateWithCoupon(
        model: PaySelectCouponModel?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayUseCouponResultModel>
    ) {
        val paramModel = PayCalculateWithCouponParamModel()
        // A null model or null data leaves trialBillCouponList null, and the request is still sent
        // rather than skipped.
        paramModel.trialBillCouponList = model?.data?.trialBillCouponList
        val observable = payApi.calculateTrialCoupon(paramModel)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    // 创建付款单
    fun requestCreateBillPayment(
        model: PayUseCouponResultModel?,
        lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>,
        subscriber: HttpResultObserver<PayBillPaymentModel>
    ) {
        val paramModel = PayCreateBillPaymentParamModel()
        // Only billList from the coupon calculation result is carried over, and a null model sends
        // a null billDetailList.
        paramModel.billDetailList = model?.billList
        val observable = payApi.createBillPayment(paramModel)
        HttpManager.getInstance().subscribe(observable, lifecycleSubject, subscriber)
    }

    /**
     * A Kotlin object is initialized on first access, so the repository and its PayApi are built
     * lazily. JVM class initialization makes that happen only once, even across threads.
     */
    private object SingletonHolder {
        val instance = PayRepository()
    }
}
