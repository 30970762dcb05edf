/*
 * Implements the pay service by delegating to one PayManager that init creates from the given
 * context and this service's lifecycle subject. Until init runs, pay and payWithOrder do nothing
 * because the manager is still null.
 */
package com.obterex.`fun`.funpay

import android.content.Context

import com.obterex.`fun`.funbase.ActivityLifeCycleEvent
import com.obterex.`fun`.funbase.route.IPayService

import io.reactivex.subjects.PublishSubject

class PayServiceImpl : IPayService {

    private lateinit var mContext: Context

    /**
     * Created once per service and handed to the manager for every repository call; nothing in
     * this class emits on it.
     */
    private val lifecycleSubject: PublishSubject<ActivityLifeCycleEvent> = PublishSubject.create()

    private var payManager: PayManager? = null

    override fun pay(context: Context, orderId: String?) {
        // pay always takes the direct WeChat pre-pay route for the order id.
        payManager?.requestWeChatPrePay(context, orderId)
    }

    override fun payWithOrder(context: Context, payMethod: String, payStr: String) {
        payManager?.pay(context, payMethod, payStr)
    }

    override fun init(context: Context) {
        this.mContext = context
        // Calling init again replaces the manager, and the new one starts with no callback set.
        payManager = PayManager(this.mContext, this.lifecycleSubject)
    }
}
