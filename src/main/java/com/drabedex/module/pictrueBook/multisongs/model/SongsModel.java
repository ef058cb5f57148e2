/*
 * Declares a fetch of one category's age groups that reports through a callback, either with the
 * loaded list or as empty.
 */
package com.drabedex.module.pictrueBook.multisongs.model;

import com.drabedex.module.common.bean.AgeEntity;

import java.util.List;

public interface SongsModel {
    /**
     * 获取分类列表
     */
    void fetchSongs(SongsModel.LoadCallback callback,String catid);


    interface LoadCallback {

        void onLoaded(List<AgeEntity> songs);

        void onEmpty();
    }
}
