/*
 * Serializable bean holding four home song lists. Its fields are package-private, so classes in
 * the model package can reach them directly. Setters keep the caller's list reference without
 * copying, so later changes to that list show through the getters.
 */
package com.drabedex.module.like.home.model;

import com.drabedex.module.common.bean.SongEntity;

import java.io.Serializable;
import java.util.List;

public class HomeData implements Serializable{

    List<SongEntity> bannerData;
    List<SongEntity> topicData;
    List<SongEntity> hotData;
    List<SongEntity> hotNewData;

    public List<SongEntity> getBannerData() {
        return bannerData;
    }

    public void setBannerData(List<SongEntity> bannerData) {
        this.bannerData = bannerData;
    }

    public List<SongEntity> getTopicData() {
        return topicData;
    }

    public void setTopicData(List<SongEntity> topicData) {
        this.topicData = topicData;
    }

    public List<SongEntity> getHotData() {
        return hotData;
    }

    public void setHotData(List<SongEntity> hotData) {
        this.hotData = hotData;
    }

    public void setHotNewData(List<SongEntity> hotNewData) {
        this.hotNewData = hotNewData;
    }
}
