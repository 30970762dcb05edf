/*
 * ARouter provider contract that starts a payment, either from a payment number or from a method
 * and a payment string.
 */
package com.obterex.fun.funbase.route;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IPayService extends IProvider {
    void pay(Context context, String paymentNo);

    void payWithOrder(Context context, String payMethod, String payStr);
}
