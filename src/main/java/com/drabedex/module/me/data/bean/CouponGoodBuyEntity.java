/*
 * Holds one coupon code record: its id, the code text, the goods id, the creation and purchase
 * times, and a purchase flag. Every field is a String with no parsing or checks, including the
 * ids, the times and the flag.
 */
package com.drabedex.module.me.data.bean;

import java.io.Serializable;

public class CouponGoodBuyEntity implements Serializable {
    String buy_at;
    String code;
    String create_at;
    String goods_id;
    String id;
    /**
     * is_buy is text, not a boolean, so callers must compare its string value.
     */
    String is_buy;

    public String getBuy_at() {
        return buy_at;
    }

    public String getCode() {
        return code;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getId() {
        return id;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public void setBuy_at(String buy_at) {
        this.buy_at = buy_at;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_buy(String is_buy) {
        this.is_buy = is_buy;
    }
}
