/*
 * Uploads picture files with a title for a user; the callback receives the server's DataResult, or
 * a bare error.
 */
package com.drabedex.module.shop.model;

import com.drabedex.module.common.bean.DataResult;

import java.io.File;
import java.util.List;

public interface UploadPicApi {
    void uploadPics(String uid, String password, String title, List<File> pics, boolean skipSave, UploadPicCallback callback);

    interface UploadPicCallback {
        void onUploaded(DataResult result);
        void onError();
    }
}
