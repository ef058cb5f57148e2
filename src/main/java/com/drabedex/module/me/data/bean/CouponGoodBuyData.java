/*
 * Pairs one coupon purchase record (code) with a CouponGoodEntity and a string t. It is the
 * payload held by GsonCouponGoodBuyResult, and every field stays null until set.
 */
package com.drabedex.module.me.data.bean;

import java.io.Serializable;

public class CouponGoodBuyData implements Serializable {
    CouponGoodBuyEntity code;
    CouponGoodEntity goods;
    String t;

    public CouponGoodBuyEntity getCode() {
        return code;
    }

    public CouponGoodEntity getGoods() {
        return goods;
    }

    public String getT() {
        return t;
    }

    public void setCode(CouponGoodBuyEntity code) {
        this.code = code;
    }

    public void setGoods(CouponGoodEntity goods) {
        this.goods = goods;
    }

    public void setT(String t) {
        this.t = t;
    }
}
