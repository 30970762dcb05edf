/*
 * Drives in-app payment through two routes. One is a UnionPay unified order whose pre-pay data
 * goes to the Alipay, WeChat or quick-pass client picked in a PayMethodView; the other is a direct
 * WeChat order sent through the WeChat SDK. Each route first asks PayRepository for a pre-pay
 * order tied to the lifecycle subject, reports it through onPrePaySuccess, then launches the
 * client. A later query call fetches the result and reports success, error and completion. All
 * reports go through one PayCallback field, so setPayCallback must run before a request for its
 * outcome to be heard.
 */
package com.obterex.`fun`.funpay

import android.content.Context
import android.text.TextUtils

import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.chinaums.pppay.unify.UnifyUtils
import com.obterex.`fun`.funbase.ActivityLifeCycleEvent
import com.obterex.`fun`.funbase.http.ApiException
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funpay.model.PayUnionPayPrePayResultModel
import com.obterex.`fun`.funpay.model.PayUnionPayResultModel
import com.obterex.`fun`.funpay.model.PayWeChatPayResultModel
import com.obterex.`fun`.funpay.model.PayWeChatPrePayModel
import com.obterex.`fun`.funpay.view.PayMethodView
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.zhuge.HttpResultObserver
import com.zhuge.LogUtils
import com.zhuge.PayRepository
import com.zhuge.ToastUtils

import io.reactivex.subjects.PublishSubject

import org.json.JSONObject

/**
 * One instance can serve many requests: each repository call gets the same context and lifecycle
 * subject, and all of them report to the same listener.
 */
class PayManager(private val mContext: Context, private val lifecycleSubject: PublishSubject<ActivityLifeCycleEvent>) {

    /**
     * 支付回调
     */
    interface PayCallback {

        /**
         * 统一下单成功
         */
        fun <T> onPrePaySuccess(result: T, payChannel: String)

        /**
         * 支付成功
         */
        fun <T> onPaySuccess(result: T, payChannel: String)

        /**
         * 支付失败
         */
        fun onPayError(message: String, payChannel: String)

        /**
         * 请求完成回调
         */
        fun onRequestFinished(success: Boolean)
    }

    /**
     * Companion helpers need no PayManager instance; they read only the view and context passed
     * in.
     */
    companion object PayMethodHelper {

        /**
         * 当前支付方式是否不可用
         */
        fun isPayUnavailable(context: Context, payMethodView: PayMethodView?): Boolean {

            // A null view gives an empty code, which matches no branch below, so the method
            // returns false.
            val payMethodCode = getPayMethodCode(payMethodView)

            if ("unionpay_weixin" == payMethodCode || "WEIXIN_APP" == payMethodCode) {

                val wxApi = WXAPIFactory.createWXAPI(context, UnifyPayPlugin.getInstance(context).appId)

                // The installed WeChat client's supported API level must reach the SDK's pay
                // minimum. Below it, a toast is shown and the method returns true.
                if (wxApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
                    ToastUtils.showToast(context.resources.getString(R.string.str_pay_we_chat_not_support))

                    return true
                }
            } else if ("unionpay_alipay" == payMethodCode) {

                // Alipay through UnionPay needs the Alipay client installed. Other codes, such as
                // quick pass, are not checked and count as available.
                if (!UnifyUtils.hasInstalledAlipayClient(context)) {
                    ToastUtils.showToast(context.resources.getString(R.string.str_pay_ali_pay_not_support))

                    return true
                }
            }

            return false
        }

        /**
         * 获取当前选择的支付方式的 code
         */
        fun getPayMethodCode(payMethodView: PayMethodView?): String {
            return payMethodView?.getPayMethodCode() ?: ""
        }
    }

    private fun dispatchUnionPay(context: Context, payMethodView: PayMethodView?, unionPay: PayUnionPayPrePayResultModel?) {
        // A null pre-pay result is ignored. The code selected in the view, not the channel sent to
        // the server, decides which client launches, and an unmatched code launches nothing.
        if (unionPay != null) {
            val payMethodCode = getPayMethodCode(payMethodView)

            when (payMethodCode) {
                "unionpay_alipay" -> {
                    startUnionPayAlipay(context, unionPay.prePayRequest)
                }
                "unionpay_weixin" -> {
                    startUnionPayWeChat(context, unionPay.prePayRequest)
                }
                "unionpay_quick_pass" -> {
                    startUnionPayQuickPass(context, unionPay.prePayRequest)
                }
            }
        }
    }

