// Stand-in for Android-Image-Cropper's CropImageView: shows a picture and cuts from it the largest
// centred crop window of the set aspect ratio (the whole picture when the ratio is not fixed); no
// dragging of the window. Loading and saving finish on the main looper, as the library's tasks do.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends FrameLayout {

    public enum RequestSizeOptions { NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    private final ImageView imageView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private Uri imageUri;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private OnSetImageUriCompleteListener uriListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** Decodes the picture at uri, shows it and tells the listener (with the error if it failed). */
    public void setImageUriAsync(final Uri uri) {
        // Decodes on the calling thread at full size with no EXIF rotation, and only the listener
        // call is posted; the library loads on a background task, samples large pictures down and
        // rotates by EXIF.
        Exception error = null;
        try (InputStream in = open(uri)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null) {
                throw new IllegalArgumentException("not a picture: " + uri);
            }
            setImageBitmap(b);
            imageUri = uri;
        } catch (Exception e) {
            error = e;
        }
        final Exception failure = error;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (uriListener != null) {
                    uriListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                }
            }
        });
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        fixedAspectRatio = true;
    }

    /** Kept for the caller; the centred window is never smaller than the picture allows. */
    public void setMinCropResultSize(int width, int height) {
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        uriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getRotatedDegrees() {
        // Always 0 because nothing here rotates the picture; the library reports its current
        // rotation, EXIF included.
        return 0;
    }

    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The largest window of the aspect ratio centred in the picture. */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (!fixedAspectRatio) {
            return new Rect(0, 0, w, h);
        }
        // The library starts its window inset from the edges by a padding ratio and lets the user
        // move it; here it is always the largest centred one, e.g. 1000x600 at 4:3 gives Rect(100,
        // 0, 900, 600).
        int cw = w, ch = w * aspectY / aspectX;
        if (ch > h) {
            ch = h;
            cw = h * aspectX / aspectY;
        }
        int left = (w - cw) / 2, top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    public float[] getCropPoints() {
        Rect r = getCropRect();
        return r == null ? null : new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /** Cuts the window, sizes it as asked, writes it to saveUri and hands the result to the listener. */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat format, int quality, int reqWidth, int reqHeight,
                                      RequestSizeOptions options) {
        // Crops, scales and writes on the calling thread; the library does this on a background
        // task.
        Exception error = null;
        try {
            if (bitmap == null) {
                throw new IllegalStateException("no picture to crop");
            }
            Rect r = getCropRect();
            Bitmap cropped = resize(Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()), reqWidth, reqHeight, options);
            try (OutputStream out = saveUri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(saveUri.getScheme())
                    ? new FileOutputStream(saveUri.getPath()) : getContext().getContentResolver().openOutputStream(saveUri)) {
                cropped.compress(format, quality, out);
            }
        } catch (Exception e) {
            error = e;
        }
        // Rotation is always 0 and sample size 1 here.
        final CropResult result = new CropResult(imageUri, null, error == null ? saveUri : null, error,
                getCropPoints(), getCropRect(), getWholeImageRect(), 0, 1);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cropListener != null) {
                    cropListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    private static Bitmap resize(Bitmap b, int reqWidth, int reqHeight, RequestSizeOptions options) {
        // SAMPLING leaves the cut untouched here; the library uses it to decode the crop with a
        // sample size toward the requested size.
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE || options == RequestSizeOptions.SAMPLING) {
            return b;
        }
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(b, reqWidth, reqHeight, true);
        }
        float scale = Math.min((float) reqWidth / b.getWidth(), (float) reqHeight / b.getHeight());
        if (scale >= 1 && options == RequestSizeOptions.RESIZE_INSIDE) {
            return b;
        }
        return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true);
    }

    private InputStream open(Uri uri) throws Exception {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return getContext().getContentResolver().openInputStream(uri);
    }

    /** The outcome of a crop. */
    public static class CropResult {
        private final Uri originalUri;
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final Rect wholeImageRect;
        private final int rotation;
        private final int sampleSize;

        CropResult(Uri originalUri, Bitmap bitmap, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                   Rect wholeImageRect, int rotation, int sampleSize) {
            this.originalUri = originalUri;
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.wholeImageRect = wholeImageRect;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public Rect getWholeImageRect() {
            return wholeImageRect;
        }

        public int getRotation() {
            return rotation;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
