/*
 * Requests one page of album pictures; the callback returns that page number with its list, or an
 * error type.
 */
package com.drabedex.module.shop.model;

import com.drabedex.module.common.bean.GalleryWorkEntity;

import java.util.List;

public interface AlbumPicsApi {
    void getAlbumPics(String uid, int page, AlbumPicsCallback callback);
    interface AlbumPicsCallback {
        void onPicsLoaded(int page, List<GalleryWorkEntity> pics);
        void onError(int type);
    }
}