    /**
     * Launches a client from pay data the caller already holds, skipping the pre-pay request, so
     * no onPrePaySuccess is sent. Only the three UnionPay codes do anything.
     */
    fun pay(context: Context, payMethod: String, payStr: String) {
        when (payMethod) {
            "unionpay_alipay" -> {
                startUnionPayAlipay(context, payStr)
            }
            "unionpay_weixin" -> {
                startUnionPayWeChat(context, payStr)
            }
            "unionpay_quick_pass" -> {
                startUnionPayQuickPass(context, payStr)
            }
        }
    }

    /**
     * 请求统一下单
     */
    fun requestUnionPrePay(orderNo: String?, payChannelCode: String, payMethodView: PayMethodView?) {
        // On an ok result with data, the listener hears the pre-pay first and then the client
        // launches with the same model. A non-ok result only shows a toast and sends no callback.
        PayRepository.getInstance().requestUnionPayPrePay(orderNo, payChannelCode, lifecycleSubject, object : HttpResultObserver<PayUnionPayPrePayResultModel>(mContext) {
            override fun onSuccess(result: HttpResult<PayUnionPayPrePayResultModel>) {
                if (result.isOk) {
                    result.data?.let {
                        notifyPrePaySuccess(it, "union_pay")

                        dispatchUnionPay(mContext, payMethodView, it)
                    }
                } else {
                    ToastUtils.showToast(ApiException.getApiExceptionMessage(result.code))
                }
            }
        })
    }

    /**
     * 查询银联支付结果
     */
    fun queryUnionPayResult(orderNo: String?) {
        PayRepository.getInstance().requestUnionPayResult(orderNo, lifecycleSubject, object : HttpResultObserver<PayUnionPayResultModel>(mContext, false) {
            override fun onSuccess(result: HttpResult<PayUnionPayResultModel>) {
                // Completion is signalled with true before the result is examined, so it fires for
                // ok and non-ok results alike.
                listener?.onRequestFinished(true)

                if (result.isOk) {
                    result.data?.let {
                        notifyPaySuccess(it, "union_pay")
                    }
                } else {
                    // A non-ok result maps the server code to a message and reports it as a pay
                    // error on the union_pay channel.
                    val errorMessage = ApiException.getApiExceptionMessage(result.code)

                    notifyPayError(errorMessage, "union_pay")
                }
            }

            override fun onFailure(error: Throwable?) {
                super.onFailure(error)
                // The base observer handles the failure first. The listener then hears only
                // completion, with no onPayError.
                listener?.onRequestFinished(true)
            }
        })
    }

    /**
     * 银联微信支付
     */
    private fun startUnionPayWeChat(context: Context, payData: String) {
        // Errors from building or sending the request are logged and swallowed, and the listener
        // gets no callback.
        try {
            val request = UnifyPayRequest()

            request.payChannel = UnifyPayRequest.CHANNEL_WEIXIN // 微信 01
            request.payData = payData

            UnifyPayPlugin.getInstance(context).sendPayRequest(request)
        } catch (e: Exception) {
            LogUtils.error(e)
        }
    }

    private fun startUnionPayAlipay(context: Context, payData: String) {
        try {
            val request = UnifyPayRequest()

            request.payChannel = UnifyPayRequest.CHANNEL_ALIPAY // 支付宝 02
            request.payData = payData

            UnifyPayPlugin.getInstance(context).sendPayRequest(request)

            val unifyUtilsClass = Class.forName("com.chinaums.pppay.unify.UnifyUtils")

            unifyUtilsClass.getDeclaredField("startIntentUrl")
        } catch (e: Exception) {
            LogUtils.error(e)
        }
    }

    /**
     * 云闪付
     */
    private fun startUnionPayQuickPass(context: Context, payData: String) {
        try {
            // Pay data must be a JSON object with a tn field. Bad JSON or a missing tn throws
            // JSONException, which is logged, and no client starts.
            val payJsonObj = JSONObject(payData)

            val tn = payJsonObj.getString("tn")

            UPPayAssistEx.startPay(context, null, null, tn, "00")
        } catch (e: Exception) {
            LogUtils.error(e)
        }
    }

