/*
 * Serializable holder that pairs a list of SongEntity items with a name; the setters store the
 * given list reference as is, and the getters return it unchanged.
 */
package com.drabedex.module.video.data.bean;

import com.drabedex.module.common.bean.SongEntity;

import java.io.Serializable;
import java.util.List;

public class VideoEntity implements Serializable {
    List<SongEntity> data;
    String name;//消息类型

    public List<SongEntity> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public void setData(List<SongEntity> data) {
        this.data = data;
    }

    public void setName(String name) {
        this.name = name;
    }
}
