/*
 * Serializable wrapper that holds one list of ClassificationTopicItem in a package-private field,
 * reached through a plain getter and setter.
 */
package com.drabedex.module.like.data.bean;

import com.drabedex.module.common.bean.ClassificationTopicItem;

import java.io.Serializable;
import java.util.List;

public class ClassificationTopicItemParser implements Serializable {

    List<ClassificationTopicItem> data;

    public List<ClassificationTopicItem> getData() {
        return data;
    }

    public void setData(List<ClassificationTopicItem> data) {
        this.data = data;
    }

}
