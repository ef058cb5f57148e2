/*
 * CropImageView that draws itself rotated by degree around its own center. setDegree stores the
 * angle and invalidates, so the next draw applies it.
 */
package com.drabedex.module.shop.gallery.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.theartofdev.edmodo.cropper.CropImageView;

public class RotatingImageView extends CropImageView {
    /**
     * Degrees; positive values turn clockwise on the Android canvas, and 0 draws unrotated.
     */
    int degree = 0;

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getTop();
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        // Parent-relative bounds, so the difference is the view's own width and height.
        int width = right - left;
        int height = bottom - top;
        float cx = width / 2f;
        float cy = height / 2f;// 中心位置(cx,cy)
        // Save and restore keep the rotation from affecting anything drawn on the canvas
        // afterwards.
        canvas.save();
        canvas.rotate(degree, cx, cy);// 旋转画布, degrees 为旋转角度
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setDegree(int degree) {
        this.degree = degree;
        invalidate();
    }
}
