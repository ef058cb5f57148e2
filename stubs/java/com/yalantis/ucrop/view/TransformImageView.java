// Stand-in for uCrop's TransformImageView: an ImageView that loads a picture from a Uri and tells
// its listener when the load is done or failed.
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;

public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected Bitmap bitmap;
    protected TransformImageListener listener;

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.listener = listener;
    }

    public void setImageUri(Uri imageUri, Uri outputUri) throws Exception {
        // Decodes on the calling thread at full size and ignores outputUri; uCrop loads on a
        // background task, samples the picture down and applies its EXIF rotation.
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())
                ? new FileInputStream(imageUri.getPath()) : getContext().getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            if (listener != null) {
                listener.onLoadFailure(new IllegalArgumentException("cannot load " + imageUri));
            }
            return;
        }
        setImageBitmap(bitmap);
        if (listener != null) {
            listener.onLoadComplete();
        }
    }
}
