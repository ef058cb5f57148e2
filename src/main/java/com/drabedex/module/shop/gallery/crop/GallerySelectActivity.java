/*
 * Crop screen built on uCrop's UCropView. initView sets defaults (scaling only, fixed frame,
 * output up to 800x600), attaches the load listener and then applies intent extras that may
 * override the aspect ratio and maximum size. The OK button passes the view's bitmap to the static
 * cropCallback and finishes. The reset button opens PhotoPicker, and a picked image goes to
 * uCrop's own activity. Errors are reported as result 96 with the throwable attached.
 */
package com.drabedex.module.shop.gallery.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.support.PhotoPicker;
import com.drabedex.module.shop.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.IOException;

/**
 * 图片裁剪页
 */
public class GallerySelectActivity extends BaseBackActivity implements View.OnClickListener {
    public interface CropCallback {
        void onCropped(Bitmap bitmap);
    }

    /**
     * Static, so whatever was assigned before this screen opened receives the bitmap; when null
     * the bitmap is dropped, but the screen still finishes.
     */
    static CropCallback cropCallback;
    /**
     * Output Uri from the intent, reused as the destination when a newly picked image is cropped.
     */
    Uri outputUri;
    UCropView cropView;
    GestureCropImageView cropImageView;
    OverlayView overlayView;
    FloatingActionButton okButton, resetButton;

    private TransformImageView.TransformImageListener cropListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            // Fade the crop view in once the image has loaded.
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ucrop_fade_in);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cropView.setVisibility(View.VISIBLE);
                    // Fits the image to cover the crop frame as the view becomes visible.
                    cropImageView.setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cropView.startAnimation(fadeInAnimation);
        }

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onRotate(float currentAngle) {

        }

        // Reports the failure as the activity result and closes.
        @Override
        public void onLoadFailure(Exception e) {
            setErrorResult(e);
            finish();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_crop;
    }

    @Override
    public void initListener() {
        okButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        cropView = (UCropView) findViewById(R.id.gallery_ucrop);
        okButton = (FloatingActionButton) findViewById(R.id.gallery_ucrop_ok);
        resetButton = (FloatingActionButton) findViewById(R.id.gallery_ucrop_reset);
        configureCropView();
        // Attached before applyIntentExtras starts the image load, so load completion and failure
        // both reach the listener.
        cropImageView.setTransformImageListener(cropListener);
        applyIntentExtras(getIntent());
    }

    @Override
    protected int getTitleResId() {
        return R.string.sdcard_no_exist;
    }

    private void configureCropView() {

        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        cropImageView.setScaleEnabled(true);
        // Only pinch scaling; rotation gestures are ignored.
        cropImageView.setRotateEnabled(false);
        // Default output limit, replaced only when the intent sets both maximum sizes.
        cropImageView.setMaxResultImageSizeX(800);
        cropImageView.setMaxResultImageSizeY(600);
        overlayView.setDimmedColor(Color.parseColor("#AA000000"));
        overlayView.setShowCropFrame(true);
        overlayView.setShowCropGrid(false);
        // The frame keeps the target aspect ratio instead of being resizable by drag.
        overlayView.setFreestyleCropEnabled(false);
    }

    private void applyIntentExtras(Intent intent) {
        // Keys follow uCrop's extra names, so an intent built for uCrop configures this screen
        // too.
        Uri inputUri = intent.getParcelableExtra("com.yalantis.ucrop.InputUri");
        outputUri = intent.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        // A missing Uri sets the error result and finishes, but the remaining extras are still
        // read below.
        if (inputUri == null || outputUri == null) {
            setErrorResult(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        } else {
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        }
        final boolean useAspectRatio = intent.getBooleanExtra("com.yalantis.ucrop.CropAspectRatio", false);
        if (useAspectRatio) {
            float aspectRatioX = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0);
            float aspectRatioY = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0);

            // E.g. X=16, Y=9 gives a ratio of about 1.78. A non-positive value gives 0, which
            // uCrop treats as the source image's own ratio.
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            } else {
                cropImageView.setTargetAspectRatio(0);
            }
        }
        final boolean shouldUseMaxBitmapSize = intent.getBooleanExtra(UCrop.EXTRA_MAX_SIZE_SET, false);
        if (shouldUseMaxBitmapSize) {
            int maxSizeX = intent.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0);
            int maxSizeY = intent.getIntExtra("com.yalantis.ucrop.MaxSizeY", 0);
            // Both sizes must be positive; otherwise the 800x600 default stays.
            if (maxSizeX > 0 && maxSizeY > 0) {
                cropImageView.setMaxResultImageSizeX(maxSizeX);
                cropImageView.setMaxResultImageSizeY(maxSizeY);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_ucrop_reset) {
            PhotoPicker.getInstance().pickPhoto(this);
        } else if (v.getId() == R.id.gallery_ucrop_ok) {
            cropAndReturn();
        }
    }

    private void cropAndReturn() {
        try {
            final Bitmap result = cropImageView.getViewBitmap();
            if (result != null) {
                if (cropCallback != null) cropCallback.onCropped(result);
                finish();
            } else {
                // A null bitmap sets the error result but leaves the screen open.
                setErrorResult(new NullPointerException("CropImageView.cropImage() returned null."));
            }
        } catch (Exception e) {
            setErrorResult(e);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under the pick request code (uCrop's crop screen answers under the same code)
        // that carry no crop output are treated as a picked image and handed to cropping.
        if (requestCode == PhotoPicker.REQUEST_PICK && (data == null || UCrop.getOutput(data) == null)) {
            // A cancelled pick arrives with null data and ends in the toast in startUCrop.
            startUCrop(data);
        }
    }

    private void startUCrop(Intent data) {
        // no data is returned when the picker was cancelled
        Uri imageUri = data != null ? data.getData() : null;

        if (imageUri != null) {
            try {
                // The decoded bitmap is not kept. If decoding throws IOException, the empty catch
                // leaves the screen unchanged and uCrop is not started.
                MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                // 4:3 at up to 800x600, the same as this screen's defaults.
                // The screen's output Uri is the destination.
                UCrop.of(imageUri, outputUri).withAspectRatio(4f, 3f).withMaxResultSize(800, 600).start(GallerySelectActivity.this);
            } catch (IOException e) {

            }
        } else {
            // Shown when the pick result carries no image Uri.
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void setErrorResult(Throwable throwable) {
        // 96 is uCrop's error result code, and the key is uCrop's error extra, so UCrop.getError
        // can read the throwable back.
        setResult(96, new Intent().putExtra("com.yalantis.ucrop.Error", throwable));
    }
}
