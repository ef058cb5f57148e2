/*
 * Extends BaseResult with a PayRecordData payload, which is null until set.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.common.bean.BaseResult;

public class GsonPayRecordResult extends BaseResult {
    public PayRecordData getData() {
        return data;
    }

    public void setData(PayRecordData data) {
        this.data = data;
    }

    PayRecordData data;
}
