/*
 * An Android screen that lists songs for one section, chosen by the "title" intent extra, in a
 * RecyclerView. onCreate maps the title to a type code, shows a progress overlay and asks a
 * HomePresenter to load data. onDataLoaded then picks a source list by type, from the loaded
 * LikeData or from SongCache, and copies it into displayList. When ads are shown, an empty
 * placeholder entry goes before every sixth song. setupList then picks a two-column grid with
 * full-width placeholder rows, or a list adapter that first strips the placeholders. Tapping a
 * list row opens the video player with the whole list bundled.
 */
package com.drabedex.module.like.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.utils.UserUtils;
import com.drabedex.module.common.utils.DensityUtils;
import com.drabedex.module.common.utils.PlayStats;
import com.drabedex.module.common.utils.SpaceItemDecoration;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.banner.BannerManager;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.adapter.ClassicSongAdapter;
import com.drabedex.module.like.adapter.SongGridAdapter;
import com.drabedex.module.like.mvp.model.LikeData;
import com.drabedex.module.like.mvp.contract.HomeContract;
import com.drabedex.module.like.mvp.presenter.HomePresenter;
import com.drabedex.module.like.cache.SongCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 精选界面2
 */
public class SecondHomeActivity extends BaseActivity implements View.OnClickListener, HomeContract.IView {

    /**
     * Filled only through setPresenter. onCreate drives loading through its own local
     * HomePresenter.
     */
    private HomeContract.IPresenter presenter;
    UserEntity user;
    boolean loggedIn = false;
    ImageView backButton;
    TextView titleText;
    RecyclerView recyclerView;
    /**
     * itemList is the build buffer for one onDataLoaded pass. dataList is reassigned to the chosen
     * source list. displayList is what the adapters show and hand to the player.
     */
    private List<SongEntity> itemList = new ArrayList<>();
    private List<SongEntity> dataList = new ArrayList<>();
    private List<SongEntity> displayList = new ArrayList<>();//集合填充数据

