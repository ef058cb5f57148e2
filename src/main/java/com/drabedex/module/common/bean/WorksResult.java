/*
 * Carries one work (pic), its user and a list of works (pics); any of them is null when the reply
 * omits it.
 */
package com.drabedex.module.common.bean;

import java.util.List;

/**
 * The works block of a GsonWorksResult.
 */
public class WorksResult {

    private GalleryWorkEntity pic;
    private UserEntity user;
    private List<GalleryWorkEntity> pics;

    public GalleryWorkEntity getPic() {
        return pic;
    }

    public UserEntity getUser() {
        return user;
    }

    public List<GalleryWorkEntity> getPics() {
        return pics;
    }
}
