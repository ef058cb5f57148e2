/*
 * Serializable holder for three SongEntity lists (category, popular and topic), each with a plain
 * getter and setter that store and return the list as given.
 */
package com.drabedex.module.like.data.bean;

import com.drabedex.module.common.bean.SongEntity;

import java.io.Serializable;
import java.util.List;

public class LikeReapEntity implements Serializable {



    List<SongEntity> categoryData;
    /**
     * Read and written only through getHotData and setHotData, so the accessor names differ from
     * this field's name.
     */
    List<SongEntity> popularData;
    List<SongEntity> topicData;

    public List<SongEntity> getCategoryData() {
        return categoryData;
    }

    public List<SongEntity> getHotData() {
        return popularData;
    }

    public List<SongEntity> getTopicData() {
        return topicData;
    }

    public void setCategoryData(List<SongEntity> categoryData) {
        this.categoryData = categoryData;
    }

    public void setHotData(List<SongEntity> popularData) {
        this.popularData = popularData;
    }

    public void setTopicData(List<SongEntity> topicData) {
        this.topicData = topicData;
    }

}
