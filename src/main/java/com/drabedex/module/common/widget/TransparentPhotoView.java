/*
 * Adds nothing to AppCompatImageView; only the AttributeSet constructor exists, so it can be made
 * only the way layout inflation makes views.
 */
package com.drabedex.module.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The picture of one picture-book page.
 */
public class TransparentPhotoView extends AppCompatImageView {

    public TransparentPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
