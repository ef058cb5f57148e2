/*
 * Connects the publish screen to UploadPicApi. The constructor registers itself on the view and
 * creates a loading dialog. publish shows that dialog, uploads, and on either callback dismisses
 * it before notifying the view: success followed by reset, or failed.
 */
package com.drabedex.module.shop.gallery.crop;

import android.content.Context;
import android.util.Log;

import com.drabedex.module.common.bean.DataResult;
import com.drabedex.module.common.support.LoadingDialog;
import com.drabedex.module.shop.R;
import com.drabedex.module.shop.model.UploadPicApi;
import com.drabedex.module.shop.model.impl.UploadPicApiImpl;

import java.io.File;
import java.util.List;

public class PublishPresenterImpl implements PublishContract.PublishPresenter {

    private UploadPicApi publishApi;

    private PublishContract.PublishView view;

    private LoadingDialog loadingDialog;

    private Context context;

    /**
     * Only written through setEnabled; publish does not read it.
     */
    private boolean enabled = false;

    private int loadingMessageId = R.string.loading;

    public PublishPresenterImpl(Context context, PublishContract.PublishView view) {
        this.view = view;
        this.context = context;
        // Replaces the view's presenter with this instance as soon as it is constructed.
        this.view.setPresenter(this);
        publishApi = new UploadPicApiImpl();
        // One dialog per presenter, shown at publish and dismissed by whichever upload callback
        // arrives.
        loadingDialog = new LoadingDialog(context, R.style.GalleryDialog);
    }

    @Override
    public void publish(String uid, String password, String description, List<File> imageFile, boolean test) {
        if (loadingDialog != null && context != null) {
            loadingDialog.show();
        }

        publishApi.uploadPics(uid, password, description, imageFile,test, new UploadPicApi.UploadPicCallback() {
            @Override
            public void onUploaded(DataResult result) {
                Log.e("onLikeLoaded====1==", "==1==" + result);
                if (context != null && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Success is always followed by reset, so the view clears its cached file and
                // re-enables its button.
                view.onPublishSuccess();
                view.onPublishReset();
            }

            @Override
            public void onError() {
                if (context != null && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Only the failure callback is sent; the view keeps its cached file for a retry.
                view.onPublishFailed();
                Log.e("onDataNotAvailable====", "==1==");
            }

        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void start() {

    }
}
