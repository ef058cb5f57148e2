/*
 * Holds a nested CouponGoodBuyData in data, which carries a list of CouponGoodBuyEntity items in
 * buy_list and a string t. All fields start null until their setters run.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.me.data.bean.CouponGoodBuyEntity;

import java.io.Serializable;
import java.util.List;

public class CouponGoodRecordListResponse extends ObjectResponse {

    private static final long serialVersionUID = 1L;
    CouponGoodBuyData data;

    public CouponGoodBuyData getData() {
        return data;
    }

    public void setData(CouponGoodBuyData data) {
        this.data = data;
    }

    /**
     * This nested type is distinct from the bean-package CouponGoodBuyData used by
     * CouponGoodBuyResponse. Inside this file the simple name resolves to the nested type, and as
     * an inner class it needs an enclosing instance.
     */
    public class CouponGoodBuyData implements Serializable {


        List<CouponGoodBuyEntity> buy_list;

        String t;

        public List<CouponGoodBuyEntity> getBuy_list() {
            return buy_list;
        }

        public String getT() {
            return t;
        }

        public void setBuy_list(List<CouponGoodBuyEntity> buy_list) {
            this.buy_list = buy_list;
        }

        public void setT(String t) {
            this.t = t;
        }
    }
}
