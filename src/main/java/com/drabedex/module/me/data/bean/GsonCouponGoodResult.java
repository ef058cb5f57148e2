/*
 * Extends BaseResult with a CouponGoodData payload, which is null until setData is called.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.common.bean.BaseResult;

public class GsonCouponGoodResult  extends BaseResult {
    CouponGoodData data;

    public CouponGoodData getData() {
        return data;
    }

    public void setData(CouponGoodData data) {
        this.data = data;
    }
}
