/*
 * Chooses whether the song lists for three category ids come from the local LitePal tables or from
 * a SongRepository, and reports the outcome to a LikeView. start and loadSongs read the ready flag
 * stored under updateFlagKey(cat). A value of 1 means the lists are read locally; any other value
 * runs fetchFromNetwork, which clears the flag and delegates to NetworkSongRepository. A local
 * read that finds any of the three lists empty falls back to the network, with failures counted in
 * retryCount.
 */
package com.drabedex.module.like.songs;

import android.util.Log;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LikeSongPresenter implements LikeSongContract.LikePresenter {
    private LikeSongContract.LikeView view;
    private SongRepository repository;
    private int retryCount = 0; //本地读取失败的次数

    public LikeSongPresenter(LikeSongContract.LikeView view) {
        this.view = view;
        // The presenter registers itself with the view during construction, so the view holds it
        // before any load starts.
        this.view.setPresenter(this);
        this.repository = new NetworkSongRepository();
    }

    public void fetchFromNetwork(final int cat, int catid0, int catid1, int catid2, String clientVersionUrl, String dataVersion, String dataUrl) {
        // 清除本地数据已就绪的标记
        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(cat), 0);
        repository.loadSongs(new SongRepository.LoadCallback() {
            @Override
            public void onSongsLoaded(HomeDataBuffer result, List<SongEntity> bannerList) {
                view.hideLoading();
                view.showSongs(result, bannerList);
            }

            @Override
            public void onEmpty() {
                view.showEmpty();
            }
        }, cat, catid0, catid1, catid2, clientVersionUrl, dataVersion, dataUrl);
    }

    public void loadSongs(int cat, int catid0, int catid1, int catid2, String clientVersionUrl, String dataVersion, String dataUrl) {
        int isDatabase = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(cat), 0);
        Log.e("====app_update_data=", "=======MainVipPresenter==" + isDatabase);
        if (isDatabase == 1) {
            loadFromDatabase(cat, catid0, catid1, catid2, clientVersionUrl, dataVersion, dataUrl);
        } else {
            fetchFromNetwork(cat, catid0, catid1, catid2, clientVersionUrl, dataVersion, dataUrl);
        }
    }

    private void loadFromDatabase(int cat, int catid0, int catid1, int catid2, String clientVersionUrl, String dataVersion, String dataUrl) {
        // catid0 fills the topic list, catid1 the hot list and catid2 the new list.
        List<SongEntity> topicList = querySongs(catid0);
        List<SongEntity> tophotlist = querySongs(catid1);
        List<SongEntity> newlist = querySongs(catid2);
        if (null != topicList && topicList.size() > 0 && null != tophotlist && tophotlist.size() > 0 && null != newlist && newlist.size() > 0) {
            HomeDataBuffer buffer = new HomeDataBuffer();
            buffer.setHotList(tophotlist);
            buffer.setTopicList(topicList);
            buffer.setNewList(newlist);
            view.hideLoading();
            // On this path the topic list is passed as the second argument.
            view.showSongs(buffer, topicList
            );
        } else {
            // retryCount is counted per presenter instance and is not reset here: the first two
            // failed local reads refetch (0 to 1, 1 to 2), and from the third on the view shows
            // empty.
            retryCount++;
            if (retryCount < 3) {
                fetchFromNetwork(cat, catid0, catid1, catid2, clientVersionUrl, dataVersion, dataUrl);
            }else {
                view.showEmpty();
            }
        }
    }

    private List<SongEntity> querySongs(int catid) {
        // The fixed category 1 matches the category that NetworkSongRepository writes on every row
        // it saves.
        return DataSupport.where("category = ? and catid = ?", String.valueOf(1), catid + "")
                .order("star desc, conid desc").find(SongEntity.class);
    }

    public void start(int cat, int catid0, int catid1, int catid2, String clientVersionUrl, String dataVersion, String dataUrl) {
        loadSongs(cat, catid0, catid1, catid2, clientVersionUrl, dataVersion, dataUrl);
    }
}
