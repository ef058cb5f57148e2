/*
 * A Glide bitmap transformation that rounds corners with a radius fixed at construction from 6 dp,
 * for example 18 px at density 3. Equality, the hash and the disk cache key all depend on that
 * radius.
 */
package com.drabedex.module.common.widget.list.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds a picture's corners by 6 dp.
 */
public class RoundedCornerTransformation extends BitmapTransformation {

    private static final String ID = "com.drabedex.module.common.widget.list.transform.RoundedCornerTransformation";
    private final int radius;

    public RoundedCornerTransformation(Context context) {
        radius = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight play no part; the bitmap Glide hands in is rounded at its own
        // size.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    /**
     * Glide compares transformations to reuse cached results, so two instances with the same
     * radius count as equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransformation && ((RoundedCornerTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key joins the class id and the radius, so a different radius gives a different
        // cached file.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
