/*
 * Describes one exchange code record: the code text, its creation time, the owner uid, a numeric
 * id and the GoodsEntity it applies to. The fields are declared after the accessors that use them.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.common.bean.GoodsEntity;

import java.io.Serializable;

public class ExchangeCodeEntity implements Serializable{
    String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public GoodsEntity getGoods() {
        return goods;
    }

    public void setGoods(GoodsEntity goods) {
        this.goods = goods;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    String create_at;
    GoodsEntity goods;
    /**
     * Unlike the ids in the coupon records, id is a long here. It reads as 0 when never set.
     */
    long id;
    String uid;
}
