/*
 * Holds the VIP goods list as GoodsPriceEntity items plus a string t, the payload that
 * GsonVipGoodResult carries. Both fields are null until set, and the setters keep whatever list is
 * passed in.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.me.data.entity.GoodsPriceEntity;

import java.io.Serializable;
import java.util.List;

public class VipGoodData implements Serializable {
    public List<GoodsPriceEntity> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsPriceEntity> goods) {
        this.goods = goods;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    List<GoodsPriceEntity> goods;
    String t;
}
