/*
 * Holds one ClientVersion in data on top of ObjectResponse, behind a plain getter and setter; data
 * starts null.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.common.bean.ClientVersion;

public class DataVerResponse extends ObjectResponse {
    private static final long serialVersionUID = 1L;
    ClientVersion data;

    public ClientVersion getData() {
        return data;
    }

    public void setData(ClientVersion data) {
        this.data = data;
    }

}
