package com.drabedex.module.shop.model;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface TopicListApi {


    /**
     * categoryId selects the server list and the local version key used for caching.
     */
    void getTopicList(int categoryId, TopicListCallback callback);

    interface TopicListCallback {
        void onTopicsLoaded(List<SongEntity> data);

        void onError();
    }
}
