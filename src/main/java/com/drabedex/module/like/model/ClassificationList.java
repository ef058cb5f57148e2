/*
 * Holds the topic array that CategoryLoader wraps under a data key before JSON parsing.
 */
package com.drabedex.module.like.model;

import com.drabedex.module.common.bean.ClassificationTopicItem;

import java.io.Serializable;
import java.util.List;

public class ClassificationList implements Serializable {
    List<ClassificationTopicItem> data;

    public List<ClassificationTopicItem> getData() {
        return data;
    }
}
