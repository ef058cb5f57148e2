/*
 * Shows a song home screen: a header with an auto-turning image banner and a five-column grid of
 * items, above a list of songs grouped into pages of six. onViewCreated builds the views, adds the
 * header to songAdapter and starts the first load through a HomePresenter. The presenter then
 * calls back showSongs, showEmpty or hideLoading. showSongs clears and refills the same list
 * objects that were handed to the banner and the adapters, then notifies them. Banner and grid
 * clicks open a screen chosen by a numeric play type read from playurl, and song clicks go to
 * playSong with the index stored by setBh.
 */
package com.drabedex.module.like.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.banner.BannerHolder;
import com.drabedex.module.common.widget.banner.BannerHolderCreator;
import com.drabedex.module.common.widget.banner.ConvenientBanner;
import com.drabedex.module.common.widget.banner.OnBannerItemClickListener;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.adapter.SimpleSongAdapter;
import com.drabedex.module.like.adapter.SongGroupAdapter;
import com.drabedex.module.like.home.contract.HomeContract;
import com.drabedex.module.like.home.presenter.HomePresenter;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BabyLookSongFragment extends BaseFragment implements HomeContract.HomeViewContract{
    private RecyclerView classicList;
    private LinearLayout dataLayout;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button refreshButton;
    private SongGroupAdapter songAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    boolean loggedIn;
    private View headerView;
    private ConvenientBanner banner;
    private RecyclerView headerList;
    private SimpleSongAdapter headerAdapter;
    /**
     * Set true only by showEmpty. The retry button does nothing unless it is set, and clears it
     * before reloading, so repeated taps start at most one load per failure.
     */
    private boolean loadFailed = false;
    /**
     * Replaced by reference in showSongs. Banner clicks index it by page position, so it must stay
     * in the same order as bannerPics.
     */
    private List<SongEntity> bannerSongs = new ArrayList<>();
    /**
     * Flat copy of the last song list. playSong indexes it by the bh value that showSongs writes,
     * which is each song's position in this list.
     */
    private List<SongEntity> songs = new ArrayList<>();
    private List<String> bannerPics = new ArrayList<>();
    private List<SongEntity> headerSongs = new ArrayList<>();
    /**
     * Pages of up to six songs each, built by showSongs and shown by songAdapter.
     */
    private List<SongPageData> items = new ArrayList<>();
    private HomeContract.HomePresenterContract presenter;
    UserEntity user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_look_song,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loggedIn = UserManager.isLoggedIn();
        user = UserManager.getUser();
        classicList = (RecyclerView) view.findViewById(R.id.rv_classic);
        classicList.setLayoutManager(new LinearLayoutManager(activity));
        songAdapter = new SongGroupAdapter(context, items, R.layout.item_baby_look_song);
        classicList.setAdapter(songAdapter);
        songAdapter.setListener(new SongGroupAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(int groupIndex, SongEntity song) {
                // bh is the song's position in the flat list, not its position inside its group.
                // For example, the second song of the third page has bh 6 + 6 + 1 = 13.
                int index = song.getBh();
                playSong(index);
            }
        });

        // Must run after songAdapter is created, because the header is added to that adapter.
        initHeader();

        dataLayout = (LinearLayout) view.findViewById(R.id.lin_data);
        dataLayout.setVisibility(View.VISIBLE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag guard means a tap while content is shown or a load is already running
                // does not reload.
                if (loadFailed) {
                    loadFailed = false;
                    progressBar.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    messageView.setText("加载中...");
                    presenter.loadData();
                }
            }
        });
        // The swipe must travel 300 px before a refresh starts.
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The contract has no refresh(); pull-to-refresh loads again.
                presenter.loadData();
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        presenter = new HomePresenter(this);
        // Starts the first load. The retry button and pull-to-refresh only call the presenter on
        // later user events, so it is assigned by then.
        presenter.loadData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新刷新用户信息
        loggedIn = UserManager.isLoggedIn();
        user = UserManager.getUser();
        // Restarts auto-turning every time the fragment resumes, with an interval argument of
        // 5000L. onPause stops it, so it only turns while the fragment is resumed.
        if (banner != null)
        banner.startTurning(5000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null)
        banner.stopTurning();
    }
    private void initHeader(){
        // The header is inflated into songAdapter first, because initBanner and initHeaderList
        // both look up their views inside it.
        headerView = songAdapter.addHeaderView(R.layout.view_baby_look_song_header);
        initBanner();
        initHeaderList();
    }
    private void initHeaderList(){
        headerList = (RecyclerView) headerView.findViewById(R.id.recyclerView);
        headerList.setLayoutManager(new GridLayoutManager(context, 5));
        headerAdapter = new SimpleSongAdapter(context, headerSongs, R.layout.item_home_head);
        headerList.setAdapter(headerAdapter);
        headerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View v, int groupPosition, int childPosition, SongEntity data) {
                // The type parsed from playurl picks the target. Type 2 opens a web page at
                // playurl_h, and type 3 opens a video category whose catid is parsed from
                // playurl_h. Type 4 expects "conid,catid", so "12,34" opens conid 12 in catid 34.
                // Type 5 opens the book screen with the stored book picture, and type 6 plays this
                // item's conid. Type 7 opens the sign book with catid from playurl_h, cover pic_s
                // and song count pic_b. Any other type opens nothing.
                int playtype = StringUtils.toInt(data.getPlayurl());
                int conid = data.getConid();
                // The play count is reported before the type is checked, so it is sent for every
                // click, including type 1 and unmatched types.
                com.drabedex.module.common.support.ServerSync.reportPlayCount(conid);
                if (playtype == 1) {//仅仅展示图片
                } else if (playtype == 2) {//跳转H5
                    ARouter.getInstance().build("/like/web").withString("loadURL", data.getPlayurl_h()).navigation();
                } else if (playtype == 3) {
                    int catId = StringUtils.toInt(data.getPlayurl_h());
                    ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("catid", catId).navigation();
                } else if (playtype == 4) {//播放视频合集
                    String[] ids = data.getPlayurl_h().split(",");
                    // With fewer than two comma-separated parts, nothing opens.
                    if (ids.length > 1) {
                        int targetConid = StringUtils.toInt(ids[0]);
                        int targetCatid = StringUtils.toInt(ids[1]);
                        ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("conid", targetConid).withInt("catid", targetCatid).navigation();
                    }
                } else if (playtype == 5) {//有声绘本
                    String pic = UserManager.getBookPic();
                    ARouter.getInstance().build("/pictrue/book").withString("pic_b", pic).navigation();
                } else if (playtype == 6) {
                    ARouter.getInstance().build("/video/play").withInt("type", 2).withInt("conid", conid).navigation();
                } else if (playtype == 7) {//跟读绘本
                    int catId = StringUtils.toInt(data.getPlayurl_h());
                    String catPic = data.getPic_s();
                    int songNum = StringUtils.toInt(data.getPic_b());
                    ARouter.getInstance().build("/pictrue/signbook").withInt("catid", catId).withString("catpic", catPic).withInt("songnum", songNum).navigation();
                }
            }
        });
    }
    private void initBanner(){
        banner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        Resources r = getResources();
        // 26 dp of horizontal margin, converted to pixels.
        int margin = (int) PrefKeys.dpToPx(r, 26.0f);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        float height = dm.widthPixels - margin;
        // The banner height keeps a 268:720 ratio to the screen width minus the margin, plus 1.
        // Example: a 1080 px wide screen with a 78 px margin gives 1002 × 268 / 720 + 1 ≈ 373.97,
        // which becomes 373 after the cast.
        height = (268 * height) / 720 + 1;
        ViewGroup.LayoutParams slp = banner.getLayoutParams();
        slp.height = (int) height;
        banner.setCanLoop(true);
        // The banner is given bannerPics, which showSongs refills in place before calling
        // banner.notifyDataSetChanged.
        banner.setPages(new BannerHolderCreator<BannerHolder>() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        }, bannerPics).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The guard skips clicks before any banners have loaded. The position is
                        // used directly as an index into bannerSongs, which relies on bannerPics
                        // having been built from it in the same order.
                        if (bannerSongs != null && bannerSongs.size() > 0) {
                            SongEntity song = bannerSongs.get(position);
                            int conid = song.getConid();
                            com.drabedex.module.common.support.ServerSync.reportPlayCount(conid);
                            int type = StringUtils.toInt(song.getPlayurl());
                            // Types 1 to 7 behave as in the header grid. The banner also handles
                            // type 8 (VIP center), type 9 (shop route) and type 10, which opens
                            // video type 6 with catid from playurl_h, intro, and intro_url taken
                            // from pic_b.
                            if (type == 1) {
                            } else if (type == 2) {//跳转H5
                                ARouter.getInstance().build("/like/web").withString("loadURL", song.getPlayurl_h()).navigation();
                            } else if (type == 3) {
                                int catId = StringUtils.toInt(song.getPlayurl_h());
                                ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("catid", catId).navigation();
                            } else if (type == 4) {//播放视频合集
                                String[] ids = song.getPlayurl_h().split(",");
                                if (ids.length > 1) {
                                    int targetConid = StringUtils.toInt(ids[0]);
                                    int targetCatid = StringUtils.toInt(ids[1]);
                                    ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("conid", targetConid).withInt("catid", targetCatid).navigation();
                                }
                            } else if (type == 5) {//有声绘本
                                String pic = UserManager.getBookPic();
                                ARouter.getInstance().build("/pictrue/book").withString("pic_b", pic).navigation();
                            } else if (type == 6) {//视频单曲
                                ARouter.getInstance().build("/video/play").withInt("type", 2).withInt("conid", conid).navigation();
                            } else if (type == 7) {//跟读绘本
                                int catId = StringUtils.toInt(song.getPlayurl_h());
                                String catPic = song.getPic_s();
                                int songNum = StringUtils.toInt(song.getPic_b());
                                ARouter.getInstance().build("/pictrue/signbook").withInt("catid", catId).withString("catpic", catPic).withInt("songnum", songNum).navigation();
                            } else if (type == 8) {//VIP中心
                                ARouter.getInstance().build("/user/vipCenter").navigation();
                            } else if (type == 9) {
                                ARouter.getInstance().build("/user/coreShop").navigation();
                            } else if (type == 10) {
                                int catId = StringUtils.toInt(song.getPlayurl_h());
                                String intro = song.getIntro();
                                String introUrl = song.getPic_b();
                                ARouter.getInstance().build("/video/play").withInt("type", 6).withInt("catid", catId).withString("intro", intro).withString("intro_url", introUrl).navigation();
                            }
                        }
                    }
                });
    }
    @Override
    public void showSongs(List<SongEntity> banners, List<SongEntity> headers, List<SongEntity> songList) {
        // Nothing is updated unless the banner, header and song lists are all non-empty. A partial
        // result leaves the previous content and header visibility as they were.
        if (banners != null && banners.size() > 0 && headers != null && headers.size() > 0 && headers != null && headers.size() > 0 && songList != null && songList.size() > 0) {
            headerView.setVisibility(View.VISIBLE);
            bannerSongs = banners;
            if (bannerSongs != null && bannerSongs.size() > 0) {
                // One picture per banner, taken from pic_s in the same order, so a banner page
                // position maps straight to its entry in bannerSongs.
                bannerPics.clear();
                for (SongEntity banneritem : bannerSongs) {
                    bannerPics.add(banneritem.getPic_s());
                }
            }
            banner.notifyDataSetChanged();
            headerSongs.clear();
            headerSongs.addAll(headers);
            headerAdapter.notifyDataSetChanged();
            songs.clear();
            songs.addAll(songList);
            //区分数据集
            items.clear();
            // n is the page count, the song count divided by six and rounded up. For example, 14
            // songs give n = 3, covering index ranges [0,6), [6,12) and [12,14).
            int pagesize = 6;
            int n;
            if (songList.size() % pagesize == 0) {
                n = (songList.size() / pagesize);
            } else {
                n = (songList.size() / pagesize) + 1;
            }
            int i = 0;
            while (i < n) {
                int start = i * pagesize;
                int end = (i + 1) * pagesize;
                Log.e("====tag==", start + "==size0011==" + end);
                SongPageData page = new SongPageData();
                List<SongEntity> songPageList = new ArrayList<>();
                // Only the last page can be short, so end is clamped to the list size.
                if (end > songList.size()) {
                    end = songList.size();
                }
                for (int k = start; k < end; k++) {
                    //设置 下标
                    SongEntity pageItem = songList.get(k);
                    // Writes the flat index into the shared entity. The song click listener reads
                    // it back to call playSong.
                    pageItem.setBh(k);
                    songPageList.add(pageItem);
                }
                page.setSongs(songPageList);
                // When the banner ad config allows slot 1, every page except the last gets state
                // 1. Otherwise every page gets state 0.
                if (BannerAdConfig.getInstance().shouldShowBanner(1)) {
                    if (i == n - 1) {
                        page.setState(0);
                    } else {
                        page.setState(1);
                    }
                } else {
                    page.setState(0);
                }
                items.add(page);
                i++;
            }
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmpty() {
        Log.e(EventBus.TAG, "refresh``:22222 ");
        // Failure state: stops the pull spinner and hides the data container. It shows the retry
        // button and failure text, and arms loadFailed so the button will reload.
        refreshLayout.setRefreshing(false);
        dataLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("加载失败...");
        loadFailed = true;
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        Log.e(EventBus.TAG, "refresh``:3333 ");
        // Stops the pull spinner and hides the data container and every status view. The message
        // text is reset so the next retry starts from the loading text.
        refreshLayout.setRefreshing(false);
        dataLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        messageView.setText("加载中...");
    }

    @Override
    public void setPresenter(HomeContract.HomePresenterContract presenter) {
        this.presenter = presenter;
    }
    void playSong(int index) {
        // The index comes from bh, so it is valid only while songs is the same list that showSongs
        // numbered. The guard only covers an empty list.
        if (songs != null &&songs.size() > 0) {
            SongEntity song = songs.get(index);
            String path = song.getPlayurl();
            if (!StringUtils.isEmpty(path)) {
                if (path.endsWith("mp3")) {
                    Intent intent = new Intent();
                } else {//视频播放
                    // Paths not ending in "mp3" report the play count and open the video player
                    // with the whole list in a bundle. The Serializable cast holds because songs
                    // is created as an ArrayList and never reassigned.
                    int conid = song.getConid();
                    ServerSync.reportPlayCount(conid);
                    Bundle bundles = new Bundle();
                    bundles.putSerializable("songList", (Serializable) songs);
                    ARouter.getInstance().build("/video/play").withInt("type", 3)
                            .withInt("isCategoryData", 3).withInt("conid", conid).withBundle("videoBundle", bundles).navigation();
                }
            }
        }
    }
}
