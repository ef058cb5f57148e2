package com.drabedex.module.common.widget.banner;

/**
 * Makes one holder for each page of a ConvenientBanner.
 */
public interface BannerHolderCreator<T> {
    T createHolder();
}
