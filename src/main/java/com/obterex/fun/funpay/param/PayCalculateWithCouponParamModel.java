/*
 * Holds a list of TrialBillCoupon entries behind a getter and setter. The field starts null, and
 * the setter keeps the caller's list reference rather than a copy.
 */
package com.obterex.fun.funpay.param;

import com.obterex.fun.funpay.model.TrialBillCoupon;

import java.util.List;

public final class PayCalculateWithCouponParamModel {

    private List<TrialBillCoupon> trialBillCouponList;

    public final List<TrialBillCoupon> getTrialBillCouponList() {
        return this.trialBillCouponList;
    }

    public final void setTrialBillCouponList(List<TrialBillCoupon> trialBillCouponList) {
        this.trialBillCouponList = trialBillCouponList;
    }
}
