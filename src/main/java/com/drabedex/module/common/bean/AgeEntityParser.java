package com.drabedex.module.common.bean;

import java.util.List;

/**
 * Wrapper of a category list: {"data":[...]}.
 */
public class AgeEntityParser {

    private List<AgeEntity> data;

    public List<AgeEntity> getData() {
        return data;
    }
}
