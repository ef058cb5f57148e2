/*
 * Loads a category's age groups with their songs and hands them to the view, choosing between the
 * local LitePal tables and the model's server fetch. The constructor registers itself with the
 * view and creates the model; load reads a per-category update flag, and an empty local store also
 * falls back to the server. Success ends with clearSongs then showAges; the server path calls
 * showEmpty when the model reports nothing.
 */
package com.drabedex.module.pictrueBook.multisongs;

import android.util.Log;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.pictrueBook.multisongs.model.SongsModel;
import com.drabedex.module.pictrueBook.multisongs.model.impl.SongsModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SongsPresenterImpl implements SongsContract.SongsPresenter {
    private SongsContract.SongsView view;
    private SongsModel model;

    public SongsPresenterImpl(SongsContract.SongsView songsView) {
        this.view = songsView;
        this.view.setPresenter(this);
        this.model = new SongsModelImpl();
    }

    public void load(String catid) {
        loadByUpdateFlag(catid);
    }


    public void loadFromServer(String catid) {
        model.fetchSongs(new SongsModel.LoadCallback() {
            @Override
            public void onLoaded(List<AgeEntity> songs) {
                view.clearSongs();
                view.showAges(songs);
            }

            @Override
            public void onEmpty() {
                view.showEmpty();
            }
        },catid);
    }

    /**
     * 已请求过则读取本地数据，否则从服务器下载列表
     */
    public void loadByUpdateFlag(String catid) {
        // Flag 1 means a list was downloaded before; any other value, including the default 0 for
        // a key never written, goes to the server.
        int updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(StringUtils.toInt(catid)), 0);
        Log.e("====app_update_data=","========="+updateFlag);
        if (updateFlag == 1) {
            loadLocal(catid);
        } else {
            loadFromServer(catid);
        }
    }



    private void loadLocal(String catid) {
        // Integer.valueOf throws NumberFormatException for a non-numeric catid, unlike the
        // StringUtils.toInt used for the flag key.
        List<AgeEntity> catentity = queryAges(Integer.valueOf(catid));
        if (catentity != null && catentity.size() > 0) {

            List<List<SongEntity>> songsList = querySongsByAge(catentity);

                // songsList is built in the same order as catentity, so index i pairs each group
                // with its own songs.
                for (int i = 0; i < catentity.size(); i++) {
                    catentity.get(i).setCat_contents(songsList.get(i));
                }
            view.clearSongs();
            view.showAges(catentity);
        } else {
            //本地数据库是空的
            loadFromServer(catid);
        }
    }

    private List<AgeEntity> queryAges(int catid) {
        return DataSupport
                .where("catid = ?", catid+"")
                .order("catid asc")
                .find(AgeEntity.class);
    }

    @Override
    public void start() {

    }

    /**
     * Runs one query per age group, selecting songs whose parentid equals that group's catid;
     * entry i of the result belongs to ages i.
     */
    private List<List<SongEntity>> querySongsByAge(List<AgeEntity> ages) {
        List<List<SongEntity>> mSongsList=new ArrayList<>();
        for (int i = 0; i < ages.size(); i++) {
            mSongsList.add(i, DataSupport
                    .where("parentid = ?", ages.get(i).getCatid()+"")
                    .find(SongEntity.class));
        }
        return mSongsList;
    }
}
