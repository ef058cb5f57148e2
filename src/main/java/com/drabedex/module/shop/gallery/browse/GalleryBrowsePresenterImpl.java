/*
 * Implements the gallery presenter by passing each loadGallery request to an album-pictures model
 * and relaying the model's callback to the view. A modal loading dialog opens before the request
 * and is dismissed after either the success or the error callback. The constructor registers this
 * presenter with the view through setPresenter, so the view holds it as soon as the presenter is
 * built.
 */
package com.drabedex.module.shop.gallery.browse;

import android.content.Context;

import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.support.LoadingDialog;
import com.drabedex.module.shop.R;
import com.drabedex.module.shop.model.AlbumPicsApi;
import com.drabedex.module.shop.model.impl.AlbumPicsApiImpl;

import java.util.List;

public class GalleryBrowsePresenterImpl implements GalleryBrowseContract.GalleryBrowsePresenter {
    private GalleryBrowseContract.GalleryBrowseView view;
    private AlbumPicsApi galleryModel;
    private boolean isLoading = false;
    private int loadingMessageRes = R.string.loading;
    private Context context;
    private LoadingDialog loadingDialog;

    public GalleryBrowsePresenterImpl(Context context ,GalleryBrowseContract.GalleryBrowseView view) {
        this.view = view;
        this.context = context;
        view.setPresenter(this);
        galleryModel = new AlbumPicsApiImpl();
        loadingDialog = new LoadingDialog(context, R.style.GalleryDialog);
    }

    @Override
    public void loadGallery(String albumId, int page, int size) {
        // A size of -1 suppresses the dialog; apart from this check, size goes nowhere, since only
        // albumId and page reach the model.
        if (loadingDialog != null && (size != -1) && context !=null){
            loadingDialog.show();
        }
        galleryModel.getAlbumPics(albumId, page, new AlbumPicsApi.AlbumPicsCallback() {
            @Override
            public void onPicsLoaded(int page, List<GalleryWorkEntity> galleryWorkEntityList) {
                view.showLoading();
                view.showGalleryList(page,galleryWorkEntityList);
                hideLoading();
            }

            @Override
            public void onError(int errorType) {
                view.showError(errorType);
                hideLoading();
            }
        });

    }

    @Override
    public void start() {

    }

    /**
     * Dismisses only while both the dialog and the context are present.
     */
    public void hideLoading() {
        if (loadingDialog != null && context !=null) {
            loadingDialog.dismiss();
        }
    }

}
