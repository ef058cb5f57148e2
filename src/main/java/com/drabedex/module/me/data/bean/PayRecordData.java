package com.drabedex.module.me.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Pay records plus t. Both fields are null until their setters run.
 */
public class PayRecordData implements Serializable{
    public List<PayRecordEntity> getBuy_list() {
        return buy_list;
    }

    public void setBuy_list(List<PayRecordEntity> buy_list) {
        this.buy_list = buy_list;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    List<PayRecordEntity> buy_list;
    String t;

}
