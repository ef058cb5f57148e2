// Stand-in for uCrop's OverlayView: the dimmed frame over the picture. It keeps its settings;
// the frame is the picture's centred window (see GestureCropImageView).
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OverlayView extends View {

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDimmedColor(int color) {
    }

    public void setShowCropFrame(boolean show) {
    }

    public void setShowCropGrid(boolean show) {
    }

    public void setFreestyleCropEnabled(boolean enabled) {
    }
}
