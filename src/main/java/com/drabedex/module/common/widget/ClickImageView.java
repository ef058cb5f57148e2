package com.drabedex.module.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image button of the player screens.
 */
public class ClickImageView extends AppCompatImageView {

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
