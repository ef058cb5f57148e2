/*
 * Runs the first editing step for a gallery work: a 4:3 crop view with rotate and
 * portrait/landscape toggles, built on the CropImage library. onCreate reads the source Uri and
 * options from the launching bundle. When a source is given, it also decodes the full bitmap,
 * scales a large one down, writes the result into the media store and reloads the crop view from
 * that copy, which onDestroy deletes. The crop is saved asynchronously, and onCropImageComplete
 * hands the result to GalleryPublishActivity. Permission answers and picker results lead back into
 * setImageUriAsync, and crop-view listeners are active only between onStart and onStop.
 */
package com.drabedex.module.shop.gallery.crop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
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
 * Description ：剪切图片
 */

public class GalleryCropActivity extends BaseBackActivity implements View.OnClickListener
        , CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {
    public TextView titleText;
    public TextView leftText;
    public ImageView backButton;
    public CropImageView cropImageView;
    public ImageButton rotateButton;
    public ImageButton horizontalButton;
    public ImageButton verticalButton;

    /**
     * Set from the intent bundle, and replaced by the picked image in onActivityResult.
     */
    private Uri sourceUri;
    /** The scaled copy put into the media store to load the crop view; removed at destroy. */
    private Uri mediaCopyUri;
    /**
     * Full-size decode of the source from the media store; it stays null on the picker path or
     * when decoding fails.
     */
    private Bitmap originalBitmap;
    /**
     * The bitmap that scaling and every rotation work on; while it is null, the rotate button does
     * nothing.
     */
    private Bitmap croppedBitmap;
    /**
     * Request options; cropAndFinish and createOutputUri take all output settings from here.
     */
    private CropImageOptions cropOptions;

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        sourceUri = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        cropOptions = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (savedInstanceState == null) {
            // A given source is loaded and also decoded right away, so the scaling step below has
            // a bitmap to work on.
            if (sourceUri != null && !sourceUri.equals(Uri.EMPTY)) {
                if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    }
                    // If the read is refused, the SecurityException is caught and originalBitmap
                    // stays null, so no media store copy is made below.
                    try {
                        originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), sourceUri);
                    } catch (IOException | SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    cropImageView.setImageUriAsync(sourceUri);
                    try {
                        // A failed decode leaves originalBitmap null, and the direct source load
                        // above is the only load.
                        originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), sourceUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (CropImage.isExplicitCameraPermissionRequired(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage
                            .CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                }
            } else {
                CropImage.startPickImageActivity(this);
            }
        }
        /**
         * 在这里实现图片压缩
         */
        croppedBitmap = originalBitmap;
        // Scaling runs on every creation that produced a decoded bitmap, including the
        // storage-permission branch.
        if (originalBitmap != null) {
            int bitmapSize = originalBitmap.getByteCount();
            // SIZE is the bitmap's memory size in whole MiB, rounded down. For example, a
            // 4000×3000 ARGB_8888 bitmap takes 48,000,000 bytes, and 48,000,000 / 1024 / 1024
            // rounds down to 45, which falls in the 0.4 band.
            int SIZE = bitmapSize / 1024 / 1024;
            Matrix matrix = new Matrix();
            // Bands: above 100 MiB each side is scaled by 0.333, 31 to 100 by 0.4, and 20 to 30 by
            // 0.7. Below 20, the matrix stays identity and the size is unchanged. A side factor of
            // 0.4 keeps 16% of the pixels.
            if (SIZE > 100) {
                /**比例压缩*/
                matrix.setScale(0.333F, 0.333F);
                /**设置缩放比例*/
                Log.e("saveBitmap", "------if-------100");
            } else if ((SIZE > 30) && (SIZE <= 100)) {
                /**比例压缩*/
                matrix.setScale(0.4F, 0.4F);
                /**设置缩放比例*/
                Log.e("saveBitmap", "------if-------70");
            } else if ((SIZE >= 20) && (SIZE <= 30)) {
                /**比例压缩*/
                matrix.setScale(0.7F, 0.7F);
                /**设置缩放比例*/
                Log.e("saveBitmap", "------if-------20");
            }
            // Builds the scaled copy with filtering on; croppedBitmap now holds it, and rotation
            // works on it later.
            croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        }
        // The possibly scaled bitmap is written to the media store, and the crop view reloads from
        // that Uri. This replaces the direct source load started above.
        // With no decoded bitmap (picker path) or a refused insert there is no Uri; the source load
        // started above then stays.
        String cropUri = croppedBitmap == null ? null : MediaStore.Images.Media.insertImage(this.getContentResolver(), croppedBitmap, null, null);
        if (cropUri != null) {
            mediaCopyUri = Uri.parse(cropUri);
            cropImageView.setImageUriAsync(mediaCopyUri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the copy this activity inserted is deleted; the source image stays where it was.
        if (mediaCopyUri != null) {
            getContentResolver().delete(mediaCopyUri, null, null);
        }
    }

    @Override
    public void bindListeners() {
        // All five clickable views go to onClick, which tells them apart by view id.
        titleText.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        horizontalButton.setOnClickListener(this);
        verticalButton.setOnClickListener(this);
    }

    /**
     * On crop image completed.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.tv_toolbar_search);
        leftText = findViewById(R.id.tv_toolbar_left);
        backButton = findViewById(R.id.iv_toolbar_back);
        cropImageView = findViewById(R.id.cropImageView);
        rotateButton = findViewById(R.id.gallery_ucrop_rotate);
        horizontalButton = findViewById(R.id.horizontal);
        verticalButton = findViewById(R.id.vertical);

        // setupCropView and setActionText both depend on the views found just above, so they have
        // to come after the lookups.
        setupCropView();
        setActionText("下一步");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_process;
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

    public void setupCropView() {
        // Width 4 to height 3 with a fixed ratio; setMinCropResultSize(20, 20) sets the smallest
        // crop result size, in pixels, that the view allows.
        cropImageView.setAspectRatio(4, 3);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setMinCropResultSize(20, 20);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_toolbar_left) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_toolbar_search) {
            cropAndFinish();
        } else if (v.getId() == R.id.gallery_ucrop_rotate) {
            /**
             * 设置旋转参数
             */
            if (croppedBitmap == null) return;
            // Each tap turns the current bitmap 90 degrees clockwise and shows it; four taps bring
            // it back to where it started.
            Matrix m = new Matrix();
            m.setRotate(90);// 90表示顺时针旋转90度
            // The rotated bitmap replaces croppedBitmap, so turns add up; for example, 1600×1200
            // becomes 1200×1600 after one tap.
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), m, true);
            cropImageView.setImageBitmap(croppedBitmap);

        } else if (v.getId() == R.id.horizontal) {
            // Horizontal switches the frame to portrait 3:4 and shows the vertical toggle in its
            // place; vertical restores 4:3. Each press hides itself and shows the other toggle.
            horizontalButton.setVisibility(View.GONE);
            verticalButton.setVisibility(View.VISIBLE);
            cropImageView.setAspectRatio(3, 4);
        } else if (v.getId() == R.id.vertical) {
            cropImageView.setAspectRatio(4, 3);
            horizontalButton.setVisibility(View.VISIBLE);
            verticalButton.setVisibility(View.GONE);
        }
    }

    /**
     * 结束切图，保存获取切图后的Uri
     */
    private void cropAndFinish() {
        // With noOutputImage, nothing is saved and the screen finishes at once with a null Uri and
        // sample size 1. Otherwise the save runs asynchronously and ends in onCropImageComplete.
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

    /**
     * 保存File
     */
    protected Uri createOutputUri() {
        // An explicit output Uri is used as is. A null or empty one becomes a cache temp file
        // whose extension follows the format: .jpg for JPEG, .png for PNG, and .webp for anything
        // else.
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
                // The failure is rethrown unchecked, so it surfaces as an exception instead of an
                // error result.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result from any request, whether the picker or the publish screen, finishes
        // this screen.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                cancelAndFinish();
            }

            if (resultCode == Activity.RESULT_OK) {
                // A picked image is loaded directly, without the decode, scaling and media store
                // copy done in onCreate, so rotate does nothing when onCreate decoded no bitmap.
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
        // grant array, as returned for an interrupted request, counts as denied and cancels.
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
        // If getError() is null, the publish screen opens, with getUri() as both cover and work Uri
        // or with getBitmap() passed through the static sharedBitmap field. Otherwise a toast is
        // shown and the screen stays open.
        if (result.getError() == null) {
            Intent intent = new Intent(this, GalleryPublishActivity.class);
            intent.putExtra("SAMPLE_SIZE", result.getSampleSize());
            if (result.getUri() != null) {
                intent.putExtra("cover_uri", result.getUri());
                intent.putExtra("work_uri", result.getUri());
            } else {
                GalleryPublishActivity.sharedBitmap = result.getBitmap();
            }
            // The publish screen's answer comes back through onActivityResult, where a canceled
            // result finishes this screen.
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; only the dialog's positive button leaves the screen.
        showCancelDialog();
    }

    private void showCancelDialog() {
        // The positive button returns RESULT_CANCELED and finishes; the negative button only
        // closes the dialog and keeps the crop open.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setMessage("您要取消发布吗？");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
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

    protected void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Build crop image activity result intent with the given crop result data
     */
    protected Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {
        // Crop points, rect, rotation and whole-image rect are read from the view when this is
        // called, so they describe its state at that moment.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so this activity receives load and crop callbacks only between
        // onStart and onStop.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }
}
