package com.drabedex.module.video.data.model;

/**
 * One cell of a series' episode grid. Preview cells are the loaded episodes and can be played.
 */
public class VipIconItem {
    private int iconRes;
    private boolean preview;
    private int price;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /** Only loaded episodes (preview cells) play. */
    public boolean isAvailable() {
        return preview;
    }
}
