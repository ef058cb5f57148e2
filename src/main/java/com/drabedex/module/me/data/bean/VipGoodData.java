package com.drabedex.module.me.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * VIP goods list plus t. getGoods returns null, not an empty list, until set.
 */
public class VipGoodData implements Serializable {
    public List<VipGoodEntity> getGoods() {
        return goods;
    }

    public void setGoods(List<VipGoodEntity> goods) {
        this.goods = goods;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    List<VipGoodEntity> goods;
    String t;
}
