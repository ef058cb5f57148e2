/*
 * Holds a list of AgeEntity items in data on top of ObjectResponse; data is null until setData
 * runs.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.common.bean.AgeEntity;

import java.util.List;

public class AppResponse extends ObjectResponse {

    List<AgeEntity> data;

    public List<AgeEntity> getData() {
        return data;
    }

    public void setData(List<AgeEntity> data) {
        this.data = data;
    }

}
