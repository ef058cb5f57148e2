/*
 * Holds a CouponGoodData in data, which carries a list of CouponGoodEntity items in goods and a
 * string t. Both levels are plain getter and setter holders whose fields start null.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.me.data.bean.CouponGoodEntity;

import java.io.Serializable;
import java.util.List;

public class CouponGoodListResponse extends ObjectResponse {
    private static final long serialVersionUID = 1L;
    CouponGoodData data;

    public CouponGoodData getData() {
        return data;
    }

    public void setData(CouponGoodData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so creating one in code requires an enclosing
     * CouponGoodListResponse instance.
     */
    public class CouponGoodData implements Serializable {


        List<CouponGoodEntity> goods;

        String t;

        public List<CouponGoodEntity> getGoods() {
            return goods;
        }

        public String getT() {
            return t;
        }

        public void setGoods(List<CouponGoodEntity> goods) {
            this.goods = goods;
        }

        public void setT(String t) {
            this.t = t;
        }
    }
}
