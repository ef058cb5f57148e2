/*
 * Loads the classification topics, each carrying its list of contents, and hands them to a
 * ClassificationView. loadTopics reads a ready flag from PreferenceStore under
 * updateFlagKey(2662). When the flag is 1, topics and their contents are read from the LitePal
 * tables; otherwise CategoryLoader fetches them. The local read is accepted only when there is at
 * least one topic and every topic has contents. In any other case the flag is reset to 0 and the
 * network path runs instead.
 */
package com.drabedex.module.like.classification;

import android.util.Log;

import com.drabedex.module.common.base.DataCallback;
import com.drabedex.module.common.bean.CatContentsBean;
import com.drabedex.module.common.bean.ClassificationTopicItem;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.loader.CategoryLoader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClassificationPresenter {
    private ClassificationView view;
    private int retryCount = 0;
    /**
     * Cleared and refilled on each successful load, and this same list instance is what showTopics
     * receives, so a later load changes the list the view already holds.
     */
    public List<ClassificationTopicItem> topicItems = new ArrayList<>();

    public ClassificationPresenter(ClassificationView view) {
        this.view = view;
    }

    public void loadTopics() {
        // 是否已缓存到本地
        int isDatabase = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2662), 0);
        Log.e("====app_update_data=", "=======getClassificationTopicList==" + isDatabase);
        if (isDatabase == 1) {
            loadTopicsFromDatabase();
        } else {
            fetchTopicsFromNetwork();
        }
    }

    public void fetchTopicsFromNetwork() {
        CategoryLoader loader = new CategoryLoader();
        loader.loadCategories(new DataCallback<List<ClassificationTopicItem>>() {
            @Override
            public void onSuccess(List<ClassificationTopicItem> result) {
                Log.e("onSuccess----66------", "" + result.size());
                // A null or empty result is treated like an error: the view is told there is
                // nothing to show.
                if (null != result && result.size() > 0) {
                    topicItems.clear();
                    topicItems.addAll(result);
                    view.showTopics(topicItems);
                } else {
                    view.showEmpty();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The error code and message are dropped, so the view cannot tell a failed load
                // from an empty one.
                view.showEmpty();
            }
        });
    }

    /**
     * With no stored topics the flag is cleared and the topics are fetched from the network.
     */
    private void loadTopicsFromDatabase() {
        // Topics are the rows whose parentid is 2662, with the highest orders value first.
        List<ClassificationTopicItem> groups = queryTopics(2662);
        if (null != groups && groups.size() > 0) {
            // childLists.get(i) belongs to groups.get(i), because queryContentsForTopics appends
            // exactly one list per topic, in the same order.
            List<List<CatContentsBean>> childLists = queryContentsForTopics(groups);

            // 任一分类没有内容时为 0
            int allHaveContents = 1;
            for (int i = 0; i < groups.size(); i++) {
                List<CatContentsBean> childList = childLists.get(i);
                if (null != childList && childList.size() > 0) {
                    groups.get(i).setCat_contents(childList);
                } else {
                    // One empty topic rejects the whole local result: for three topics with 5, 0
                    // and 4 contents, the flag drops to 0 and everything is fetched again.
                    allHaveContents = 0;
                }
            }
            if (null != groups && groups.size() > 0 && allHaveContents == 1) {
                topicItems.clear();
                topicItems.addAll(groups);
                view.showTopics(topicItems);
            } else {
                // With the flag back at 0, later loadTopics calls also go to the network until the
                // flag is set to 1 again.
                PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2662), 0);
                fetchTopicsFromNetwork();
                view.showEmpty();
            }
        } else {
            PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2662), 0);
            fetchTopicsFromNetwork();
        }
    }

    private List<ClassificationTopicItem> queryTopics(int catid) {
        return DataSupport.where("parentid = ?", catid + "")
                .order("orders desc")
                .find(ClassificationTopicItem.class);
    }

    private List<List<CatContentsBean>> queryContentsForTopics(List<ClassificationTopicItem> topics) {
        List<List<CatContentsBean>> allChildData = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            // Inserting at index i is the same as appending, because the list already holds
            // exactly i entries at this point.
            allChildData.add(i,
                    DataSupport
                            .where("catid = ?", topics.get(i).getCatid() + "")
                            .order("star desc, conid desc")
                            .find(CatContentsBean.class));
        }
        return allChildData;
    }
}
