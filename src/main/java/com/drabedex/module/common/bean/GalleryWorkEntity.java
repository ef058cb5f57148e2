/*
 * One gallery work as read from JSON: its id, pictures, title, counts and creation text. It is
 * Serializable, so it can travel in an Intent extra.
 */
package com.drabedex.module.common.bean;

import java.io.Serializable;

/**
 * A published drawing of the gallery.
 */
public class GalleryWorkEntity implements Serializable {

    private long id;
    private String pics;
    private String pic;
    private String title;
    /**
     * hits and like_num are text, so sorting or adding them needs parsing first.
     */
    private String hits;
    private String like_num;
    private String create_at;

    public long getId() {
        return id;
    }

    public String getPics() {
        return pics;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getHits() {
        return hits;
    }

    public String getLike_num() {
        return like_num;
    }

    public String getCreate_at() {
        return create_at;
    }
}
