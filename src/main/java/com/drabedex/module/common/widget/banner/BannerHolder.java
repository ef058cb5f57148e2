/*
 * Creates one full-page ImageView, then loads a URL into it through ImageLoader2.
 */
package com.drabedex.module.common.widget.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.module.common.image.ImageLoader2;

/**
 * One banner page: the picture at a URL, filling the page.
 */
public class BannerHolder {

    private ImageView imageView;

    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * createView must run first, because this writes into the view it stored; the picture depends
     * only on url.
     */
    public void update(Context context, int position, String url) {
        ImageLoader2.load(context, url, imageView);
    }
}
