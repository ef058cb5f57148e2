/*
 * Decides whether the picture-book lists come from the local LitePal database or from
 * PictureBookRepository, and passes the result to a View2. loadByUpdateFlag reads a stored update
 * flag for category 2374. When it is 1, loadOrRetry builds the data from local tables; otherwise
 * fetchData asks the repository. On success the view gets onDataLoaded followed by onLoading, and
 * on failure it gets onLoadFailed. The retry counter belongs to one presenter instance.
 */
package com.drabedex.module.pictrueBook;

import android.util.Log;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.pictrueBook.mvp.PictureBookContract;
import com.drabedex.module.pictrueBook.mvp.bean.PictureBookData;
import com.drabedex.module.pictrueBook.mvp.model.PictureBookRepository;

import java.util.List;

import org.litepal.crud.DataSupport;

public class PictureListPresenter implements PictureContract.Presenter {
    private int retryCount=0;
    private PictureContract.View2 view;
    private PictureBookContract model;

    public PictureListPresenter(PictureContract.View2 view){
        this.view=view;
        model=new PictureBookRepository();
    }
    @Override
    public void start() {
        loadByUpdateFlag();
    }
    public void fetchData(){
        // The repository reports through this anonymous view: showData forwards the data and then
        // clears the loading state, and showEmpty reports a failure.
        model.load(new PictureBookContract.PictureBookView() {
            @Override
            public void showData(PictureBookData data) {
                view.onDataLoaded(data);
                view.onLoading();
            }
            @Override
            public void showEmpty() {
                view.onLoadFailed();
            }
        });


    }
    /**
     * 查询本地数据，如果无数据则调用fetchData()方法重新获取；
     * 重试达到三次仍无数据则提示加载失败，点击刷新再次获取数据
     */
    public void loadOrRetry(){
        // Local data counts only when childSongData is non-empty. Example: with retryCount 0, an
        // empty read raises it to 1 and fetches; a second raises it to 2 and fetches again; a
        // third reaches 3 and reports failure.
        PictureBookData data=buildBookData();
        if (data!=null&&data.getChildSongData()!=null&&data.getChildSongData().size()>0) {
            view.onDataLoaded(data);
            view.onLoading();
        }else{
            retryCount++;
            if (retryCount<3) {
                fetchData();
            }else{
                view.onLoadFailed();
            }
        }
    }
    private List<SongEntity> querySongs(int cid){
        // Placeholders are bound in order: category must be "0" and catid must be the given id as
        // text. Results come highest star first.
        return DataSupport.where("category = ? and catid = ?", "0", "" + cid).order("star desc").find(SongEntity.class);
    }
    private PictureBookData buildBookData() {
        PictureBookData data= new PictureBookData();
        int pictureBookCateId= 2374;
        // The header picture comes from the first row whose catid matches, after sorting by orders
        // descending.
        List<AgeEntity> cateList=queryAgeByCatId(pictureBookCateId);
        if (cateList != null &&cateList.size()>0) {
            AgeEntity parent=cateList.get(0);
            //绘本标题图片
            data.setPic_s(parent.getCatpic());
        }
        List<AgeEntity> list = queryAgeByParentId(pictureBookCateId);
        if (list != null&&list.size()>0) {
            int size=list.size();
            // Children are visited in orders-descending sequence. Index 0 fills childSongData and
            // index 1 fills pageTwoData. Each later index overwrites pageThreeData, so the last
            // non-empty one wins, and children without songs are skipped. Example: children A, B,
            // C and D, all with songs, give A, B and then D in pageThreeData.
            for (int i=0;i<size;i++){
                AgeEntity child=list.get(i);
                List<SongEntity> subList= querySongs(child.getCatid());
                if (subList!=null&&subList.size()>0){
                    //绘本列表
                    if (i==0){
                        data.setChildSongData(subList);
                    }else if (i==1){
                        data.setPageTwoData(subList);
                    }else {
                        data.setPageThreeData(subList);
                    }
                }
            }

        } else {
            // With no child categories, songs filed directly under the category go into
            // childSongData.
            List<SongEntity> subList= querySongs(pictureBookCateId);
            if (subList!=null&&subList.size()>0){
                //绘本列表
                data.setChildSongData(subList);
            }
        }
        return data;
    }
    private List<AgeEntity> queryAgeByCatId(int catId){
        return DataSupport.where("catid = ?", "" + catId).order("orders desc").find(AgeEntity.class);
    }
    private List<AgeEntity> queryAgeByParentId(int parentId){
        return DataSupport.where("parentid = ?", "" + parentId).order("orders desc").find(AgeEntity.class);
    }
    public void loadByUpdateFlag(){
        int pictureBookCateId= 2374;
        int update = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(pictureBookCateId), 0);
        Log.e("====app_update_data=","========="+update);
        // The flag defaults to 0 when it was never stored, which sends the load to the repository.
        if(update==1){
            loadOrRetry();
        }else{
            fetchData();
        }
    }
}
