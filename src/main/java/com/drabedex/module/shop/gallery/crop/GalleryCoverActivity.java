/*
 * Runs a fixed 4:3 crop screen for choosing a work's cover, built on the CropImage library's
 * request bundle. onCreate reads the source Uri and CropImageOptions from the launching intent,
 * then does one of three things: loads the source, asks for storage or camera permission, or opens
 * the image picker. Permission answers and picker results come back through
 * onRequestPermissionsResult and onActivityResult, and both end in the same setImageUriAsync load.
 * The toolbar action text starts an asynchronous crop, and its completion callback opens
 * GalleryPublishActivity. Crop-view listeners are attached in onStart and removed in onStop, so
 * results reach this activity only while it is started.
 */
package com.drabedex.module.shop.gallery.crop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.support.ConfirmDialog;
import com.drabedex.module.shop.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * Description ：选择作品封面
 */

public class GalleryCoverActivity extends BaseBackActivity implements View.OnClickListener
        , CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {

    /**
     * Static, so it outlives any single instance of this screen; it is recycled and set back to
     * null only when the user confirms cancelling.
     */
    static Bitmap cachedBitmap = null;
    public TextView titleText;
    public TextView leftText;
    public ImageView backButton;
    public CropImageView cropImageView;
    /**
     * Comes first from the intent bundle and is replaced by the picked image in onActivityResult;
     * the storage-permission path reloads whatever value it holds then.
     */
    private Uri sourceUri;
    /**
     * Holds the request options; cropAndFinish and createOutputUri read every output setting from
     * here.
     */
    private CropImageOptions cropOptions;

    @Override
    public void bindListeners() {
        titleText.setOnClickListener(this);
        leftText.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.tv_toolbar_search);
        leftText = findViewById(R.id.tv_toolbar_left);
        backButton = findViewById(R.id.iv_toolbar_back);
        cropImageView = findViewById(R.id.cropImageView);
        // setActionText touches the back icon, the left text and the action text, so it must run
        // after all three are looked up above.
        setActionText("下一步");
        setupCropView();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The launching intent must carry CROP_IMAGE_EXTRA_BUNDLE; without it, the next line
        // throws NullPointerException.
        Bundle bundle = intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        sourceUri = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        cropOptions = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        // Only on first creation; after a recreation, none of the loads, permission requests or
        // picker launches below is repeated.
        if (savedInstanceState == null) {
            if (sourceUri != null && !sourceUri.equals(Uri.EMPTY)) {
                // When CropImage.isReadExternalStoragePermissionsRequired is true for the source,
                // loading waits for the storage permission result in onRequestPermissionsResult.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    }
                } else {
                    cropImageView.setImageUriAsync(sourceUri);
                }
            } else if (CropImage.isExplicitCameraPermissionRequired(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage
                            .CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                }
            } else {
                // The picker's answer returns through onActivityResult under
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(this);
            }
        }
    }

    public void setupCropView() {
        setAspectRatio();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_crop_finish;
    }

    /**
     * 设置切图比例
     */
    public void setAspectRatio() {
        // Width 4 to height 3; with the fixed flag, the user can move and resize the crop window
        // but cannot change its proportions.
        cropImageView.setAspectRatio(4, 3);
        cropImageView.setFixedAspectRatio(true);
    }

    /**
     * 展示标题栏
     */
    @Override
    public void setActionText(String text) {
        super.setActionText(text);
        backButton.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(text);
    }

    @Override
    protected int getTitleResId() {
        return R.string.gallery;
    }

    @Override
    public void onClick(View v) {
        // The left text behaves like back and goes through the cancel dialog; the right text
        // starts the crop.
        if (v.getId() == R.id.tv_toolbar_left) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_toolbar_search) {
            cropAndFinish();
        }
    }

    /**
     * Finish the activity with the given result and crop result data
     */
    protected void finishWithResult(Uri uri, Exception error, int sampleSize) {
        // Any non-null error switches the result code to CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        // the intent carries the crop details in both cases.
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, buildResultIntent
                (uri, error, sampleSize));
        finish();
    }

    /**
     * Build crop image activity result intent with the given crop result data
     */
    protected Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {
        // Crop points, crop rect, rotation and whole-image rect are read from the view at call
        // time, so they describe the crop as it stands then.
        CropImage.ActivityResult result = new CropImage.ActivityResult(
                cropImageView.getImageUri(),
                uri,
                error,
                cropImageView.getCropPoints(),
                cropImageView.getCropRect(),
                cropImageView.getRotatedDegrees(),
                cropImageView.getWholeImageRect(),
                sampleSize);
        Intent intent = new Intent();
        // Copying the launching intent's extras returns the original request bundle along with the
        // result.
        intent.putExtras(getIntent());
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        return intent;
    }

    /**
     * 结束切图，保存获取切图后的Uri
     */
    private void cropAndFinish() {
        // With noOutputImage, nothing is saved and the screen finishes at once with a null Uri and
        // sample size 1. Otherwise the save runs asynchronously and finishes in
        // onCropImageComplete.
        if (cropOptions.noOutputImage) {
            finishWithResult(null, null, 1);
        } else {
            Uri outputUri = createOutputUri();
            cropImageView.saveCroppedImageAsync(
                    outputUri,
                    cropOptions.outputCompressFormat,
                    cropOptions.outputCompressQuality,
                    cropOptions.outputRequestWidth,
                    cropOptions.outputRequestHeight,
                    cropOptions.outputRequestSizeOptions);
        }
    }

    protected void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 保存File
     */
    protected Uri createOutputUri() {
        // An explicit output Uri in the options is used as is. A null or empty one falls back to a
        // new temp file in the cache directory, named by format: JPEG gives cropped<digits>.jpg,
        // PNG gives .png, and any other format gives .webp.
        Uri outputUri = cropOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                        cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG
                                ? ".png"
                                : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                // A failed temp-file creation is rethrown unchecked, so it ends the app with an
                // exception instead of returning an error result.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; only the dialog's positive button leaves the screen.
        showCancelDialog();
    }

    private void showCancelDialog() {
        // The positive button frees the static bitmap and returns RESULT_CANCELED; the negative
        // button only closes the dialog and keeps the crop open.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setMessage("您要取消发布吗？");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                recycleCachedBitmap();
                cancelAndFinish();
            }
        });

        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void recycleCachedBitmap() {
        if (cachedBitmap != null) {
            // recycle releases the pixel memory, and nulling the field keeps later code from
            // reaching a recycled bitmap.
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so load and crop callbacks reach this activity only between onStart
        // and onStop.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }

    /**
     * On crop image completed.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult cropResult) {
        handleCropResult(cropResult);
    }

    /**
     * On load image complete with error.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // Only a failed load finishes the screen, with the error result code; a successful load
        // needs no action.
        if (error != null) {
            finishWithResult(null, error, 1);
        }
    }

    /**
     * Handle crop image completion, set the rendered cropped bitmap to the image view or
     * finish the activity with result with cropped image uri.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        // If getError() is null, the publish screen opens. Otherwise the message is shown in a
        // toast and the user stays on this screen.
        if (result.getError() == null) {
            Intent intent = new Intent(this , GalleryPublishActivity.class);
            // The sample size the crop used goes along under SAMPLE_SIZE, whichever of Uri or
            // bitmap carries the image.
            intent.putExtra("SAMPLE_SIZE", result.getSampleSize());
            if (result.getUri() != null){
                // Cover and work get the same Uri. Without a Uri, getBitmap() is passed through the
                // static sharedBitmap field instead of the intent.
                intent.putExtra("cover_uri",result.getUri());
                intent.putExtra("work_uri",result.getUri());
            }else {
                GalleryPublishActivity.sharedBitmap = result.getBitmap();
            }
            // The publish screen's answer returns through onActivityResult, where a canceled
            // result finishes this screen as canceled too.
            startActivityForResult(intent , 1);
        } else {
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any canceled result, from the picker or from the publish screen, finishes this screen
        // with RESULT_CANCELED.
        if (resultCode == Activity.RESULT_CANCELED){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                cancelAndFinish();
            }

            if (resultCode == Activity.RESULT_OK) {
                // The picked image becomes the new source; it loads at once, or after the storage
                // permission answer when reading it needs that permission.
                sourceUri = CropImage.getPickImageResultUri(this, data);
                if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    }
                } else {
                    cropImageView.setImageUriAsync(sourceUri);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Loads only when a source is set and the first grant is PERMISSION_GRANTED. An empty
        // grant array, as Android returns for an interrupted request, counts as denied and cancels
        // the screen.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (sourceUri != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImageView.setImageUriAsync(sourceUri);
            } else {
                Toast.makeText(
                        this, R.string.crop_image_activity_no_permissions, Toast.LENGTH_LONG)
                        .show();
                cancelAndFinish();
            }
        }

        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            // The picker is shown whatever the answer; without the grant it offers no camera.
            CropImage.startPickImageActivity(this);
        }
    }
}
