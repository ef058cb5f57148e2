/*
 * Holds a list of AgeEntity items in data on top of ObjectResponse, behind a plain getter and
 * setter.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.common.bean.AgeEntity;

import java.util.List;

public class DataListResponse  extends ObjectResponse {

    /**
     * The fixed serialVersionUID keeps the serialized form stable across recompiles.
     */
    private static final long serialVersionUID = 1L;
    List<AgeEntity> data;

    public List<AgeEntity> getData() {
        return data;
    }

    public void setData(List<AgeEntity> data) {
        this.data = data;
    }

}
