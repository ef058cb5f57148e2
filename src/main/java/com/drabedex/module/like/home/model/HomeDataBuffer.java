/*
 * Mutable holder for home song lists that has no logic of its own. Getters return the same list
 * references the setters stored, nothing is copied or checked, and any field never set reads as
 * null. It carries two independent groups: four named lists and five numbered title and song
 * pairs.
 */
package com.drabedex.module.like.home.model;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public class HomeDataBuffer {

    /**
     * HomeRepository puts its catid 3076 list in this banner slot and reads it back as the third
     * list it delivers.
     */
    List<SongEntity> bannerList;
    List<SongEntity> hotList;
    List<SongEntity> topicList;
    List<SongEntity> newList;

    public List<SongEntity> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<SongEntity> bannerList) {
        this.bannerList = bannerList;
    }

    public List<SongEntity> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<SongEntity> topicList) {
        this.topicList = topicList;
    }

    public List<SongEntity> getHotList() {
        return hotList;
    }

    public void setHotList(List<SongEntity> hotList) {
        this.hotList = hotList;
    }

    /**
     * Each title and its song list are separate fields with separate setters, so a pair can be
     * half filled; nothing here keeps a title in step with its list.
     */
    private String firstTitle;
    private List<SongEntity> firstSongs;

    private String secondTitle;
    private List<SongEntity> secondSongs;

    private String thirdTitle;
    private List<SongEntity> thirdSongs;

    private String fourthTitle;
    private List<SongEntity> fourthSongs;

    private String fifthTitle;
    private List<SongEntity> fifthSongs;

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public String getFirstTitle() {
        return firstTitle;
    }

    public void setFirstSongs(List<SongEntity> firstSongs) {
        this.firstSongs = firstSongs;
    }

    public List<SongEntity> getFirstSongs() {
        return firstSongs;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondSongs(List<SongEntity> secondSongs) {
        this.secondSongs = secondSongs;
    }

    public List<SongEntity> getSecondSongs() {
        return secondSongs;
    }

    public void setThirdTitle(String thirdTitle) {
        this.thirdTitle = thirdTitle;
    }

    public String getThirdTitle() {
        return thirdTitle;
    }

    public void setThirdSongs(List<SongEntity> thirdSongs) {
        this.thirdSongs = thirdSongs;
    }

    public List<SongEntity> getThirdSongs() {
        return thirdSongs;
    }

    public void setFourthTitle(String fourthTitle) {
        this.fourthTitle = fourthTitle;
    }

    public String getFourthTitle() {
        return fourthTitle;
    }

    public void setFourthSongs(List<SongEntity> fourthSongs) {
        this.fourthSongs = fourthSongs;
    }

    public List<SongEntity> getFourthSongs() {
        return fourthSongs;
    }

    public void setNewList(List<SongEntity> newList) {
        this.newList = newList;
    }

    public List<SongEntity> getNewList() {
        return newList;
    }

    public void setFifthTitle(String fifthTitle) {
        this.fifthTitle = fifthTitle;
    }

    public String getFifthTitle() {
        return fifthTitle;
    }

    public void setFifthSongs(List<SongEntity> fifthSongs) {
        this.fifthSongs = fifthSongs;
    }

    public List<SongEntity> getFifthSongs() {
        return fifthSongs;
    }
}
