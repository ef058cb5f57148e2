/*
 * Drives the home view. start either reads the LitePal SongEntity table directly or calls
 * loadData, which goes through HomeRepository and relays its callback to the view. Both paths end
 * in hideLoading plus showSongs, or in showEmpty. The constructor passes itself to the view
 * through setPresenter and creates the repository that loadData uses.
 */
package com.drabedex.module.like.home.presenter;

import android.util.Log;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.home.HomeDataSource;
import com.drabedex.module.like.home.contract.HomeContract;
import com.drabedex.module.like.home2.HomeRepository;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * Chooses between reading the local cache directly and going through HomeRepository. The choice
 * depends on the flag stored under PrefKeys.updateFlagKey(3074).
 */
public class HomePresenter implements HomeContract.HomePresenterContract {

    private HomeContract.HomeViewContract view;
    private HomeDataSource repository;


    public HomePresenter(HomeContract.HomeViewContract view) {
        this.view = view;
        this.view.setPresenter(this);
        this.repository = new HomeRepository();
    }

    /**
     * Runs an asynchronous LitePal query for rows in any of the three catids, bound as strings,
     * sorted by star descending and then conid descending; the result goes to multiCallBack.
     */
    private void queryCategories(int first,int second,int third,FindMultiCallback multiCallBack){
        DataSupport
                .where("catid in (?,?,?)", first+"",second+"",third+"")
                .order("star desc, conid desc")
                .findAsync(SongEntity.class)
                .listen(multiCallBack);
    }

    /**
     * Reads the cache without the category filter that HomeRepository applies, then splits the
     * rows back into three lists by catid.
     */
    void loadFromDatabase() {
        final List<SongEntity> topics = new ArrayList<>();
        final List<SongEntity> hots = new ArrayList<>();
        final List<SongEntity> list = new ArrayList<>();
        queryCategories(3138, 3075, 3076, new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                // Any row at all counts as success, so one or two of the lists can be empty when
                // showSongs runs. With no rows, the flag is reset to 0 so the next start goes
                // through the repository instead.
                if(t!=null&& t.size()>0){
                        for (SongEntity entity:(List<SongEntity>)t){
                            if(entity.getCatid()==3138){
                                topics.add(entity);
                            }else if(entity.getCatid()==3075){
                                hots.add(entity);
                            }else if(entity.getCatid()==3076){
                                list.add(entity);
                            }
                        }

                        view.hideLoading();
                        view.showSongs(topics,hots,list);
                }else {
                    PreferenceStore
                            .getInstance().putInt(PrefKeys.updateFlagKey(3074),0);
                    view.showEmpty();
                }
            }
        });
    }

    @Override
    public void start() {
        int updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(3074),0);
        Log.e("====app_update_data=","=======HOME_ALL_DATA_APP=="+updateFlag);
        // Only a flag of exactly 1, which HomeRepository writes after a successful list fetch,
        // selects the cache; 0 or a missing key falls through to loadData.
        if(updateFlag==1){
            loadFromDatabase();
        }else {
            loadData();
        }
    }

    @Override
    public void loadData() {

        repository.load(new HomeDataSource.HomeDataCallback() {
            @Override
            public void onLoaded(List<SongEntity> topic,List<SongEntity> hot,List<SongEntity> news) {
                    view.hideLoading();
                    view.showSongs(topic,hot,news);
            }
            @Override
            public void onEmpty() {
                view.showEmpty();
            }
        });
    }
}
