/*
 * Wraps a list of PayUseCouponResultModel.BillBean entries. The field stays null until
 * setBillDetailList is called, and after that it holds the caller's own list reference.
 */
package com.obterex.fun.funpay.param;

import com.obterex.fun.funpay.model.PayUseCouponResultModel;

import java.util.List;

public final class PayCreateBillPaymentParamModel {
    private List<PayUseCouponResultModel.BillBean> billDetailList;

    public final List<PayUseCouponResultModel.BillBean> getBillDetailList() {
        return this.billDetailList;
    }

    public final void setBillDetailList(List<PayUseCouponResultModel.BillBean> list) {
        this.billDetailList = list;
    }
}
