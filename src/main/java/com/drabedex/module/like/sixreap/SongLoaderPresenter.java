/*
 * Loads the song group for one of five categories and reports it to a SixreapView. loadData maps
 * the flag to a category id and reads that category's stored update flag. When the flag is 1 it
 * takes the local path, loadByCategory; otherwise it takes the repository path, load. The local
 * path reads the child categories from the LitePal tables and fills up to three song lists. When
 * nothing is found it falls back to load, at most twice, before reporting failure.
 */
package com.drabedex.module.like.sixreap;

import android.util.Log;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.sixreap.data.SongLoader;
import com.drabedex.module.like.sixreap.data.model.SongGroup;
import com.drabedex.module.like.sixreap.data.source.SongLoaderImpl;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

public class SongLoaderPresenter implements SixreapContract.SixreapPresenter {
    private SixreapContract.SixreapView view;
    private SongLoader repository;
    /**
     * retryCount counts local misses over the presenter's lifetime. categoryId keeps the last
     * mapped id and stays 0 until loadByCategory maps one.
     */
    private int retryCount = 0, categoryId = 0;

    public SongLoaderPresenter(SixreapContract.SixreapView view) {
        this.view = view;
        view.setPresenter(this);
        repository = new SongLoaderImpl();
    }

    /**
     * On the remote path, success hides the loading state and then shows the group, and failure
     * shows the failed state.
     */
    public void load(int flag) {
        repository.load(new SongLoader.SongLoadCallback() {
            @Override
            public void onLoaded(SongGroup group) {
                view.hideLoading();
                view.showSongs(group);
            }

            @Override
            public void onFailed() {
                view.showLoadFailed();
            }
        }, flag);
    }

    /**
     * The single id is bound to the in (?) placeholder, so the query matches one parentid;
     * children come back with the highest orders first.
     */
    private void queryByParent(int parent, FindMultiCallback callback) {
        DataSupport
                .where("parentid in (?)", parent + "")
                .order("orders desc")
                .findAsync(AgeEntity.class)
                .listen(callback);
    }

    /**
     * Flags 1 to 5 map to 2362, 2371, 2367, 2372 and 2373; any other flag keeps the previous
     * categoryId.
     */
    void loadByCategory(int flag) {
        if (flag == 1) {
            this.categoryId = 2362;
        } else if (flag == 2) {
            this.categoryId = 2371;
        } else if (flag == 3) {
            this.categoryId = 2367;
        } else if (flag == 4) {
            this.categoryId = 2372;
        } else if (flag == 5) {
            this.categoryId = 2373;
        }
        queryByParent(this.categoryId, new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                int catid;
                List<AgeEntity> list = (List<AgeEntity>) t;
                SongGroup group = new SongGroup();
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    int filled = 0;
                    for (int i = 0; i < size; i++) {
                        catid = list.get(i).getCatid();
                        List<SongEntity> song = querySongsByCatid(catid);
                        if (song != null && song.size() > 0) {
                            // Children with songs fill the tabs in order: the first fills the
                            // first list, the second the second, and any later one the third,
                            // overwriting earlier ones. A child with no songs is passed over.
                            if (filled == 0) {
                                group.setFirstList(song);
                            } else if (filled == 1) {
                                group.setSecondList(song);
                            } else {
                                group.setThirdList(song);
                            }
                            filled++;
                        }
                    }
                    if (group.getFirstList() != null) {
                        view.hideLoading();
                        view.showSongs(group);
                    } else {
                        // No child had songs: the first two misses retry through the remote load,
                        // and the third reports failure. For example, retryCount going 0→1 and 1→2
                        // calls load, and 2→3 calls showLoadFailed.
                        retryCount += 1;
                        if (retryCount < 3) {
                            load(flag);
                        } else {
                            view.showLoadFailed();
                        }
                    }
                } else {
                    // When there are no children at all, the songs stored directly under the
                    // category id become the single first list.
                    List<SongEntity> song = querySongsByCatid(SongLoaderPresenter.this.categoryId);
                    if (song != null && song.size() > 0) {
                        group.setFirstList(song);
                        view.hideLoading();
                        view.showSongs(group);
                    } else {
                        retryCount += 1;
                        if (retryCount < 3) {
                            load(flag);
                        } else {
                            view.showLoadFailed();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads only rows with category "0", sorted by star descending. The find is synchronous and
     * runs inside the async callback.
     */
    private List<SongEntity> querySongsByCatid(int catid) {
        return DataSupport
                .where("category = ? and catid = ?", "0", catid + "")
                .order("star desc")
                .find(SongEntity.class);
    }

    @Override
    public void start() {

    }

    @Override
    public void loadData(int flag) {
        // The 2362 key is the default, so a flag outside 1 to 5 reads the same update flag as flag
        // 1. For example, flag 3 reads the 2367 key instead.
        int updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2362), 0);
        if (flag == 1) {
            updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2362), 0);
        } else if (flag == 2) {
            updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2371), 0);
        } else if (flag == 3) {
            updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2367), 0);
        } else if (flag == 4) {
            updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2372), 0);
        } else if (flag == 5) {
            updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2373), 0);
        }
        Log.e("====app_update_data=","========="+ updateFlag);
        if (updateFlag == 1) {
            loadByCategory(flag);
        } else {
            load(flag);
        }
    }

    /**
     * Behaves the same as loadData; the activity's delayed task calls it.
     */
    public void reload(int flag) {
        loadData(flag);
    }
}
