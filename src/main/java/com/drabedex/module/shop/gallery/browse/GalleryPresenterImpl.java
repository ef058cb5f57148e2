/*
 * Drives a gallery work detail view. Each request goes to an AlbumApiImpl model with an anonymous
 * callback that forwards the outcome to the view and, for some requests, shows or dismisses a
 * shared LoadingDialog. Detail results arrive through showWorkDetail, every other result goes
 * through showLikeResult, and failures go to showLoadFailed. The first-load dialog in
 * loadWorkDetail is gated by a "getInfo" preference and by the static loadingCount, which every
 * instance shares.
 */
package com.drabedex.module.shop.gallery.browse;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.LoadingDialog;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.shop.R;
import com.drabedex.module.shop.model.AlbumApi;
import com.drabedex.module.shop.model.impl.AlbumApiImpl;

public class GalleryPresenterImpl implements GalleryContract.Presenter {
    /**
     * Static, so it counts across all presenter instances. The first-load dialog is shown only
     * when it reaches 1, and callbacks dismiss it only while it is 1.
     */
    private static int loadingCount;
    private GalleryContract.View2 view;
    private Context context;
    private boolean active = false;
    private AlbumApi galleryModel;
    private LoadingDialog loadingDialog;
    private int loadingTextRes = R.string.loading;
    /**
     * The view receives this presenter before galleryModel and loadingDialog are created. A
     * request made from inside setPresenter would therefore find galleryModel still null.
     */
    public GalleryPresenterImpl(Context context, GalleryContract.View2 view) {
        this.view = view;
        this.context = context;
        this.view.setPresenter(this);
        galleryModel = new AlbumApiImpl();
        loadingDialog = new LoadingDialog(context, R.style.GalleryDialog);
    }

    @Override
    public void checkLike(String uid, String authorization, long worikId) {
        // Shows no dialog. Only onResult and onError reach the view, and pictures delivered to
        // onPicLoaded are ignored.
        galleryModel.checkLike(uid, authorization, worikId, new AlbumApi.AlbumCallback() {
            @Override
            public void onPicLoaded(GalleryWorkEntity workEntity, UserEntity userEntity) {

            }

            @Override
            public void onResult(Boolean success,int what) {
                view.showLikeResult(success,what);
                view.dismissLoading();
            }

            @Override
            public void onError() {
                view.showLoadFailed();
            }
        });
    }

    @Override
    public void setFollow(String uid, String authorization, long worikId,int flag) {
        // This method never shows the dialog; it only dismisses one shown elsewhere. It skips the
        // dismissal when flag is 1 in onPicLoaded and onError, or when the result code what is 1
        // in onResult.
        galleryModel.setFollow(uid, authorization, worikId,flag, new AlbumApi.AlbumCallback() {
            @Override
            public void onPicLoaded(GalleryWorkEntity workEntity, UserEntity userEntity) {
                if (loadingDialog != null && flag != 1 && context != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResult(Boolean success,int what) {
                if (loadingDialog != null && what != 1 && context != null) {
                    loadingDialog.dismiss();
                }
                view.showLikeResult(success,what);
                view.dismissLoading();
            }

            @Override
            public void onError() {
                if (loadingDialog != null && flag != 1 && context != null) {
                    loadingDialog.dismiss();
                }
                view.showLoadFailed();
            }
        });
    }


    @Override
    public void addHits(long worikId) {
        // Like checkLike, it uses no dialog and reports the result code through showLikeResult.
        galleryModel.addHits(worikId, new AlbumApi.AlbumCallback() {
            @Override
            public void onResult(Boolean success,int what) {
                view.showLikeResult(success,what);
                view.dismissLoading();
            }

            @Override
            public void onError() {
                view.showLoadFailed();
            }

            @Override
            public void onPicLoaded(GalleryWorkEntity workEntity, UserEntity userEntity) {

            }
        });
    }

    @Override
    public void addLike(String uid, String authorization, long worikId) {
        // The dialog is shown before the request, and each of the three callbacks dismisses it, so
        // it closes whichever way the call ends.
        if (loadingDialog != null && context != null) {
            loadingDialog.show();
        }
        galleryModel.addLike(uid, authorization, worikId, new AlbumApi.AlbumCallback() {
            @Override
            public void onPicLoaded(GalleryWorkEntity workEntity, UserEntity userEntity) {
                if (loadingDialog != null && context !=null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResult(Boolean success,int what) {
                if (loadingDialog != null && context !=null) {
                    loadingDialog.dismiss();
                }
                view.showLikeResult(success,what);
                view.dismissLoading();
            }

            @Override
            public void onError() {
                if (loadingDialog != null && context !=null) {
                    loadingDialog.dismiss();
                }
                view.showLoadFailed();
            }
        });
    }

    @Override
    public void loadWorkDetail(long workId) {
        // The block runs only while "getInfo" is absent or not "1", and it sets the value to "1"
        // at once, so later calls skip the dialog entirely.
        if (PreferenceStore.getInstance().getStringOrNull("getInfo") == null || !PreferenceStore.getInstance().getStringOrNull("getInfo").equals("1")) {
            PreferenceStore.getInstance().putString("getInfo", "1");
            loadingCount++;
            Log.e("getInfo", "-------count-----" + loadingCount);
            // Example: a first call raises loadingCount from 0 to 1 and shows the dialog. The
            // count returns to 0 when a callback or the three-second timer dismisses it.
            if (loadingCount == 1) {
                Log.e("getInfo", "-------startDialog-----");
                if(loadingDialog != null && context !=null){
                    loadingDialog.show();
                }
                // close the dialog after three seconds at the latest
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && context != null) {
                            loadingCount = 0;
                            loadingDialog.dismiss();
                        }
                    }
                }, 3000L);
            }
        }
        galleryModel.fetchPics(workId, new AlbumApi.AlbumCallback() {
            @Override
            public void onResult(Boolean success,int what) {
                // A plain result closes the first-load dialog but sends nothing to the view.
                if (loadingDialog != null && loadingCount == 1 && context !=null) {
                    loadingCount = 0;
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPicLoaded(GalleryWorkEntity workEntity, UserEntity userEntity) {
                if(loadingDialog != null && loadingCount == 1 && context !=null){
                    Log.e("onLikeLoaded", "-------count-----" + loadingCount);
                    loadingCount = 0;
                    loadingDialog.dismiss();
                }
                // The view is updated even when the dialog was not shown, because the count check
                // only guards the dismissal.
                view.showWorkDetail(workEntity, userEntity);
                view.dismissLoading();
            }

            @Override
            public void onError() {
                if (loadingDialog != null && loadingCount == 1 && context !=null) {
                    Log.e("onDataNotAvailable", "-------count-----" + loadingCount);
                    loadingCount = 0;
                    loadingDialog.dismiss();
                }
                view.showLoadFailed();
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void start() {
    }
}
