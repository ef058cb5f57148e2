/*
 * Loads the VIP screen's data for a VipView, where a preference flag chooses between building a
 * HomeDataBuffer from two locally stored song lists and asking a HomeSongModel repository.
 * Creating the presenter registers it with the view, and start() begins loading. Each path ends
 * either in hideLoading followed by showData, or in showLoadError.
 */
package com.drabedex.module.like.vip;

import android.util.Log;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.home.HomeSource;
import com.drabedex.module.like.home.model.HomeDataBuffer;
import com.drabedex.module.like.home2.HomeSongModel;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MainVipPresenter implements VipContract.VipPresenter {
    private HomeSource repository;

    /**
     * Counts failed cache reads across all loadData calls on this instance and is never reset, so
     * the third empty read shows an error instead of fetching.
     */
    private int retryCount = 0;

    private VipContract.VipView view;

    public MainVipPresenter(VipContract.VipView viewsView) {
        view = viewsView;
        view.setPresenter(this);
        repository = new HomeSongModel();
    }

    @Override
    public void start() {
        loadData();
    }

    public void fetchVipData() {
        // The flag is cleared before loading, so later loadData calls go to the repository until
        // the flag is set to 1 again.
        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2211), 0);
        repository.load(new HomeSource.HomeSourceCallback() {

            @Override
            public void onLoaded(HomeDataBuffer homeData) {
                view.hideLoading();
                view.showData(homeData);
            }

            @Override
            public void onEmpty() {
                // Shows the error without calling hideLoading, unlike onLoaded.
                view.showLoadError();
            }
        });
    }

    @Override
    public void loadData() {
        int hasVipUpdate = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2211), 0);
        Log.e("====app_update_data=", "=======MainVipPresenter==" + hasVipUpdate);
        if (hasVipUpdate == 1) {
            showCachedData();
        } else {
            fetchVipData();
        }
    }

    private void showCachedData() {
        List<SongEntity> topics = querySongs(2212);
        List<SongEntity> hots = querySongs(2213);

        // Both lists must be non-empty; for example, 5 topics with 0 hots still counts as a failed
        // read.
        if (topics == null || topics.size() <= 0 || hots == null || hots.size() <= 0) {
            retryCount++;
            if (retryCount < 3) {
                fetchVipData();
            } else {
                view.showLoadError();
            }
            return;
        }

        HomeDataBuffer homeData = new HomeDataBuffer();
        homeData.setHotList(hots);
        homeData.setTopicList(topics);

        view.hideLoading();
        view.showData(homeData);
    }

    private List<SongEntity> querySongs(int catid) {
        // Returns rows with category 1 and the given catid, highest star first, with ties ordered
        // by higher conid.
        return DataSupport.where("category = ? and catid = ?", String.valueOf(1), "" + catid).order("star desc, conid desc").find(SongEntity.class);
    }


}
