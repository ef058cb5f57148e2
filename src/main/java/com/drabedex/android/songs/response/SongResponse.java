/*
 * Holds a ClientVersion in app and a list of AgeEntity items in contents on top of ObjectResponse,
 * each behind a plain getter and setter.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.ClientVersion;

import java.util.List;

public class SongResponse extends ObjectResponse {


    /**
     * Neither field has an initializer, so each stays null until its setter runs.
     */
    ClientVersion app;
    List<AgeEntity> contents;

    public ClientVersion getApp() {
        return app;
    }

    public List<AgeEntity> getContents() {
        return contents;
    }

    public void setApp(ClientVersion app) {
        this.app = app;
    }

    public void setContents(List<AgeEntity> contents) {
        this.contents = contents;
    }
}
