/*
 * Loads one category's age list and its songs, and reports the result to the Presenter it was
 * built with. A per-category preference flag chooses between the local database and the network
 * repository. Both paths show songs and then content only when the first entry has a non-empty
 * content list. Otherwise they report an error.
 */
package com.drabedex.module.pictrueBook.singlesong;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.pictrueBook.mvp.AgeListContract;
import com.drabedex.module.pictrueBook.mvp.model.AgeListRepository;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CategoryPresenter implements CategoryContract.View2{
    private AgeListRepository api;
    private CategoryContract.Presenter presenter;
    public CategoryPresenter(CategoryContract.Presenter presenter) {
        this.presenter = presenter;
        presenter.setPresenter(this);
        this.api = new AgeListRepository();
    }
    @Override
    public void detach() {
    }
    @Override
    public void loadCategory(int id) {
        // 标记为1时表示该类目已保存在本地数据库
        boolean isSet = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(id),0)==1?true:false;
        if(isSet){
            loadFromLocal(id);
        }else {
            fetchFromNetwork(id);
        }
    }

    /**
     * Counts empty local reads on this instance across all ids and is never reset. The first and
     * second empty reads fall back to the network, and from the third on, showError is called
     * instead.
     */
    int retryCount = 0;

    private void loadFromLocal(int id) {
        List<AgeEntity> list = queryLocal(id);
        if (list != null && list.size() > 0&&list.get(0).getCat_contents()!=null&&list.get(0).getCat_contents().size()>0) {
            presenter.showSongs(list);
            presenter.showContent();
        } else {
            retryCount++;
            if(retryCount<3){
                fetchFromNetwork(id);
            }else {
                presenter.showError();
            }

        }
    }
    public void fetchFromNetwork(int id) {
        api.loadAgeList(id, new AgeListContract.AgeListCallback() {
            @Override
            public void onLoaded(List<AgeEntity> ageEntity) {
                if (ageEntity != null && ageEntity.size() > 0&&ageEntity.get(0).getCat_contents()!=null&&ageEntity.get(0).getCat_contents().size()>0) {
                    presenter.showSongs(ageEntity);
                    presenter.showContent();
                } else {
                    presenter.showError();
                }
            }

            @Override
            public void onEmpty() {
                presenter.showError();
            }
        });
    }
    private List<AgeEntity> queryLocal(int id){
        // Attaches the songs whose parentid matches to the first category row only. With no
        // category row, the songs are dropped and the bare list is returned.
        List<AgeEntity> ageList = DataSupport.where("catid = ?","" + id).find(AgeEntity.class);
        List<SongEntity> contentList = DataSupport.where("parentid = ?","" + id).find(SongEntity.class);
        if (ageList != null && ageList.size() > 0) {
            ageList.get(0).setCat_contents(contentList);
        }
        return ageList;
    }
}
