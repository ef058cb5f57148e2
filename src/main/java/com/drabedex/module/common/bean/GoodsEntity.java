/*
 * Holds only a goods title, read from JSON and exposed by one getter.
 */
package com.drabedex.module.common.bean;

/**
 * A goods item.
 */
public class GoodsEntity {

    private String title;

    public String getTitle() {
        return title;
    }
}