    ClassicSongAdapter listAdapter;
    private boolean bannerEnabled;
    SongGridAdapter gridAdapter;
    List<SongEntity> gridList = new ArrayList<>();
    private String pageTitle;
    int type;
    LinearLayout progressLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_home);
        // The overlay is shown before any request; hideLoading or onLoadComplete hides it.
        preloadProgressBar();

        loggedIn = UserUtils.isLogin();
        user = UserUtils.getUser();
        pageTitle = getIntent().getStringExtra("title");
        // Title-to-type mapping used by onDataLoaded; a missing or unmatched title falls through
        // to type 1, which reads the topic list.
        if ("近期更新".equals(pageTitle)) {
            type = 0;
        } else if ("经典儿歌".equals(pageTitle)) {
            type = 2;
        } else if ("动画精选".equals(pageTitle)) {
            type = 3;
        } else if ("家庭亲子".equals(pageTitle)) {
            type = 4;
        } else {
            type = 1;
        }
        Log.e("HttpClient", "onCreate:type " + type);

        titleText = (TextView) this.findViewById(R.id.tv_title);
        titleText.setText(pageTitle);

        backButton = (ImageView) this.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) this.findViewById(R.id.rv_second_home);
        HomePresenter presenter = new HomePresenter(this);
        presenter.loadHomeData(3433, 3434, 3435, 3445, "ver/3433", "HOME_NEW_list_ver1", "lists/3433");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so login changes made elsewhere are seen here.
        loggedIn = UserUtils.isLogin();
        user = UserUtils.getUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void preloadProgressBar() {
        progressBar = (ProgressBar) this.findViewById(R.id.in_progress);
        progressLayout = (LinearLayout) this.findViewById(R.id.li_progress);

        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }//进度圈


    private void setupList() {
        bannerEnabled = BannerManager.getInstance().isBannerEnabled();
        // With an empty displayList nothing is set up, and the RecyclerView keeps no adapter.
        if (displayList != null && displayList.size() > 0) {//RecyclerView显示列表
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 7), 0));
            // The grid with ad rows needs both flags. When ads were inserted (isAdShow) but
            // banners are disabled, the list path runs and removes those placeholders.
            if (bannerEnabled && BannerManager.getInstance().isAdShow()) {
                setupGridAdapter(gridLayoutManager);
            } else {
                setupListAdapter();
            }
        }

    }

    private void setupListAdapter() {
        if (displayList != null && displayList.size() > 0) {
            // Removal goes through the iterator so the list can shrink during iteration. songAd is
            // turned into a string, and "1" marks a placeholder.
            Iterator<SongEntity> it2 = displayList.iterator();
            while (it2.hasNext()) {
                SongEntity next = it2.next();
                String songAd = next.getSongAd() + "";//0 1
                if (songAd.equals("1")) {
                    it2.remove();
                    Log.e("======", songAd + "已经移除");
                }
            }
            listAdapter = new ClassicSongAdapter(1, this, displayList, R.layout.item_classic_song);
            recyclerView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            listAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View itemView, int type, int position, SongEntity songEntity) {
                    Log.e("HttpClient", "onItemClick: 经典儿歌");
                    // The player receives displayList after placeholder removal, so its order
                    // matches the visible rows.
                    openSong(songEntity, displayList);
                }
            });
        }
    }

    void openSong(SongEntity songEntity, List<SongEntity> dataList) {
        // Nothing happens for a null entity or an empty playurl.
        if (songEntity != null) {
            String playurl = songEntity.getPlayurl();
            if (!StringUtils.isEmpty(playurl)) {
                if (playurl.endsWith("mp3")) {
                    new Intent();
                } else {
                    // Records the conid, then sends the whole list serialized in a bundle. The
                    // caller passes displayList, an ArrayList, so the Serializable cast holds.
                    int conid = songEntity.getConid();
                    PlayStats.record(conid);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("songList", (Serializable) dataList);
                    ARouter.getInstance().build("/video/play")
                            .withInt("type", 3)
                            .withInt("isCategoryData", 3)
                            .withInt("conid", conid)
                            .withBundle("videoBundle", bundle)
                            .navigation();

                }
            }
        }
    }

    void setupGridAdapter(GridLayoutManager gridLayoutManager) {
        if (displayList != null && displayList.size() > 0) {
            Log.e("HttpClient", "initRvBotoom: size" + displayList.size());
            gridList.clear();
            gridList.addAll(displayList);

            // Numbers source songs by their index in dataList; placeholders are not counted.
            for (int i = 0; i < dataList.size(); i++) {
                SongEntity ent = dataList.get(i);
                ent.setNumber(i);
            }
            // Placeholders (songAd not 0) get type 1 and real songs get type 2, and
            // SongGridAdapter receives them with these values.
            for (int i = 0; i < displayList.size(); i++) {
                if (displayList.get(i).getSongAd() != 0) {
                    displayList.get(i).setType(1);
                } else {
                    displayList.get(i).setType(2);
                }
            }
            gridAdapter = new SongGridAdapter(1, displayList, this);
            // On the two-column grid, position p takes both columns when (p + 1) % 7 == 0, that is
            // at positions 6, 13, 20 and so on. These are exactly where onDataLoaded placed the
            // placeholders: six songs, then one placeholder, repeating.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if ((position + 1) == 1 || (position + 1) % 7 != 0) {//广告每6个出现一次
                        return 1;
                    } else {
                        return 2;
                    }
                }
            });
            recyclerView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }


    @Override
    public void onDataLoaded(LikeData bean, List<SongEntity> topicList) {
        Log.e("HttpClient", "onCreate:type ");
        if (bean != null) {
            // Both lists are emptied before the switch assigns a new source.
            dataList.clear();
            displayList.clear();
            switch (type) {
                case 0://近期更新
                    dataList = bean.getBannerList();
                    if (dataList != null && dataList.size() > 0) {
                        Log.e("HttpClient", "refresh:bannerList`````` " + dataList.get(0).getTitle());
                    }
                    break;
                case 2://经典儿歌
                    // The cache lists are used only when non-empty; otherwise dataList keeps its
                    // just-cleared list and nothing is shown.
                    if (SongCache.classicSongs != null && SongCache.classicSongs.size() > 0) {
                        dataList = SongCache.classicSongs;
                    }
                    break;
                case 3://动画精选
                    if (SongCache.animationSongs != null && SongCache.animationSongs.size() > 0) {
                        dataList = SongCache.animationSongs;
                    }
                    break;
                case 4://家庭亲子
                    // May be null; the check after the switch covers that.
                    dataList = bean.getRecommendList();
                    Log.e("HttpClient", "refresh: recomandList:" + dataList);
                    break;

                default:
                    dataList = bean.getTopicList();
                    if (dataList != null && dataList.size() > 0) {
                        Log.e("HttpClient", "refresh:topicList`````` " + dataList.get(0).getTitle());
                    }
                    break;
            }
            if (dataList != null && dataList.size() > 0) {
                itemList.clear();
                // A placeholder is added before song i for i = 6, 12, 18 and so on. For example,
                // 14 songs give placeholders before songs 6 and 12, for 16 items in all. Each real
                // song gets bh set to its dataList index and songAd set to 0.
                if (BannerManager.getInstance().isAdShow()) { //二级 平铺图片
                    int size = dataList.size();
                    for (int i = 0; i < size; i++) {
                        SongEntity songEntity = new SongEntity();
                        if (i == 6 || (i > 6 && (i - 6) % 6 == 0)) {//经典儿歌条目大于5的情况下 6,12
                            songEntity.setSongAd(1);
                            itemList.add(songEntity);
                        }
                        SongEntity songEntity2 = dataList.get(i);
                        songEntity2.setBh(i);
                        songEntity2.setSongAd(0);
                        itemList.add(songEntity2);
                    }

                } else {
                    // Without ads, only bh is set, and each song's existing songAd is left as it
                    // came.
                    int size = dataList.size();
                    for (int i = 0; i < size; i++) {
                        SongEntity songEntity2 = dataList.get(i);
                        songEntity2.setBh(i);
                        itemList.add(songEntity2);
                    }
                }

                // displayList receives copies of itemList's references, so later clearing itemList
                // does not empty it.
                displayList.addAll(itemList);
                setupList();
            }
        }

    }

    @Override
    public void hideLoading() {//隐藏加载
        // Hides the same overlay that onLoadComplete hides, so either callback ends the loading
        // state.
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onLoadComplete() {
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(HomeContract.IPresenter presenter) {
        this.presenter = presenter;
    }

}
