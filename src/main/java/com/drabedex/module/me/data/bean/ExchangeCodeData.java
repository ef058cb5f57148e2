/*
 * Holds buy_list, the ExchangeCodeEntity records that GsonExchangeCodeResult carries as its
 * payload. The list is null until set.
 */
package com.drabedex.module.me.data.bean;

import java.io.Serializable;
import java.util.List;

public class ExchangeCodeData implements Serializable {
    public List<ExchangeCodeEntity> getBuy_list() {
        return buy_list;
    }

    public void setBuy_list(List<ExchangeCodeEntity> buy_list) {
        this.buy_list = buy_list;
    }

    List<ExchangeCodeEntity> buy_list;

}
