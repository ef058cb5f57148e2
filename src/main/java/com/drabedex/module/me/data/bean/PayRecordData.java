/*
 * Carries a list of OrderEntity purchase orders in buy_list together with a string t. It is the
 * payload held by GsonPayRecordResult, and both fields stay null until set.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.me.data.entity.OrderEntity;

import java.io.Serializable;
import java.util.List;

public class PayRecordData implements Serializable{
    public List<OrderEntity> getBuy_list() {
        return buy_list;
    }

    public void setBuy_list(List<OrderEntity> buy_list) {
        this.buy_list = buy_list;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    List<OrderEntity> buy_list;
    String t;

}
