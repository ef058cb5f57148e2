/*
 * Shows an animation song page with a three-column head grid and a two-column bottom list.
 * newInstance stores a type argument that onCreate copies into listType; onViewCreated binds the
 * views, and onActivityCreated builds both recyclers from still-empty lists before
 * AnimationPresenter.start asks for data. The presenter calls back into showSongs, which refills
 * headSongs, rebuilds hotSongs with blank ad entries when banner slot 1 is on, and rebuilds both
 * recyclers. The bottom list then uses either an ad layout with full-width ad rows or a classic
 * list with the ad entries removed, whose item taps lead to onSongClick. showLoadError arms the
 * refresh button, which reloads once per failure.
 */
package com.drabedex.module.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.DensityUtils;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.SpaceItemDecoration;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.adapter.SongGridAdapter;
import com.drabedex.module.like.adapter.SongListAdapter;
import com.drabedex.module.like.adapter2.HomeSongAdapter;
import com.drabedex.module.like.songanimatorstudy.AnimationContract;
import com.drabedex.module.like.songanimatorstudy.AnimationPresenter;
import com.drabedex.module.like.songanimatorstudy.data.bean.AnimationSongData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BabyLookAniFragment extends BaseFragment implements AnimationContract.AnimationView {
    private RecyclerView headRecycler;

    private RecyclerView bottomRecycler;
    private ProgressBar progressBar;
    private TextView tvMessage;
    private Button btnRefresh;
    private LinearLayout linData;
    /**
     * Replaced in onCreate by the "type" argument; the default 2 only holds until then.
     */
    private int listType = 2;
    private int animType;
    private boolean adEnabled;
    /**
     * Set by showLoadError and cleared by the refresh tap, so repeated taps during a reload send
     * one request.
     */
    private boolean loadFailed = false;
    private AnimationPresenter presenter;
    /**
     * Backs the bottom adapter; showSongs fills it in place, possibly with blank entries whose
     * songAd is 1, and showClassicList removes those in place.
     */
    private List<SongEntity> hotSongs = new ArrayList<>();
    private List<SongEntity> mergedSongs = new ArrayList<>();
    /**
     * Handed to each new head adapter, and only ever cleared and refilled, never reassigned.
     */
    private List<SongEntity> headSongs = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the recyclers are bound; the lists are still empty here, so
        // the head grid starts empty and the bottom setup is skipped.
        initHeadRecycler();
        initBottomRecycler();
        presenter = new AnimationPresenter(this);
        presenter.start(listType);
    }

    private void initHeadRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        // The 7dp spacing is added only while no layout manager is set, that is on the first call,
        // so later calls from showSongs do not stack decorations.
        if (headRecycler.getLayoutManager() == null) {
            headRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(context, 7), 0));
        }
        headRecycler.setLayoutManager(gridLayoutManager);
        SongGridAdapter adapter = new SongGridAdapter(2, context, headSongs, R.layout.item_anim_head);
        headRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initBottomRecycler() {
        adEnabled = BannerAdConfig.getInstance().shouldShowAds();
        // With no songs the bottom recycler is left as it was.
        if (hotSongs != null && hotSongs.size() > 0) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            if (bottomRecycler.getLayoutManager() == null) {
                bottomRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(context, 7), 0));
            }
            bottomRecycler.setLayoutManager(gridLayoutManager);
            //经典儿歌中不需要广告
            if (adEnabled && BannerAdConfig.getInstance().shouldShowBanner(1)) {
                // The ad layout needs both shouldShowAds and banner slot 1; in every other case
                // the classic list, which strips ad entries, is shown.
                initRvBottom(gridLayoutManager);
            } else {
                showClassicList();
            }
        }
    }

    public static BabyLookAniFragment newInstance(int type) {
        BabyLookAniFragment fragment = new BabyLookAniFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 when "type" is missing, and getArguments() is null unless the
        // fragment was built with arguments, as newInstance does.
        animType = arguments.getInt("type");
        listType = animType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ani, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //绑定布局
        headRecycler = view.findViewById(R.id.recyclerView);
        bottomRecycler = view.findViewById(R.id.rv_second);
        linData = view.findViewById(R.id.lin_data);
        progressBar = view.findViewById(R.id.progress);
        tvMessage = view.findViewById(R.id.tv_message);
        btnRefresh = view.findViewById(R.id.btn_refresh);
        //设置刷新按钮的点击事件
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after showLoadError; it then shows the loading state and calls reload
                // with the current listType.
                if (loadFailed) {
                    loadFailed = false;
                    progressBar.setVisibility(View.VISIBLE);
                    btnRefresh.setVisibility(View.GONE);
                    tvMessage.setText("加载中...");
                    // 根据类别重新加载数据
                    presenter.reload(true, listType);
                }
            }
        });
    }
    /**
     * Removes entries whose songAd reads "1" from hotSongs itself, so positions reported by the
     * classic adapter index hotSongs correctly in onSongClick: [s0..s5, ad, s6] becomes [s0..s6],
     * and position 6 is s6.
     */
    private void showClassicList() {
        //判断儿歌集合
        if (hotSongs != null && hotSongs.size() > 0) {
            //遍历删除儿歌集合中广告
            for (Iterator iterator = hotSongs.iterator(); iterator.hasNext(); ) {
                SongEntity song = (SongEntity) iterator.next();
                String songAd = "" + song.getSongAd();
                if (songAd.equals("1")) {
                    iterator.remove();
                    Log.e("======", songAd + "已经移除");
                }
            }

            HomeSongAdapter classicSongAdapter = new HomeSongAdapter(2, context, hotSongs, R.layout.item_classic_song);
            bottomRecycler.setAdapter(classicSongAdapter);
            classicSongAdapter.notifyDataSetChanged();
            classicSongAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity data) {
                    Log.e("HttpClient", "onItemClick: 经典儿歌");
                    onSongClick(position);
                }
            });
        }
    }

    /**
     * Marks each entry with type 1 when songAd is non-zero and 2 otherwise, then gives the grid a
     * span lookup for the two-column layout.
     */
    void initRvBottom(GridLayoutManager gridLayoutManager) {
        if (hotSongs != null && hotSongs.size() > 0) {
            Log.e("HttpClient", "initRvBotoom: size" + hotSongs.size());
            for (int i = 0; i < hotSongs.size(); i++) {
                if (hotSongs.get(i).getSongAd() != 0) {
                    hotSongs.get(i).setType(1);
                } else {
                    hotSongs.get(i).setType(2);
                }
            }
            SongListAdapter animSongAdapt = new SongListAdapter(2, hotSongs, context);
            //当item为广告时，占行，其他则占列
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int
                                     pos) {
                    // The span is chosen by position, not by type: positions 6, 13 and 20 (pos+1
                    // of 7, 14, 21) take both columns. These are the places where showSongs puts
                    // ads, since each ad sits before original songs 6, 12 and 18 and is shifted by
                    // the ads before it.
                    pos = pos + 1;
                    if (pos != 1 && pos % 7 == 0) {
                        return 2;
                    }
                    return 1;
                }
            });
            bottomRecycler.setFocusableInTouchMode(false);
            bottomRecycler.setAdapter(animSongAdapt);
            animSongAdapt.notifyDataSetChanged();
        }
    }

    //儿歌列表状态下点击列表事件
    void onSongClick(int position) {
        // position indexes hotSongs directly, so hotSongs has to match the list the adapter shows.
        if (hotSongs != null && hotSongs.size() > 0) {
            SongEntity songEntity = hotSongs.get(position);
            String playUrl = songEntity.getPlayurl();
            if (!StringUtils.isEmpty(playUrl)) {
                if (playUrl.endsWith("mp3")) {
                    Intent vlcIntent = new Intent();
                } else {
                    // For a non-mp3 URL the play count for conid is reported first, then the video
                    // route opens with the whole hotSongs list in a bundle, type and
                    // isCategoryData both set to 3, and the conid.
                    int conid = songEntity.getConid();
                    ServerSync.reportPlayCount(conid);
                    Bundle bundle = new Bundle();
                    // hotSongs is only ever assigned an ArrayList in this class, so the
                    // Serializable cast holds.
                    bundle.putSerializable("songList", (Serializable) hotSongs);
                    ARouter.getInstance()
                            .build("/videoview/play")
                            .withInt("type", 3)
                            .withInt("isCategoryData", 3)
                            .withInt("conid", conid)
                            .withBundle("videoBundle", bundle)
                            .navigation();
                }
            }

        }
    }
    @Override
    public void setPresenter(AnimationContract.AnimationPresenterContract presenter) {
        // The presenter must be an AnimationPresenter, or this cast throws.
        this.presenter = (AnimationPresenter) presenter;
    }

    @Override
    public void showSongs(AnimationSongData result) {
        // The head list is replaced only when the new one is non-empty, so an empty result keeps
        // the previous head songs.
        List<SongEntity> categoryData = result.getHeadSongs();
        Log.e("=======refresh==", "" + categoryData.size());

        if (categoryData.size() > 0) {
            headSongs.clear();
            headSongs.addAll(categoryData);
        }
        if (result == null || result.getHeadSongs() == null || result.getHeadSongs().size() < 1) {
        }
        List<SongEntity> hotData = result.getSongs();
        if (hotData != null && hotData.size() > 0) {
            // Both lists are cleared only when new songs arrived; otherwise the previous bottom
            // list stays.
            mergedSongs.clear();
            hotSongs.clear();
            //加入广告
            if (BannerAdConfig.getInstance().shouldShowBanner(1)) {
                // Inserts a blank entry with songAd 1 before original index 6 and before every
                // sixth song after it. For example, 14 songs get ads before songs 6 and 12, which
                // gives 16 entries.
                int size = hotData.size();
                int i = 0;
                while (i < size) {
                    SongEntity adSong = new SongEntity();
                    if (i == 6 || (i > 6 && (i - 6) % 6 == 0)) {
                        adSong.setSongAd(1);
                        hotSongs.add(adSong);
                    }
                    SongEntity songEntity = hotData.get(i);
                    // bh keeps the song's index in hotData, unaffected by inserted ads; real songs
                    // here get songAd 0 so only the blank entries count as ads.
                    songEntity.setBh(i);
                    songEntity.setSongAd(0);
                    hotSongs.add(songEntity);
                    i++;
                }
            } else {
                // On this path songAd is left as received, so showClassicList still drops any
                // entry whose value reads "1".
                int size = hotData.size();
                for (int i = 0; i < size; i++) {
                    SongEntity songEntity = hotData.get(i);
                    songEntity.setBh(i);
                    hotSongs.add(songEntity);
                }
            }
            mergedSongs.addAll(hotSongs);
        }

        initHeadRecycler();
        initBottomRecycler();

    }

    @Override
    public void onSongsRefreshed(AnimationSongData topicsReap) {
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        tvMessage.setText("加载中...");
    }

    @Override
    public void showLoadError() {
        progressBar.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.VISIBLE);
        tvMessage.setText("加载失败...");
        // Arms the refresh button; its tap is ignored until this is set.
        loadFailed = true;
    }

}
