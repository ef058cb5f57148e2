/*
 * Declares the view and presenter pair for paging an album's gallery works: loadGallery asks for a
 * page, and the view gets a loading signal, an error type, or the page number with its list.
 */
package com.drabedex.module.shop.gallery.browse;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.GalleryWorkEntity;

import java.util.List;

public interface GalleryBrowseContract {

    interface GalleryBrowseView extends BasePresenter2<GalleryBrowsePresenter> {

        void showLoading();

        void showError(int errorType);

        void showGalleryList(int page, List<GalleryWorkEntity> galleryWorks);

    }

    interface GalleryBrowsePresenter extends BasePresenter {

        void loadGallery(String albumId, int page, int size);

    }

}
