package com.drabedex.module.common.widget.banner;

/**
 * A tap on a banner page; position indexes the list given to setPages.
 */
public interface OnBannerItemClickListener {
    void onItemClick(int position);
}
