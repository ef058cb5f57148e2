package com.drabedex.module.me.data.entity;

import java.io.Serializable;

/**
 * A VIP goods with its prices (an entry of the server's goods list, as VipGoodData holds it).
 */
public class GoodsPriceEntity implements Serializable {

    private String goods_id;
    private String title;
    private String sale_price;
    private String original_price;

    public String getGoodsId() {
        return goods_id;
    }

    public String getSalePrice() {
        return sale_price;
    }

    public String getOriginalPrice() {
        return original_price;
    }
}
