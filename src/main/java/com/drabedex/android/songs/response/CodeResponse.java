package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.me.data.bean.ExchangeCodeEntity;

/**
 * Holds one ExchangeCodeEntity in data; null until setData runs.
 */
public class CodeResponse extends ObjectResponse {

    ExchangeCodeEntity data;

    public ExchangeCodeEntity getData() {
        return data;
    }

    public void setData(ExchangeCodeEntity data) {
        this.data = data;
    }
}
