/*
 * Shows a numbered song list for one category passed in the 'tntnBundle' intent extra. onCreate
 * reads the CatContentsBean, derives the category id from its playurl_h field, asks a
 * SongListPresenter to load songs, and binds a NumberedSongAdapter to the songs field. showSongs
 * later refills that same list. Tapping a song reports a play count and routes to '/video/play'
 * with the whole list.
 */
package com.drabedex.module.like.widget;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.CatContentsBean;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.adapter.NumberedSongAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DzTntnActivity extends BaseBackActivity implements DzTntnContract.DzTntnView {

    private DzTntnContract.DzTntnPresenter presenter;

    private CatContentsBean catContents;
    private int catId;
    Bundle extras;

    RecyclerView songRecyclerView;
    NumberedSongAdapter adapter;
    /**
     * Shared with the adapter, so it is only cleared and refilled, never reassigned; because it is
     * an ArrayList, it also passes the Serializable cast on click.
     */
    List<SongEntity> songs = new ArrayList<>();
    ImageView coverImage;
    @Override
    public int getLayoutId() {
        return R.layout.activity_dz_tntn;
    }

    @Override
    protected int getTitleResId() {
        return R.string.dz_tntn_txt;
    }

    @Override
    public void initView() {

        coverImage = findViewById(R.id.like_reap_down_img);
        songRecyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        songRecyclerView.setLayoutManager(manager);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        extras = getIntent().getBundleExtra("tntnBundle");

        // The bundle and its 'item' entry are expected to be present.
        catContents = (CatContentsBean) extras.getSerializable("item");
        setToolbarTitle(catContents.getTitle());
        // The category id is parsed from the text of playurl_h with StringUtils.toInt.
        catId = StringUtils.toInt(catContents.getPlayurl_h());
        // The presenter is not stored here directly; its constructor hands itself back through
        // setPresenter.
        new SongListPresenter(this).loadSongs(catId);

        adapter = new NumberedSongAdapter(context, songs, R.layout.item_dz_tntn);

        songRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View itemView, int groupPosition, int childPosition, SongEntity item) {
                int conid = item.getConid();
                ServerSync.reportPlayCount(conid);
                Bundle bd = new Bundle();
                // The full current list travels in 'videoBundle' alongside the clicked conid.
                bd.putSerializable("songList", (Serializable) songs);
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/video/play").withInt("type", 3).withInt("isCategoryData", 1).withInt("isLandscape", 1).withInt("conid", conid).withBundle("videoBundle", bd).navigation();
            }
        });
    }
    @Override
    public void showLoading() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void showContent() {

    }

    @Override
    public void showSongs(List<SongEntity> songs) {
        // Null or empty results are ignored, leaving the current list and cover as they were.
        if(songs!=null&&songs.size()>0){
            // The cover URL is stored per category, so catId 12 reads 'age_list_url_12'; a null or
            // empty value keeps the existing cover.
            String url = PreferenceStore.getInstance().getStringOrNull("age_list_url_" + String.valueOf(catId));
            if (url != null && url.length() > 0) {
                ImageLoader2.load(this,url, coverImage, R.drawable.red_background_image_no_round);
            }
            this.songs.clear();
            // Copies the parameter, which shadows the field, into the field's list, so the adapter
            // keeps seeing the same list object.
            this.songs.addAll(songs);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void setPresenter(DzTntnContract.DzTntnPresenter presenter) {
        this.presenter = presenter;
    }
}
