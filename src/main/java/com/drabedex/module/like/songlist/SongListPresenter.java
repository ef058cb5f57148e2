/*
 * Drives the song list screen by choosing between the local database and the network. loadData
 * checks a per-list update flag. When the flag is 1, the presenter reads all seven categories
 * itself and shows them. Otherwise it calls loadSongs, which clears the flag and delegates to
 * SongListModelImpl. A cache read that finds an empty category retries the network, using a retry
 * counter that is kept across calls.
 */
package com.drabedex.module.like.songlist;

import android.util.Log;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SongListPresenter implements SongListContract.Presenter {
    private SongListContract.View2 view;
    private SongListModel model;
    /**
     * Counts cache misses over the presenter's lifetime and is never reset, so the third miss
     * shows the error instead of retrying.
     */
    private int retryCount = 0;

    public SongListPresenter(SongListContract.View2 v) {
        this.view = v;
        // Registers itself with the view before any load, so the view can call back into this
        // presenter.
        view.setPresenter(this);
        model = new SongListModelImpl();
    }

    @Override
    public void loadSongs(int listId,int topicCatId, int hotCatId, int firstCatId, int secondCatId, int thirdCatId, int fourthCatId, int fifthCatId, String url, String recomendvercodeKey, String reUrl) {
        // Clearing the flag first means any failure leaves it at 0. Only a full download in
        // SongListModelImpl sets it back to 1, so a load served from the model's database fallback
        // still sends the next loadData to the network.
        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(listId), 0);
        model.requestSongs(new SongListModel.Callback() {
            @Override
            public void onSuccess(HomeDataBuffer homeDataBuffer, List<SongEntity> songEntities) {
                // Loading is hidden only on success; onError calls showError alone.
                view.hideLoading();
                view.showSongs(homeDataBuffer, songEntities);
            }

            @Override
            public void onError() {
                view.showError();
            }
        }, listId,topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId, url, recomendvercodeKey, reUrl);
    }

    public void loadData(int listId,int topicCatId, int hotCatId, int firstCatId, int secondCatId, int thirdCatId, int fourthCatId, int fifthCatId, String url, String recomendvercodeKey, String reUrl) {
        // 0 is also the default when nothing has been stored for this list.
        int updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(listId), 0);
        Log.e("====app_update_data=", "=======MainVipPresenter==" + updateFlag);
        if (updateFlag == 1) {
            loadFromCache(listId,topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId, url, recomendvercodeKey, reUrl);
        } else {
            loadSongs(listId,topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId, url, recomendvercodeKey, reUrl);
        }
    }


    private void loadFromCache(int listId,int topicCatId, int hotCatId, int firstCatId, int secondCatId, int thirdCatId, int fourthCatId, int fifthCatId, String url, String recomendvercodeKey, String reUrl) {
        List<SongEntity> topicData = queryByCatid(topicCatId);
        List<SongEntity> hotData = queryByCatid(hotCatId);
        List<SongEntity> clasicData = queryByCatid(firstCatId);
        List<SongEntity> recomandData = queryByCatid(secondCatId);
        List<SongEntity> hotAnimationData = queryByCatid(thirdCatId);
        List<SongEntity> goodAnimationData = queryByCatid(fourthCatId);
        List<SongEntity> heartData = queryByCatid(fifthCatId);

        Log.e("====app_update_data=", "=======clasicData==" + clasicData.size());
        Log.e("====app_update_data=", "=======recomandData==" + recomandData.size());
        Log.e("====app_update_data=", "=======hotAnimationData==" + hotAnimationData.size());
        Log.e("====app_update_data=", "=======goodAnimationData==" + goodAnimationData.size());
        String firstTitle = PreferenceStore.getInstance().getString("经典儿歌", "6");
        String secondTitle = PreferenceStore.getInstance().getString("热门儿歌", "6");
        String thirdTitle = PreferenceStore.getInstance().getString("动画精选", "6");
        String fourthTitle = PreferenceStore.getInstance().getString("最新推荐", "6");
        String fifthTitle = PreferenceStore.getInstance().getString("家庭亲子", "6");
        if (topicData != null && topicData.size() > 0
                && hotData != null && hotData.size() > 0
                && clasicData != null && clasicData.size() > 0
                && recomandData != null && recomandData.size() > 0
                && hotAnimationData != null && hotAnimationData.size() > 0
                && goodAnimationData != null && goodAnimationData.size() > 0
                && heartData != null && heartData.size() > 0
                ) {
            HomeDataBuffer homeDataBuffer = new HomeDataBuffer();
            homeDataBuffer.setTopicList(topicData);
            homeDataBuffer.setHotList(hotData);
            homeDataBuffer.setFirstSongs(clasicData);
            homeDataBuffer.setFirstTitle(firstTitle);

            homeDataBuffer.setSecondSongs(recomandData);
            homeDataBuffer.setSecondTitle(secondTitle);

            homeDataBuffer.setThirdTitle(thirdTitle);
            homeDataBuffer.setThirdSongs(hotAnimationData);

            homeDataBuffer.setFourthTitle(fourthTitle);
            homeDataBuffer.setFourthSongs(goodAnimationData);

            homeDataBuffer.setFifthTitle(fifthTitle);
            homeDataBuffer.setFifthSongs(heartData);

            view.hideLoading();
            // The second argument is the fourth category's songs, whereas the model's callback
            // passes null here.
            view.showSongs(homeDataBuffer, goodAnimationData);
        } else {
            // First miss: the count becomes 1 and the network is retried. Second miss: it becomes
            // 2 and is retried. Third miss: it becomes 3 and the error is shown.
            retryCount++;
            if (retryCount < 3) {
                loadSongs(listId,topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId, url, recomendvercodeKey, reUrl);
            } else {
                view.showError();
            }
        }
    }

    //根据catid查询
    private List<SongEntity> queryByCatid(int categoryid) {
        // Uses the literal category 1, which must match the category tag SongListModelImpl writes
        // on save.
        return DataSupport.where("category = ? and catid = ?", String.valueOf(1), "" + categoryid).order("star desc, conid desc").find(SongEntity.class);
    }

    public void reload(int listId,int topicCatId, int hotCatId, int firstCatId, int secondCatId, int thirdCatId, int fourthCatId, int fifthCatId, String url, String recomendvercodeKey, String reUrl) {
        // Goes through the same flag check as loadData, so reloading an up-to-date list reads the
        // database without a request.
        loadData(listId,topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId, url, recomendvercodeKey, reUrl);
    }
}
