/*
 * Extends BaseResult with an ExchangeCodeData payload, which is null until setData is called.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.common.bean.BaseResult;

public class GsonExchangeCodeResult extends BaseResult {

    public ExchangeCodeData getData() {
        return data;
    }

    public void setData(ExchangeCodeData data) {
        this.data = data;
    }

    ExchangeCodeData data;
}
