/*
 * Wraps Glide calls that load a URL or Uri into an ImageView, optionally with a placeholder
 * resource and a rounded-corner or circle transform. Each call starts a new request bound to the
 * given context's lifecycle, so a request made for a context that is gone is dropped with it.
 */
package com.drabedex.module.common.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads pictures into views with Glide.
 */
public class ImageLoader2 {

    public static void load(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void load(Context context, String url, ImageView view, int placeholder) {
        // The placeholder is a drawable resource id, shown until the picture arrives.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder)).into(view);
    }

    /** With corners rounded by radius px. */
    public static void load(Context context, String url, ImageView view, int radius, int placeholder) {
        // RoundedCorners works in pixels, so the same radius looks smaller on denser screens.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).transform(new RoundedCorners(radius))).into(view);
    }

    /** Cut to a circle (avatars). */
    public static void loadAvatar(Context context, String url, ImageView view, int placeholder) {
        // circleCropTransform gives new options with a circle crop, to which the placeholder is
        // added.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholder)).into(view);
    }

    /** With slightly rounded corners. */
    public static void loadRoundImage(Context context, String url, ImageView view, int placeholder) {
        // Fixed radius of 10 px, passed on to the five-argument load.
        load(context, url, view, 10, placeholder);
    }

    public static void load(Context context, Uri uri, ImageView view) {
        Glide.with(context).load(uri).into(view);
    }
}
