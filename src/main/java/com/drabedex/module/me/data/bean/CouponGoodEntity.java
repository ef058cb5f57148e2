package com.drabedex.module.me.data.bean;

import java.io.Serializable;

/**
 * A coupon of the points shop, bought with points.
 */
public class CouponGoodEntity implements Serializable {
    String goods_id;
    String title;
    String point;

    public String getGoods_id() {
        return goods_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoint() {
        return point;
    }
}
