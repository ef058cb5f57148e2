/*
 * One classification topic with its ids, name and entry list, read from JSON and storable as a
 * LitePal row; only the entry list can be replaced after reading.
 */
package com.drabedex.module.common.bean;

import java.util.List;
import org.litepal.crud.DataSupport;

/**
 * A classification topic with its entries.
 */
public class ClassificationTopicItem extends DataSupport {

    private String catid;
    private String parentid;
    private String catname;
    private int orders;
    /**
     * Null when the JSON has no cat_contents key.
     */
    private List<CatContentsBean> cat_contents;

    public String getCatid() {
        return catid;
    }

    public String getParentid() {
        return parentid;
    }

    public String getCatname() {
        return catname;
    }

    public List<CatContentsBean> getCat_contents() {
        return cat_contents;
    }

    public void setCat_contents(List<CatContentsBean> cat_contents) {
        this.cat_contents = cat_contents;
    }
}
