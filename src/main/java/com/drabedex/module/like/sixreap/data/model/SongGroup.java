/*
 * Holds the song lists of up to three tabs; SongLoaderImpl fills them in order and leaves a list
 * null when it has no songs for that tab.
 */
package com.drabedex.module.like.sixreap.data.model;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

/**
 * Songs of up to three tabs.
 */
public class SongGroup {

    /**
     * The loader reports success only when this list is set.
     */
    private List<SongEntity> firstList;
    private List<SongEntity> secondList;
    private List<SongEntity> thirdList;

    public List<SongEntity> getFirstList() {
        return firstList;
    }

    public void setFirstList(List<SongEntity> firstList) {
        this.firstList = firstList;
    }

    public List<SongEntity> getSecondList() {
        return secondList;
    }

    public void setSecondList(List<SongEntity> secondList) {
        this.secondList = secondList;
    }

    public List<SongEntity> getThirdList() {
        return thirdList;
    }

    public void setThirdList(List<SongEntity> thirdList) {
        this.thirdList = thirdList;
    }
}
