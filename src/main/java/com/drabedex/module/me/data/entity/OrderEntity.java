package com.drabedex.module.me.data.entity;

import java.io.Serializable;

/**
 * A paid VIP order (an entry of the server's order list, as PayRecordData holds it).
 */
public class OrderEntity implements Serializable {

    private String order_id;
    private String goods_id;
    private String title;
    private String price;
    private String create_at;

    public String getOrderId() {
        return order_id;
    }

    public String getGoodsId() {
        return goods_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getCreate_at() {
        return create_at;
    }
}
