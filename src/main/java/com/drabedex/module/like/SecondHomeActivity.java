/*
 * Second-level song list screen: the "title" intent extra picks which song list to show, a
 * presenter loads home data, and showSongs turns the chosen list into a two-column grid. When feed
 * ads are on, showSongs puts ad placeholders among the songs and setupGridList gives each
 * placeholder a full row. Otherwise setupClassicList drops the placeholders and shows a plain
 * list, where tapping a song reports a play and routes to the video player with the whole list.
 * The loading views shown in onCreate are hidden by the contract callbacks showEmpty and
 * hideLoading.
 */
package com.drabedex.module.like;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.DensityUtils;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.SpaceItemDecoration;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.adapter.SongListAdapter;
import com.drabedex.module.like.adapter2.AdTimeConfig;
import com.drabedex.module.like.adapter2.HomeSongAdapter;
import com.drabedex.module.like.home.model.HomeDataBuffer;
import com.drabedex.module.like.songs.LikeSongContract;
import com.drabedex.module.like.songs.LikeSongPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 二级页面
 */

public class SecondHomeActivity extends BaseActivity implements View.OnClickListener, LikeSongContract.LikeView {
    ImageView backButton;
    TextView titleView;
    RecyclerView recyclerView;
    UserEntity user;
    int startTime;
    int endTime;
    LinearLayout progressLayout;
    boolean loggedIn = false;
    /**
     * 0 for 最新推荐 (topic list), 2 for 经典儿歌, 3 for 动画精选, 4 for 家庭亲子 (new list), and 1 for any other
     * title (hot list); showSongs picks its source list by this value.
     */
    int pageType;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_home);
        // The loading views are shown here and hidden only when showEmpty or hideLoading runs.
        progressBar = findViewById(R.id.in_progress);
        progressLayout = findViewById(R.id.li_progress);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        loggedIn = UserManager.isLoggedIn();
        user = UserManager.getUser();

        startTime = StringUtils.toInt(AdTimeConfig.currentTime);
        endTime = StringUtils.toInt(AdTimeConfig.endTime);
        Log.e("HttpClient", "initAd:current_time  secondeHOme: " + startTime);
        Log.e("HttpClient", "initAd:end_time secondeHOme:" + endTime);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");

        // Titles are compared exactly, with the literal first, so a null or unknown title falls
        // through to type 1.
        if ("最新推荐".equals(title)) {
            pageType = 0;
        } else if ("经典儿歌".equals(title)) {
            pageType = 2;
        } else if ("动画精选".equals(title)) {
            pageType = 3;
        } else if ("家庭亲子".equals(title)) {
            pageType = 4;
        } else {
            pageType = 1;
        }
        Log.e("HttpClient", "onCreate:type " + pageType);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_second_home);
        // The presenter is given this activity as its view; its results arrive through the
        // LikeSongContract.LikeView methods below.
        LikeSongPresenter presenter = new LikeSongPresenter(this);
        presenter.start(3433, 3434, 3435, 3445, "ver/3433", "HOME_NEW_list_ver1", "lists/3433");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume so the values reflect a login or logout done on another
        // screen.
        loggedIn = UserManager.isLoggedIn();
        user = UserManager.getUser();
    }

    private void setupRecycler() {
        // The grid with ad rows is used only when hasBanner and shouldShowBanner(1) are both true;
        // otherwise the plain list is used.
        hasBanner = BannerAdConfig.getInstance().shouldShowAds();

        // An empty list sets nothing up, so any earlier adapter stays in place.
        if (displayList != null && displayList.size() > 0) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            SpaceItemDecoration decoration = new SpaceItemDecoration(DensityUtils.dp2px(this, 7), 0);
            recyclerView.addItemDecoration(decoration);
            if (hasBanner && BannerAdConfig.getInstance().shouldShowBanner(1)) {
                setupGridList(gridLayoutManager);
            } else {
                setupClassicList();
            }
        }
    }

    private void setupClassicList() {
        if (displayList == null || displayList.size() <= 0) return;
        // Removes the placeholders that showSongs inserted. songAd is turned into text so it can
        // be compared with "1", and removal goes through the iterator so that looping and removing
        // together does not throw ConcurrentModificationException.
        Iterator it = displayList.iterator();
        while (it.hasNext()) {
            SongEntity entry = (SongEntity) it.next();
            String songAd = entry.getSongAd() + "";
            if (songAd.equals("1")) {
                it.remove();
                Log.e("======", songAd + "已经移除");
            }
        }

        classicAdapter = new HomeSongAdapter(1, this, displayList, R.layout.item_classic_song);
        recyclerView.setAdapter(classicAdapter);
        classicAdapter.notifyDataSetChanged();
        //初始化 监听事件
        classicAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, SongEntity data) {
                Log.e("HttpClient", "onItemClick: 经典儿歌");
                playSong(data, displayList);
            }
        });
    }

    /**
     * Does nothing for a null entry or an empty URL, and an mp3 URL does not navigate either. Any
     * other URL reports a play for its conid and opens the /video/play route with the whole list
     * in a bundle; displayList is an ArrayList, so the Serializable cast holds.
     */
    void playSong(SongEntity data, List<SongEntity> lists) {
        if (data == null) return;
        String play_url = data.getPlayurl();
        if (StringUtils.isEmpty(play_url)) {
        } else if (play_url.endsWith("mp3")) {
            Intent audioIntent = new Intent();
        } else {
            int conid = data.getConid();
            ServerSync.reportPlayCount(conid);
            Bundle bundle = new Bundle();
            bundle.putSerializable("songList", (Serializable) lists);
            ARouter
                    .getInstance().build("/video/play")
                    .withInt("type", 3)
                    .withInt("isCategoryData", 3)
                    .withInt("conid", conid)
                    .withBundle("videoBundle", bundle)
                    .navigation();
        }
    }

    void setupGridList(GridLayoutManager gridLayoutManager) {
        if (displayList != null && displayList.size() > 0) {
            Log.e("HttpClient", "initRvBotoom: size" + displayList.size());
            // recommendList keeps a copy of the mixed list, ad placeholders included.
            recommendList.clear();
            recommendList.addAll(displayList);

            // Numbers each source song by its index in bannerList, the same index that showSongs
            // stored with setBh.
            for (int i = 0; i < bannerList.size(); i++) {
                bannerList.get(i).setNumber(i);
            }
            for (int i = 0; i < displayList.size(); i++) {
                // Placeholders (songAd not 0) get type 1 and songs get type 2.
                if (displayList.get(i).getSongAd() != 0) {
                    displayList.get(i).setType(1);
                } else {
                    displayList.get(i).setType(2);
                }
            }

            songAdapter = new SongListAdapter(1, displayList, this);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int postion) {
                    // Counting from 1, every seventh item spans both columns: positions 6, 13, 20
                    // and so on. These are exactly where showSongs puts ads: before songs 6, 12
                    // and 18, shifted by one for each earlier ad. So each ad fills a full row, and
                    // the rows between them hold two songs each.
                    int i = postion + 1;
                    return (i == 1 ? 1 : i % 7 == 0 ? 2 : 1); //第七个占 2格
                }
            });
            recyclerView.setAdapter(songAdapter);
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void setPresenter(LikeSongContract.LikePresenter presenter) {
        this.presenter = presenter;
    }

    private List<SongEntity> bannerList = new ArrayList<>();
    private List<SongEntity> displayList = new ArrayList<>();
    List<SongEntity> recommendList = new ArrayList<>();
    private List<SongEntity> preparedList = new ArrayList<>();
    private LikeSongContract.LikePresenter presenter;
    private ProgressBar progressBar;
    private HomeSongAdapter classicAdapter;
    private SongListAdapter songAdapter;
    private boolean hasBanner;

    @Override
    public void showSongs(HomeDataBuffer homeDataBuffer, List<SongEntity> banners) {
        Log.e("HttpClient", "onCreate:type ");
        // A null buffer leaves the lists and the views as they were.
        if(homeDataBuffer==null)return;
        bannerList.clear();
        displayList.clear();
        // bannerList is set to the source list itself, not a copy, so setBh and setSongAd below
        // change the song objects held by the buffer or by AdTimeConfig.
        if (pageType == 0) {
            bannerList = homeDataBuffer.getTopicList();
            Log.e("HttpClient", "refresh:bannerList`````` " + bannerList);
        } else if (pageType == 2) {
            // The lists AdTimeConfig fills for 经典儿歌/动画精选 are firstSongs/thirdSongs.
            if (AdTimeConfig.firstSongs != null && AdTimeConfig.firstSongs.size() > 0) {
                bannerList = AdTimeConfig.firstSongs;
            }
        } else if (pageType == 3) {
            if (AdTimeConfig.thirdSongs != null && AdTimeConfig.thirdSongs.size() > 0) {
                bannerList = AdTimeConfig.thirdSongs;
            }
        } else if (pageType == 4) {
            bannerList = homeDataBuffer.getNewList();
            Log.e("HttpClient", "refresh: recomandList:" + bannerList);
        } else {
            bannerList = homeDataBuffer.getHotList();
            Log.e("HttpClient", "refresh:topicList`````` " + bannerList);
        }
        // An empty or null source stops here, with displayList already cleared but no new adapter
        // set.
        if (bannerList == null || bannerList.size() <= 0) return;
        preparedList.clear();
        if (BannerAdConfig.getInstance().shouldShowBanner(1)) {
            //展示信息流/banner广告
            int bannerSize = bannerList.size();
            for (int i = 0; i < bannerSize; i++) {
                SongEntity ad = new SongEntity();
                // An empty SongEntity with songAd 1 goes before song 6 and before every sixth song
                // after it (12, 18, ...). For 14 songs, preparedList becomes songs 0-5, an ad,
                // songs 6-11, an ad, then songs 12-13: 16 entries.
                if (i == 6) {
                    ad.setSongAd(1);
                    preparedList.add(ad);
                } else if (i > 6 && (i - 6) % 6 == 0) {
                    ad.setSongAd(1);
                    preparedList.add(ad);
                }
                SongEntity song = bannerList.get(i);
                song.setBh(i);
                // Songs are marked 0, so only the inserted placeholders carry songAd 1.
                song.setSongAd(0);
                preparedList.add(song);
            }

        } else {
            //不展示信息流广告
            int bannerSize = bannerList.size();
            // Without ads the songs keep the songAd value they already have; only bh is set.
            for (int i = 0; i < bannerSize; i++) {
                SongEntity song = bannerList.get(i);
                song.setBh(i);
                preparedList.add(song);
            }
        }
        displayList.addAll(preparedList);
        // A new adapter is built from displayList each time data arrives.
        setupRecycler();
    }

    @Override
    public void showEmpty() {
        // Hides the same two loading views as hideLoading and leaves the list as it was.
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
