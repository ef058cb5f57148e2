/*
 * Wraps a single list of CouponGoodEntity items behind a getter and setter. The list stays null
 * until setData is called.
 */
package com.drabedex.module.me.data.bean;

import java.io.Serializable;
import java.util.List;

public class CouponGoodRecordEntity implements Serializable{
    public List<CouponGoodEntity> getData() {
        return data;
    }

    public void setData(List<CouponGoodEntity> data) {
        this.data = data;
    }

    List<CouponGoodEntity> data;

}
