package com.drabedex.module.common.support;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap compression, saving and scaling.
 */
public class BitmapUtils {

    /** JPEG bytes of the bitmap, quality lowered step by step until they fit in maxKb (or 10 is reached). */
    public static byte[] compressToBytes(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache folder and returns the file. The second
     * argument is the file's kind in its name (the publish screen passes 0).
     */
    public static File saveBitmap(Bitmap bitmap, int kind) {
        File file = new File(PrefKeys.getAppContext().getCacheDir(), "bitmap_" + kind + "_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            file.delete();
        }
        return file;
    }

    /** A copy of the drawable scaled to width x height. */
    public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        return new BitmapDrawable(PrefKeys.getAppContext().getResources(), Bitmap.createScaledBitmap(source, width, height, true));
    }
}
