/*
 * Receives classification results: a topic list to display, or a signal that nothing is available.
 */
package com.drabedex.module.like.classification;

import com.drabedex.module.common.bean.ClassificationTopicItem;

import java.util.List;

public interface ClassificationView {
    void showTopics(List<ClassificationTopicItem> topics);
    void showEmpty();
}
