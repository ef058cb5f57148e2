/*
 * Shows songs of one category in two grids: a three-column head grid and a two-column bottom grid.
 * When banner ads are enabled, the bottom grid interleaves ad placeholders that span both columns.
 * AnimationPresenter delivers results through showSongs, showLoadError and hideLoading, and
 * showSongs copies them into the fragment's lists and rebuilds both grids. The lists songs and
 * headSongs are handed to the adapters by reference and changed in place. The type given to
 * newInstance becomes the mode passed to every presenter load.
 */
package com.drabedex.module.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.drabedex.module.common.support.DensityUtils;
import com.drabedex.module.common.support.SpaceItemDecoration;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.adapter.SongGridAdapter;
import com.drabedex.module.like.adapter.SongListAdapter;
import com.drabedex.module.like.adapter2.HomeSongAdapter;
import com.drabedex.module.like.songanimatorstudy.AnimationContract;
import com.drabedex.module.like.songanimatorstudy.AnimationPresenter;
import com.drabedex.module.like.songanimatorstudy.data.bean.AnimationSongData;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnimationSongsFragment extends BaseFragment implements AnimationContract.AnimationView {


    private RecyclerView gridView;
    private RecyclerView secondGridView;
    private LinearLayout dataLayout;
    private ProgressBar progressBar;
    private TextView messageText;
    private Button refreshButton;

    /**
     * The bottom adapters and onSongClicked both index into this list, so adapter positions and
     * indices here must stay aligned.
     */
    private List<SongEntity> songs = new ArrayList<>();
    private List<SongEntity> filteredSongs = new ArrayList<>();
    private List<SongEntity> headSongs = new ArrayList<>();

    private AnimationPresenter animationPresenter;
    /**
     * The default 2 is replaced in onCreate by the type argument.
     */
    private int mode = 2;
    private int type;
    /**
     * showLoadError sets this and the refresh click clears it, so the button issues at most one
     * reload per failure.
     */
    private boolean loadFailed = false;

    private boolean hasBanner;

    /**
     * Kept so the previous decoration can be removed when a grid is rebuilt. Without the removal,
     * each rebuild would add another spacing and the gaps would grow.
     */
    private SpaceItemDecoration headSpacingDecoration;
    private SpaceItemDecoration bottomSpacingDecoration;

    /**
     * Stores type in the arguments. onCreate reads it from there, so the fragment must be created
     * through this method.
     */
    public static AnimationSongsFragment newInstance(int type) {
        AnimationSongsFragment fragment = new AnimationSongsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        mode = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ani, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.recyclerView);
        secondGridView = view.findViewById(R.id.rv_second);
        dataLayout = view.findViewById(R.id.lin_data);

        progressBar = view.findViewById(R.id.progress);
        messageText = view.findViewById(R.id.tv_message);
        refreshButton = view.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while not in the failed state are ignored, for example while a reload is
                // already running.
                if (loadFailed) {
                    loadFailed = false;
                    progressBar.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    messageText.setText("加载中...");
                    animationPresenter.reload(true, mode);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both grids are set up before the presenter starts. The head grid binds to the still
        // empty headSongs, and the bottom grid returns early because songs is empty.
        initHeadGrid();
        initBottomGrid();
        //设置数据
        animationPresenter = new AnimationPresenter(this);
        animationPresenter.start(mode);
    }

    @Override
    public void onSongsRefreshed(AnimationSongData data) {
    }

    @Override
    public void showSongs(AnimationSongData data) {
        List<SongEntity> heads = data.getHeadSongs();
        Log.e("=======refresh==", (heads != null ? heads.size() : 0) + "");
        // An empty or missing head list keeps the previous headSongs instead of clearing them.
        if (heads != null && heads.size() > 0) {
            headSongs.clear();
            headSongs.addAll(heads);
        }
        List<SongEntity> list = data.getHeadSongs();
        if (list != null) {
            list.size();
        }
        List<SongEntity> loadedSongs = data.getSongs();
        // Likewise, songs is replaced only when the load returned songs. bh keeps each song's
        // index in the loaded list, so inserted placeholders do not shift it.
        if (loadedSongs != null && loadedSongs.size() > 0) {
            filteredSongs.clear();
            songs.clear();
            if (BannerAdConfig.getInstance().shouldShowBanner(1)) {
                int len = loadedSongs.size();
                for (int i = 0; i < len; i++) {
                    // Insert an ad placeholder before index 6 and every sixth song after it
                    SongEntity placeholder = new SongEntity();
                    // With 14 loaded songs, i is 6 and then 12 here, so songs ends with 16
                    // entries: six songs, a placeholder, six songs, a placeholder, two songs.
                    if (i == 6 || (i > 6 && (i - 6) % 6 == 0)) {
                        placeholder.setSongAd(1);
                        songs.add(placeholder);
                    }
                    SongEntity songEntity = loadedSongs.get(i);
                    songEntity.setBh(i);
                    songEntity.setSongAd(0);
                    songs.add(songEntity);
                }
            } else {
                // Without the banner, songAd is left as delivered rather than reset to 0.
                for (int i = 0, len = loadedSongs.size(); i < len; i++) {
                    SongEntity songEntity = loadedSongs.get(i);
                    songEntity.setBh(i);
                    songs.add(songEntity);
                }
            }
            filteredSongs.addAll(songs);
        }
        // Every load rebuilds both grids with new adapters instead of notifying the old ones.
        initHeadGrid();
        initBottomGrid();
    }

    private void initHeadGrid() {
        //设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        gridView.setLayoutManager(layoutManager);
        if (headSpacingDecoration != null) {
            gridView.removeItemDecoration(headSpacingDecoration);
        }
        SpaceItemDecoration gridSpacingItemDecoration =
                new SpaceItemDecoration(DensityUtils.dp2px(context, 7),
                        0);
        headSpacingDecoration = gridSpacingItemDecoration;
        gridView.addItemDecoration(gridSpacingItemDecoration);
        SongGridAdapter gridAdapter = new SongGridAdapter(2, context, headSongs,
                R.layout.item_anim_head);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the failure message and retry button, and sets loadFailed so the next refresh click
     * reloads.
     */
    @Override
    public void showLoadError() {
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        messageText.setText("加载失败...");
        loadFailed = true;
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        // Resets the text so that the next time the message is shown without new text, it reads as
        // loading.
        messageText.setText("加载中...");
    }

    @Override
    public void setPresenter(AnimationContract.AnimationPresenterContract presenter) {
        // Because of the cast, only an AnimationPresenter is accepted; any other contract
        // implementation throws ClassCastException.
        this.animationPresenter = (AnimationPresenter) presenter;
    }

    private void initBottomGrid() {
        // Ads in the bottom grid need both shouldShowAds and shouldShowBanner(1). showSongs
        // inserts placeholders on shouldShowBanner(1) alone, so when only that holds,
        // initSimpleList strips them.
        hasBanner = BannerAdConfig.getInstance().shouldShowAds();
        Log.e(EventBus.TAG, "initRvBotoom: " + hasBanner);
        // With no songs, the bottom grid keeps whatever adapter and decoration it already had.
        if (songs == null || songs.size() <= 0) {
            return;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        secondGridView.setLayoutManager(layoutManager);
        if (bottomSpacingDecoration != null) {
            secondGridView.removeItemDecoration(bottomSpacingDecoration);
        }
        SpaceItemDecoration gridSpacingDecoration =
                new SpaceItemDecoration(DensityUtils.dp2px(context, 7),
                        0);
        bottomSpacingDecoration = gridSpacingDecoration;
        secondGridView.addItemDecoration(gridSpacingDecoration);
        if (hasBanner && BannerAdConfig.getInstance().shouldShowBanner(1)) {
            initAdGrid(layoutManager);
        } else {
            initSimpleList();
        }
    }

    private void initSimpleList() {
        if (songs != null && songs.size() > 0) {
            // Placeholders are removed from songs itself, not from a copy, so click positions
            // passed to onSongClicked match the list it reads. songAd is compared as text, which
            // matches only the value 1.
            Iterator<SongEntity> it = songs.iterator();
            while (it.hasNext()) {
                SongEntity entry = it.next();
                String songAd = "" + entry.getSongAd();
                if (songAd.equals("1")) {
                    it.remove();
                    Log.e("======", songAd + "已经移除");
                }
            }
            HomeSongAdapter gridAdapter = new HomeSongAdapter(2, context, songs, R.layout.item_classic_song);
            secondGridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            gridAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity item) {
                    Log.e("HttpClient", "onItemClick: 经典儿歌");
                    onSongClicked(position);
                }
            });
        }
    }

    /**
     * Tags each entry with type 1 when songAd is nonzero and 2 otherwise. The span lookup then
     * widens items by position alone, which only lines up when songs has the placeholder pattern
     * built in showSongs.
     */
    void initAdGrid(GridLayoutManager layoutManager) {
        if (songs != null && songs.size() > 0) {
            Log.e("HttpClient", "initRvBotoom: size" + songs.size());

            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getSongAd() != 0) {
                    songs.get(i).setType(1);
                } else {
                    songs.get(i).setType(2);
                }
            }
            SongListAdapter adapter = new SongListAdapter(2, songs, context);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every seventh item is an ad spanning both columns
                    int itemNumber = position + 1;
                    // Positions 6 and 13 give item numbers 7 and 14 and span 2, exactly where
                    // showSongs put the first two placeholders (after six songs, then after six
                    // more). Every other position spans 1.
                    return itemNumber == 1 || itemNumber % 7 != 0 ? 1 : 2;
                }
            });
            secondGridView.setFocusableInTouchMode(false);
            secondGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * index must be a valid position in songs. An entry with an empty playurl does nothing.
     */
    void onSongClicked(int index) {
        if (songs != null && songs.size() > 0) {
            SongEntity song = songs.get(index);
            String url = song.getPlayurl();
            if (!StringUtils.isEmpty(url)) {
                if (url.endsWith("mp3")) {
                    Intent intent = new Intent();
                } else {
                    // For a url not ending in mp3, the play is reported for conid and the video
                    // play route opens with the whole songs list serialized into its bundle. The
                    // Serializable cast holds because songs is an ArrayList.
                    int conid = song.getConid();
                    ServerSync.reportPlayCount(conid);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("songList", (Serializable) songs);
                    ARouter.getInstance().build("/video/play").
                            withInt("type", 3).
                            withInt("isCategoryData", 3).
                            withInt("conid", conid).
                            withBundle("videoBundle", bundle)
                            .navigation();
                }
            }
        }
    }

}
