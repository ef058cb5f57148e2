/*
 * Fetches the category topic lists for parent id 2662 and hands them to a DataCallback, keeping a
 * local LitePal copy to fall back on. loadCategories first asks the server for a list version and
 * compares it with the version stored under "category_home_list_ver1". A newer or wholly unknown
 * version triggers loadTopicLists; otherwise the database copy is read. loadTopicLists parses the
 * reply, replaces the stored topics and contents, records the update flag and version, and returns
 * the saved topics. Network errors, failures and parse exceptions fall back to loadFromDatabase,
 * which reports either the stored topics or an error through the same callback.
 */
package com.drabedex.module.like.loader;

import com.drabedex.module.common.base.DataCallback;
import com.drabedex.module.common.bean.CatContentsBean;
import com.drabedex.module.common.bean.ClassificationTopicItem;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.like.model.ClassificationList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CategoryLoader {

    public void loadCategories(DataCallback callback) {
        new HttpRequest.Builder()
                .baseUrl("https://api.kidsongs.example/api/")
                .path("ver/2662")
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        loadFromDatabase(callback);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadFromDatabase(callback);
                    }

                    public void handleResponse(String response) {
                        PreferenceStore ps = PreferenceStore.getInstance();
                        // The stored version defaults to 0 when no list has ever been saved.
                        int localVer = ps.getInt("category_home_list_ver1", 0);

                        ClientVersion clientVersion;
                        int ver = 0;
                        // Any decode or parse exception is swallowed and leaves ver at 0, which
                        // the check below treats as no server version.
                        try {
                            String result = StringUtils.decode(response);
                            clientVersion = JsonParser.fromJson(result, ClientVersion.class);
                            ver = StringUtils.toInt(clientVersion.getList_ver());
                        } catch (Exception e) {
                        }
                        // fetch the lists when the server has a newer version, or when no version is known at all
                        if ((ver != 0 && ver > localVer) || (localVer == 0 && ver == 0)) {
                            // Worked cases: stored 5 and server 7 fetches; stored 5 and server 5
                            // or 3 reads the database; stored 5 with an unparsable reply (ver 0)
                            // reads the database; stored 0 with ver 0 fetches with t=0.
                            loadTopicLists(callback, ver);
                        } else {
                            loadFromDatabase(callback);
                        }
                    }
                });
    }

    public void loadTopicLists(DataCallback callback, int ver) {
        new HttpRequest.Builder()
                .baseUrl("https://api.kidsongs.example/api/")
                .path("lists/2662?t=" + ver)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        loadFromDatabase(callback);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadFromDatabase(callback);
                    }

                    public void handleResponse(String response) {
                        List<ClassificationTopicItem> topics;
                        try {
                            String result = StringUtils.decode(response);
                            // The reply is a bare JSON array, and wrapping it as the data field
                            // lets it parse into ClassificationList.
                            result = "{\"data\":" + result + "}";

                            ClassificationList topicList;
                            topicList = JsonParser.fromJson(result, ClassificationList.class);
                            topics = topicList.getData();
                        } catch (Exception e) {
                            // A parse failure falls back to the stored copy and skips the save and
                            // preference updates below.
                            loadFromDatabase(callback);
                            return;
                        }
                        // Saving changes topics in place. Topics with no contents are removed, and
                        // each remaining topic's contents are replaced by the database-ordered
                        // rows, so the callback receives the stored form.
                        saveToDatabase(topics);

                        // The flag and version are written only after a successful parse and save.
                        // ver is the value compared in loadCategories, so the next call with the
                        // same server version reads the database.
                        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2662), 1);
                        PreferenceStore.getInstance().putInt("category_home_list_ver1", ver);
                        callback.onSuccess(topics);
                    }
                });
    }

    /**
     * Clears every stored topic and content row under parent 2662 before writing, so the tables
     * end up holding only this response. Topics with null or empty contents are removed from the
     * list and not saved, and a null or empty list leaves the tables empty.
     */
    private void saveToDatabase(List<ClassificationTopicItem> topics) {
        DataSupport.deleteAll(ClassificationTopicItem.class, "parentid = ?", "2662");
        DataSupport.deleteAll(CatContentsBean.class, "parentid = ?", "2662");
        if (topics != null && topics.size() > 0) {
            for (Iterator<ClassificationTopicItem> iterator = topics.iterator(); iterator.hasNext(); ) {
                ClassificationTopicItem t = iterator.next();
                List<CatContentsBean> contents = t.getCat_contents();
                if (contents != null && contents.size() > 0) {
                    // Stamps each content row with its topic's parentid and catid so that the
                    // later catid and parentid queries find it.
                    for (CatContentsBean bean : contents) {
                        bean.setParentid(t.getParentid());
                        bean.setCatid(t.getCatid());
                    }
                    t.setCat_contents(saveTopicAndContents(t, contents, t.getCatid()));
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Deletes rows with the same catid before saving the topic and its contents, so a catid that
     * appears twice in one response keeps only the last copy. Returns the contents reread from the
     * database, ordered by star and then conid, both descending.
     */
    private List<CatContentsBean> saveTopicAndContents(ClassificationTopicItem topic, List<CatContentsBean> contents, String catid) {
        DataSupport.deleteAll(ClassificationTopicItem.class, "catid = ?", catid);
        List<ClassificationTopicItem> topics = new ArrayList<ClassificationTopicItem>();
        topics.add(topic);
        DataSupport.saveAll(topics);

        DataSupport.deleteAll(CatContentsBean.class, "catid = ?", catid);
        DataSupport.saveAll(contents);
        return queryContents(catid);
    }

    private List<CatContentsBean> queryContents(String catid) {
        return DataSupport
                .where("catid = ?", catid)
                .order("star desc, conid desc")
                .find(CatContentsBean.class);
    }

    /**
     * Pairs each topic with the list at the same index from queryContentsForTopics. An empty or
     * null topic result reports onError with code 0 and a fixed message.
     */
    private void loadFromDatabase(DataCallback callback) {
        List<ClassificationTopicItem> topics = queryTopics(2662);
        if (topics != null && topics.size() > 0) {
            List<List<CatContentsBean>> contents = queryContentsForTopics(topics);
            for (int i = 0; i < topics.size(); i++) {
                topics.get(i).setCat_contents(contents.get(i));
            }
            callback.onSuccess(topics);
        } else {
            callback.onError(0, "数据库数据获取错误");
        }
    }

    /**
     * parentid is compared as a string, so the int id is turned into text. Topics come back with
     * the highest orders first.
     */
    private List<ClassificationTopicItem> queryTopics(int parentId) {
        return DataSupport
                .where("parentid = ?", parentId + "")
                .order("orders desc")
                .find(ClassificationTopicItem.class);
    }

    /**
     * Runs one query per topic and appends the results in topic order, so index i of the result
     * belongs to topics.get(i).
     */
    private List<List<CatContentsBean>> queryContentsForTopics(List<ClassificationTopicItem> topics) {
        List<List<CatContentsBean>> list = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            List<CatContentsBean> entities = DataSupport
                    .where("catid = ?", topics.get(i).getCatid() + "")
                    .order("star desc, conid desc")
                    .find(CatContentsBean.class);
            list.add(i, entities);
        }
        return list;
    }
}
