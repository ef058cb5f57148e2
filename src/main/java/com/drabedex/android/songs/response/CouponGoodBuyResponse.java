/*
 * Holds one CouponGoodBuyData from the bean package in data on top of ObjectResponse; data is null
 * until setData runs.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.me.data.bean.CouponGoodBuyData;

public class CouponGoodBuyResponse extends ObjectResponse {

    private static final long serialVersionUID = 1L;
    CouponGoodBuyData data;


    public CouponGoodBuyData getData() {
        return data;
    }

    public void setData(CouponGoodBuyData data) {
        this.data = data;
    }
}
