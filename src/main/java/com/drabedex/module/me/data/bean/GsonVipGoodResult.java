/*
 * Extends BaseResult with a VipGoodData payload, which is null until set.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.common.bean.BaseResult;

public class GsonVipGoodResult  extends BaseResult{
    public VipGoodData getData() {
        return data;
    }

    public void setData(VipGoodData data) {
        this.data = data;
    }

    VipGoodData data;
}
