/*
 * Loads a category's products either from the local LitePal table or from the network API. The
 * choice depends on a per-category preference flag. Local results that come back empty fall back
 * to the network up to two times before an error is shown.
 */
package com.drabedex.module.shop.topic;

import android.util.Log;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.shop.model.TopicListApi;
import com.drabedex.module.shop.model.impl.TopicListApiImpl;

import java.util.List;

import org.litepal.crud.DataSupport;

public class TopicPresenter implements TopicContract.Presenter {
    private TopicListApi dataSource;
    private TopicContract.View2 view;
    /**
     * Only ever incremented, so it counts empty local results across every loadPage call on this
     * presenter.
     */
    private int retryCount = 0;

    public TopicPresenter(TopicContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
        dataSource = new TopicListApiImpl();
    }

    @Override
    public void loadPage( int categoryId) {
        // The stored int is turned into a string, so only a stored value of exactly 1 selects the
        // local table; a missing key reads as 0 and goes to the network.
        String  app_update_data = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(categoryId), 0) + "";
        Log.e("====app_update_data=", "=========" + app_update_data);
      if (app_update_data.equals("1")) {
            loadFromLocal(categoryId);
        } else {
            loadFromNetwork(categoryId);
        }
    }

    public void loadFromNetwork(int categoryId) {
        dataSource.getTopicList(categoryId,new TopicListApi.TopicListCallback() {
            @Override
            public void onTopicsLoaded(List<SongEntity> songs) {
                // showLoading runs after showSongs because it hides the progress and message views
                // once results are shown.
                view.showSongs(songs);
                view.showLoading();
            }

            @Override
            public void onError() {
                view.showError();
            }
        });
    }

    private void loadFromLocal(int categoryId) {
        List<SongEntity> entitys = queryLocal(categoryId);
        if (entitys != null && entitys.size() > 0) {
            Log.e("====", "====13====");
            view.showSongs(entitys);
            view.showLoading();
        } else {
            Log.e("====", "====14====");
            // The first and second empty results fall back to the network (count 1 and 2); the
            // third and any later ones show the error (count 3 and up).
            if (++retryCount < 3) {
                loadFromNetwork(categoryId);
            } else {
                view.showError();
            }
        }
    }

    private List<SongEntity> queryLocal(int categoryId) {
        // Rows must have category "0" and a catid equal to the requested id, and are returned with
        // the highest star value first.
        return DataSupport.where("category = ? and catid = ?", "0", categoryId + "").order("star desc").find(SongEntity.class);
    }

    @Override
    public void detach() {

    }

}
