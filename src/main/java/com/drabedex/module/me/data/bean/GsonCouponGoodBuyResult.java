/*
 * Extends BaseResult with a CouponGoodBuyData payload, which is null until setData is called.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.common.bean.BaseResult;

public class GsonCouponGoodBuyResult extends BaseResult {
    public CouponGoodBuyData getData() {
        return data;
    }

    public void setData(CouponGoodBuyData data) {
        this.data = data;
    }

    CouponGoodBuyData data;
}
