/*
 * Carries a coupon goods listing: the goods on offer, the CouponGoodBuyEntity purchase records in
 * buy_list, and a string t. It is the payload of GsonCouponGoodResult. Setters keep the lists they
 * are given, and either list is null until set.
 */
package com.drabedex.module.me.data.bean;

import java.io.Serializable;
import java.util.List;

public class CouponGoodData implements Serializable {
    List<CouponGoodBuyEntity> buy_list;
    List<CouponGoodEntity> goods;
    String t;

    public List<CouponGoodBuyEntity> getBuy_list() {
        return buy_list;
    }

    public List<CouponGoodEntity> getGoods() {
        return goods;
    }

    public String getT() {
        return t;
    }

    public void setBuy_list(List<CouponGoodBuyEntity> buy_list) {
        this.buy_list = buy_list;
    }

    public void setGoods(List<CouponGoodEntity> goods) {
        this.goods = goods;
    }

    public void setT(String t) {
        this.t = t;
    }
}
