package com.drabedex.module.common.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide's request builders (format, placeholder and transform chain on the builder).
 */
public class GlideManager {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