    /**
     * ==========================微信支付============================
     */

    /**
     * 请求微信支付预支付
     */
    fun requestWeChatPrePay(context: Context, orderNo: String?) {
        PayRepository.getInstance().requestWeChatPrePay(orderNo, lifecycleSubject, object : HttpResultObserver<PayWeChatPrePayModel>(mContext) {
            override fun onSuccess(result: HttpResult<PayWeChatPrePayModel>) {
                if (result.isOk) {
                    // Unlike the UnionPay path, an ok result is forwarded even when data is null;
                    // startWeChatPay then does nothing.
                    notifyPrePaySuccess(result.data, "WEIXIN_APP")

                    startWeChatPay(context, result.data)
                } else {
                    ToastUtils.showToast(ApiException.getApiExceptionMessage(result.code))
                }
            }
        })
    }

    /**
     * 查询微信支付结果
     */
    fun queryWeChatPayResult(weChatPrePayModel: PayWeChatPrePayModel?) {

        // Without a model or a flow record id no query is sent, and the listener receives nothing,
        // not even onRequestFinished.
        if (weChatPrePayModel != null && !TextUtils.isEmpty(weChatPrePayModel.flowRecordId)) {
            PayRepository.getInstance().requestWeChatPayResult(weChatPrePayModel.flowRecordId, lifecycleSubject, object : HttpResultObserver<PayWeChatPayResultModel>(mContext, false) {
                override fun onSuccess(result: HttpResult<PayWeChatPayResultModel>) {
                    listener?.onRequestFinished(true)

                    if (result.isOk) {
                        result.data?.let {
                            notifyPaySuccess(it, "WEIXIN_APP")
                        }
                    } else {
                        val errorMessage = ApiException.getApiExceptionMessage(result.code)

                        notifyPayError(errorMessage, "WEIXIN_APP")
                    }
                }

                // As in the UnionPay query, a failure reaches the listener only as completion,
                // with no error callback.
                override fun onFailure(error: Throwable?) {
                    super.onFailure(error)

                    listener?.onRequestFinished(true)
                }
            })
        }
    }

    /**
     * 微信支付
     */
    private fun startWeChatPay(context: Context, weChatPrePayModel: PayWeChatPrePayModel?) {
        if (weChatPrePayModel != null) {
            // This API uses the order's app id, unlike PayHelper.createWxApi, which takes the
            // plugin's id.
            val iwxApi = WXAPIFactory.createWXAPI(context, weChatPrePayModel.appId) // 微信 API

            // Each PayReq field is copied unchanged from the server's pre-pay model.
            val req = PayReq()
            req.appId = weChatPrePayModel.appId // 应用 ID
            req.partnerId = weChatPrePayModel.merchantId // 商户号
            req.prepayId = weChatPrePayModel.wxPrePaymentNo // 预支付流水号
            req.packageValue = weChatPrePayModel.extendField // 扩展字段
            req.nonceStr = weChatPrePayModel.randomString // 随机串
            req.timeStamp = weChatPrePayModel.timestamp // 时间戳
            req.sign = weChatPrePayModel.sign // 签名

            // This repeats the version check of isPayUnavailable, so a too-old client shows a
            // toast instead of sending. The app id is registered on a separate API instance before
            // the request goes out through iwxApi.
            if (iwxApi.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
                val registerApi = WXAPIFactory.createWXAPI(context, null)

                registerApi.registerApp(weChatPrePayModel.appId)

                iwxApi.sendReq(req)
            } else {
                ToastUtils.showToast(context.resources.getString(R.string.str_pay_we_chat_not_support));
            }
        }
    }

    /**
     * These helpers use a safe call, so with no callback set every notification is dropped
     * silently.
     */
    private fun <T> notifyPrePaySuccess(result: T, payChannel: String) {
        listener?.onPrePaySuccess(result, payChannel)
    }

    private fun <T> notifyPaySuccess(result: T, payChannel: String) {
        listener?.onPaySuccess(result, payChannel)
    }

    private fun notifyPayError(message: String, payChannel: String) {
        listener?.onPayError(message, payChannel)
    }

    /**
     * A single listener serves every request. A later setPayCallback replaces it, and passing null
     * stops all notifications.
     */
    private var listener: PayCallback? = null

    fun setPayCallback(callback: PayCallback?) {
        listener = callback
    }
}
