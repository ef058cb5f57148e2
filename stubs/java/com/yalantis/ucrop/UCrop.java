// Stand-in for uCrop's UCrop builder: puts the source, destination, aspect ratio and size limit in
// uCrop's intent extras and starts the crop screen for REQUEST_CROP. The stand-in has no crop
// screen of its own; the calling activity, which reads uCrop's extras, is started as that screen.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_MAX_SIZE_SET = EXTRA_PREFIX + ".MaxSizeSet";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_PREFIX + ".InputUri", source);
        extras.putParcelable(EXTRA_PREFIX + ".OutputUri", destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_PREFIX + ".AspectRatioX", x);
        extras.putFloat(EXTRA_PREFIX + ".AspectRatioY", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_PREFIX + ".MaxSizeX", width);
        extras.putInt(EXTRA_PREFIX + ".MaxSizeY", height);
        extras.putBoolean(EXTRA_MAX_SIZE_SET, true);
        return this;
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_PREFIX + ".OutputUri");
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, activity.getClass()).putExtras(extras), REQUEST_CROP);
    }
}
