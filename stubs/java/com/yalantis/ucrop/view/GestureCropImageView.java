// Stand-in for uCrop's GestureCropImageView: no gestures; the crop frame is the largest window of
// the target aspect ratio centred in the picture, and getViewBitmap gives that window, scaled down
// to the maximum result size.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class GestureCropImageView extends TransformImageView {

    private float targetAspectRatio;
    private int maxSizeX, maxSizeY;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setRotateEnabled(boolean enabled) {
    }

    public void setMaxResultImageSizeX(int size) {
        maxSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxSizeY = size;
    }

    /** Width / height of the frame; 0 takes the picture's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
    }

    /** Without gestures the picture already fills the frame. */
    public void setImageToWrapCropBounds() {
    }

    public Bitmap getViewBitmap() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) w / h;
        int cw = w, ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        float scale = Math.min(maxSizeX > 0 ? (float) maxSizeX / cw : 1f, maxSizeY > 0 ? (float) maxSizeY / ch : 1f);
        return scale < 1f ? Bitmap.createScaledBitmap(cut, Math.round(cw * scale), Math.round(ch * scale), true) : cut;
    }
}
