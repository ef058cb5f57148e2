/*
 * Declares album actions (follow state, like check and add, hit counting, single picture fetch)
 * answered asynchronously through AlbumCallback.
 */
package com.drabedex.module.shop.model;

import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;

public interface AlbumApi {

    void setFollow(String uid, String password, long pid ,int type, AlbumCallback callback);

    void checkLike(String uid, String password, long pid, AlbumCallback callback);

    void addLike(String uid, String password, long pid, AlbumCallback callback);

    void addHits(long pid, AlbumCallback callback);

    void fetchPics(long pid, AlbumCallback callback);


    interface AlbumCallback {
        /**
         * In AlbumApiImpl, type echoes the follow type, or is 0 for checkLike, 4 for addLike and 5
         * for addHits.
         */
        void onResult(Boolean state, int type);

        void onError();

        void onPicLoaded(GalleryWorkEntity pic, UserEntity user);
    }
}
