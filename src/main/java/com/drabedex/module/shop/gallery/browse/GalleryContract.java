/*
 * Declares the contract between a gallery work detail view and its presenter. The presenter issues
 * detail, hit, like and follow requests. The view receives the loaded work with its author, a
 * success flag per request, or a failure notice.
 */
package com.drabedex.module.shop.gallery.browse;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;

public interface GalleryContract {
    interface View2 extends BasePresenter2<Presenter> {
        void showWorkDetail(GalleryWorkEntity workEntity, UserEntity userEntity);
        /**
         * checkLike, setFollow, addHits and addLike all report through here;
         * "what" tells the results apart.
         */
        void showLikeResult(Boolean success,int what);
        void showLoadFailed();
        void dismissLoading();
    }


    interface Presenter extends BasePresenter {
        void addHits(long worikId);

        void checkLike(String uid,String authorization,long worikId);

        void setFollow(String uid,String authorization,long worikId,int flag);

        /**
         * Its result arrives in showWorkDetail rather than showLikeResult.
         */
        void loadWorkDetail(long workId);

        void addLike(String uid, String authorization,long worikId);


    }

}
