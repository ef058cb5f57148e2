/*
 * Builds a home screen of song sections: a looping banner, a featured grid, a hot section with a
 * large first item, three further grids, and four ad slots. Data arrives from SongListPresenter
 * through showSongs, which trims each section's source list to a count parsed from its title field
 * and then calls initViews to rebind every view and adapter. initViews also runs from
 * onActivityCreated, so views are looked up again on each pass. Banner taps go to openSong and
 * grid taps to playAlbum; both route through ARouter paths, while section headers open
 * SecondHomeActivity or send broadcasts. hideLoading and showError tie the presenter's results to
 * pull-to-refresh and a retry button.
 */
package com.drabedex.module.like.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.DensityUtils;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.SpaceItemDecoration;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.banner.OnBannerItemClickListener;
import com.drabedex.module.common.widget.banner.BannerHolder;
import com.drabedex.module.common.widget.banner.BannerHolderCreator;
import com.drabedex.module.common.widget.banner.ConvenientBanner;
import com.drabedex.module.like.R;
import com.drabedex.module.like.SecondHomeActivity;
import com.drabedex.module.like.adapter2.HomeSongAdapter;
import com.drabedex.module.like.home.model.HomeDataBuffer;
import com.drabedex.module.like.songlist.SongListContract;
import com.drabedex.module.like.songlist.SongListPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Acts as the presenter's View2 and as the single click listener for every header label and
 * section layout; onClick tells them apart by view id.
 */
public class NewHomeFragment extends BaseFragment implements SongListContract.View2, View.OnClickListener {
    private final String logTag = "=====home==";
    private SwipeRefreshLayout swipeLayout;
    private ConvenientBanner banner;
    /**
     * Filled from bannerSongs in the same order, so a banner page position indexes both lists
     * alike.
     */
    private List<String> bannerImages = new ArrayList<>();
    private List<String> tagList = new ArrayList<>();
    private List<SongEntity> bannerSongs = new ArrayList<>();
    private List<SongEntity> featuredList = new ArrayList<>();
    /**
     * Public static, so every instance shares one reference; showSongs replaces it with the full
     * first section on each load, and featured item taps pass it to playAlbum.
     */
    public static List<SongEntity> featuredSongs = new ArrayList<>();
    private List<SongEntity> hotSongs = new ArrayList<>();
    /**
     * Holds the hot songs after the first one, because hotSongs.get(0) is shown separately in the
     * large header image.
     */
    private List<SongEntity> hotList = new ArrayList<>();
    /**
     * Public static, like featuredSongs; it holds the full third section, and taps in
     * animRecycler's grid pass it to playAlbum.
     */
    public static List<SongEntity> classicSongSource = new ArrayList<>();
    List<SongEntity> classicList = new ArrayList<>();
    List<SongEntity> animList = new ArrayList<>();
    List<SongEntity> parentingList = new ArrayList<>();
    private List<SongEntity> parentingSource = new ArrayList<>();
    private List<SongEntity> newerSource = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView messageText;
    private Button refreshButton;
    /**
     * Becomes true once showSongs has run; onViewCreated only shows the progress bar while it is
     * still false, so a recreated view after a load skips the spinner.
     */
    private boolean dataLoaded = false;
    private SongListContract.Presenter presenter;
    RecyclerView classicRecycler;
    RecyclerView animRecycler;
    RecyclerView newerRecycler;
    RecyclerView parentingRecycler;
    RecyclerView hotRecycler;
    HomeSongAdapter animAdapter;
    HomeSongAdapter hotAdapter;
    TextView titleText;
    TextView nameText;
    SongEntity topSong;
    ImageView hotFirstImage;
    RelativeLayout vipLayout;
    RelativeLayout animLayout;
    RelativeLayout hotLayout;
    RelativeLayout newerLayout;
    RelativeLayout parentingLayout;
    public static TextView animLabel;
    public static TextView hotLabel;
    public static TextView moreLabel;
    public static TextView newerLabel;
    public static TextView parentingLabel;
    protected View rootView;
    private TextView adTitle;
    ImageView adGoodImage;
    ImageView adBaiduLogo;
    ImageView adLogo;
    LinearLayout adLayout1;
    LinearLayout adLayout2;
    LinearLayout adLayout3;
    LinearLayout adLayout4;
    private boolean adEnabled;
    /**
     * Display limits parsed from the section title fields in showSongs; a value of zero or less,
     * or one not below the list size, means the whole list is shown.
     */
    private int featuredCount;
    private int hotCount;
    private int classicCount;
    private int animCount;
    private int parentingCount;
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    UserEntity currentUser;
    private long lastLoadTime = 0;
    boolean vipFlag = false;
    /**
     * Records which RecyclerViews already carry the 7dp spacing decoration. The setup methods run
     * on every initViews call, so without this each reload would stack another decoration and
     * widen the gaps. Weak keys let recyclers from a destroyed view drop out.
     */
    private final Map<RecyclerView, Boolean> spacedRecyclers = new WeakHashMap<>();

    /**
     * Adds the spacing decoration at most once per RecyclerView; repeated calls for the same
     * recycler do nothing.
     */
    private void addSpacing(RecyclerView recycler) {
        if (!spacedRecyclers.containsKey(recycler)) {
            recycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(context, 7), 0));
            spacedRecyclers.put(recycler, Boolean.TRUE);
        }
    }

    /**
     * Inflates without attaching, since the fragment manager adds the view itself; rootView is
     * kept because initViews and initAdLayouts look up children through it rather than through a
     * parameter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets ARouter fill any injected fields before the views and presenters are set up.
        ARouter.getInstance().inject(this);

        // Login state and user are read here and again in onResume, so they stay current when the
        // screen returns.
        vipFlag = UserManager.isLoggedIn();
        currentUser = UserManager.getUser();
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // The loading widgets are looked up for every new view; hideLoading and
        // showLoadFailed rely on these references.
        progressBar = view.findViewById(R.id.progress);
        messageText = view.findViewById(R.id.tv_message);
        refreshButton = view.findViewById(R.id.btn_refresh);
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
            dataLoaded = false;
        }
        // This presenter serves the pull-to-refresh path; setPresenter may replace it if the
        // presenter registers itself.
        presenter = new SongListPresenter(this);
        // SwipeRefreshLayout takes this distance in pixels, so the pull needed to trigger a
        // refresh varies with screen density.
        swipeLayout.setDistanceToTriggerSync(300);
        swipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks the presenter for the same section ids and keys as the first load
                // below, so a refresh rebuilds every section through showSongs.
                presenter.loadSongs(3437,3438,3439,3440,3441,
                        3442,3444,3443,"ver/3437",
                        "NEW_HOME_list_ver1","lists/3437");
            }
        };
        swipeLayout.setOnRefreshListener(refreshListener);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button hides itself and shows the spinner before reloading, so it
                // cannot be tapped twice while a request is running; showError shows it again on
                // failure.
                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                refreshListener.onRefresh();
            }
        });
        // The first load goes through reload on a separate presenter instance, while later
        // refreshes use loadSongs on the presenter field.
        SongListPresenter homePresenter = new SongListPresenter(this);
        homePresenter.reload(3437,3438,3439,3440,3441,
                3442,3444,3443,"ver/3437",
                "NEW_HOME_list_ver1","lists/3437");

    }
    /**
     * 显示所有广告
     */
    private void showAdLayouts() {
        // Shows all four slots unconditionally; refreshAdVisibility decides whether to call this
        // or hideAds.
        adLayout1.setVisibility(View.VISIBLE);
        adLayout2.setVisibility(View.VISIBLE);
        adLayout3.setVisibility(View.VISIBLE);
        adLayout4.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the views once the activity exists; at this point the section lists may still be
     * empty, in which case the setup methods leave their grids alone until showSongs calls
     * initViews again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Binds classicList, the trimmed third section, to animRecycler in two columns. A tap plays
     * the tapped song against the full classicSongSource, not the trimmed list. With an empty
     * classicList nothing is bound, so the grid keeps any earlier adapter.
     */
    private void setupAnimList() {
        if (classicList != null && classicList.size() > 0) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            animRecycler.setLayoutManager(layoutManager);
            // Each setup method assigns a fresh adapter to the shared animAdapter field, so after
            // initViews it refers to whichever of these grids was set up last.
            animAdapter = new HomeSongAdapter(2, context, classicList, R.layout.item_classic_song);
            addSpacing(animRecycler);
            animRecycler.setAdapter(animAdapter);
            animAdapter.notifyDataSetChanged();
            animAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity model) {
                    Log.e(logTag, "onItemClick: 经典儿歌");
                    if (classicSongSource != null && classicSongSource.size() > 0) {
                        playAlbum(model, classicSongSource);
                    }
                }
            });
        }
    }

    /**
     * Binds featuredList, the trimmed first section, to classicRecycler; taps pass the full
     * featuredSongs list to playAlbum so the player receives every song, not only the ones shown.
     */
    private void setupFeaturedList() {
        if (featuredList != null && featuredList.size() > 0) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            classicRecycler.setLayoutManager(layoutManager);
            animAdapter = new HomeSongAdapter(3, context, featuredList, R.layout.item_classic_song);
            addSpacing(classicRecycler);
            classicRecycler.setAdapter(animAdapter);
            animAdapter.notifyDataSetChanged();
            animAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity model) {
                    Log.e(logTag, "onItemClick: 经典儿歌");
                    if (featuredSongs != null && featuredSongs.size() > 0) {
                        playAlbum(model, featuredSongs);
                    }
                }
            });
        }
    }


    /**
     * Only writes a log line; none of its parameters are used.
     */
    private void logCsjBanner(ImageView adClose, RelativeLayout rellAd, String adSource, String adCode) {
        Log.e(logTag, "===============initCsjBanner====");
    }


    /**
     * Removes every child of the ad container inflated by showCsjNative, leaving its outer view
     * empty.
     */
    private void clearLayout(RelativeLayout rellAd, String adSource, String adCode) {
        //手动清除广告相关view
        rellAd.removeAllViews();
    }


    /**
     * Looks up every view from rootView, wires click listeners, sizes the banner and hot image,
     * reloads banner pages, and then rebinds all five grids from the current lists. It is called
     * from onActivityCreated and at the end of each showSongs, so it must stay safe to run
     * repeatedly, which is why addSpacing guards the decorations.
     */
    private void initViews() {
        // Ad slots are set up first, so their visibility is settled before the section grids are
        // bound.
        initAdLayouts();
        banner = rootView.findViewById(R.id.convenientBanner);
        classicRecycler = rootView.findViewById(R.id.rv_classic);
        animRecycler = rootView.findViewById(R.id.rv_anim);
        newerRecycler = rootView.findViewById(R.id.rv_newer);
        parentingRecycler = rootView.findViewById(R.id.rv_parenting);
        hotRecycler = rootView.findViewById(R.id.rv_hot);
        titleText = rootView.findViewById(R.id.tv_title);
        nameText = rootView.findViewById(R.id.tv_name);
        hotFirstImage = rootView.findViewById(R.id.iv_hot_first);
        newerLabel = rootView.findViewById(R.id.tv_two_newer);
        animLabel = rootView.findViewById(R.id.tv_two_anim);
        hotLabel = rootView.findViewById(R.id.tv_two_hot);
        moreLabel = rootView.findViewById(R.id.tv_two_more);
        parentingLabel = rootView.findViewById(R.id.tv_two_parenting);
        vipLayout = rootView.findViewById(R.id.ll_vip);
        hotLayout = rootView.findViewById(R.id.rl_hot);
        animLayout = rootView.findViewById(R.id.rl_anim);
        newerLayout = rootView.findViewById(R.id.rl_newer);
        parentingLayout = rootView.findViewById(R.id.rl_parenting);
        animLabel.setOnClickListener(this);
        newerLabel.setOnClickListener(this);
        hotLabel.setOnClickListener(this);
        moreLabel.setOnClickListener(this);
        parentingLabel.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
        animLayout.setOnClickListener(this);
        newerLayout.setOnClickListener(this);
        parentingLayout.setOnClickListener(this);
        hotFirstImage.setOnClickListener(this);
        try {
            // Sizes the hot image to a 498:288 ratio across the screen width minus 30dp of
            // margins, plus one pixel. For example, with a width of 1080 and dpToPx(30) returning
            // 90: (1080 − 90) × 288 / 498 + 1 ≈ 573.5, stored as 573.
            float hotHeight = (PrefKeys.getScreenWidth(getContext()) - (int) PrefKeys.dpToPx(getResources(), 30.0F))
                    * 288.0F / 498.0F + 1.0F;
            hotFirstImage.getLayoutParams().height = (int) hotHeight;
        } catch (Exception e) {
            e.printStackTrace();
            // If the width lookup throws, the image falls back to a fixed 144dp height.
            hotFirstImage.getLayoutParams().height = (int) PrefKeys.dpToPx(getResources(), 144);
        }

        try {
            // Sizes the banner to a 1029:483 ratio across the width minus 26dp. With a width of
            // 1080 and dpToPx(26) returning 78: (1080 − 78) × 483 / 1029 + 1 ≈ 471.3, stored as
            // 471; the fallback on failure is 200dp.
            float height = (PrefKeys.getScreenWidth(getContext()) - (int) PrefKeys.dpToPx(getResources(), 26.0F))
                    * 483.0F / 1029.0F + 1.0F;
            banner.getLayoutParams().height = (int) height;
        } catch (Exception e) {
            e.printStackTrace();
            banner.getLayoutParams().height = (int) PrefKeys.dpToPx(getResources(), 200);
        }

        banner.setCanLoop(true);
        // setPages receives the bannerImages list object itself, which showSongs clears and
        // refills in place, so each initViews pass shows the latest images.
        banner.setPages(new BannerHolderCreator<BannerHolder>() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        }, bannerImages).setPageIndicator(new int[]{R.drawable.home_banner_unselect, R.drawable.home_banner_select})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(new OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is used directly on bannerSongs, which relies on bannerImages
                // having been built from bannerSongs item by item.
                if (bannerSongs != null && bannerSongs.size() > 0) {
                    SongEntity songEntity = bannerSongs.get(position);
                    openSong(songEntity);
                }
            }
        });

        // Each setup method returns early when its list is empty, so sections with no data keep
        // their previous content.
        setupFeaturedList();
        setupHotList();
        setupAnimList();
        setupNewerList();
        setupParentingList();
    }

    /**
     * Binds animList, the trimmed fourth section, to newerRecycler; taps play against the full
     * newerSource list.
     */
    private void setupNewerList() {
        if (animList != null && animList.size() > 0) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            newerRecycler.setLayoutManager(layoutManager);
            animAdapter = new HomeSongAdapter(2, context, animList, R.layout.item_classic_song);
            addSpacing(newerRecycler);
            newerRecycler.setAdapter(animAdapter);
            animAdapter.notifyDataSetChanged();
            animAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity model) {
                    Log.e(logTag, "onItemClick: 经典儿歌");
                    if (newerSource != null && newerSource.size() > 0) {
                        Log.e(logTag, "onItemClick: 经典儿歌?");
                        playAlbum(model, newerSource);
                    }
                }
            });
        }
    }

    /**
     * Binds parentingList, the trimmed fifth section, to parentingRecycler; taps play against the
     * full parentingSource list.
     */
    private void setupParentingList() {
        if (parentingList != null && parentingList.size() > 0) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            parentingRecycler.setLayoutManager(layoutManager);
            animAdapter = new HomeSongAdapter(2, context, parentingList, R.layout.item_classic_song);
            addSpacing(parentingRecycler);
            parentingRecycler.setAdapter(animAdapter);
            animAdapter.notifyDataSetChanged();
            animAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity model) {
                    Log.e(logTag, "onItemClick: 家庭亲子");
                    if (parentingSource != null && parentingSource.size() > 0) {
                        playAlbum(model, parentingSource);
                    }
                }
            });
        }
    }

    /**
     * The annotation covers Objects.requireNonNull, which Android provides from API 19 onward. The
     * method shows hotSongs.get(0) in the large header and the rest of hotList in the grid; the
     * whole block is skipped when hotSongs is empty.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupHotList() {
        if (hotSongs != null && hotSongs.size() > 0) {
            topSong = hotSongs.get(0);
            if (topSong != null && getActivity() != null) {
                // The image loads only while the activity is still running and the first song has
                // a picture path, so a load is not started for a closing screen.
                if (context != null && !Objects.requireNonNull(getActivity()).isFinishing() && topSong.getPic_s() != null) {
                    ImageLoader2.load(context, topSong.getPic_s(), hotFirstImage);
                }
                titleText.setText(topSong.getTitle());
                nameText.setText(topSong.getIntro());
            }

            Log.e(logTag, "initRvHot11111: " + hotList.size());
            // hotList already excludes the first song, so a hot section of one song shows only the
            // header and no grid.
            if (hotList != null && hotList.size() > 0) {
                GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                hotRecycler.setLayoutManager(layoutManager);
                hotAdapter = new HomeSongAdapter(2, context, hotList, R.layout.item_classic_song);
                addSpacing(hotRecycler);
                hotRecycler.setAdapter(hotAdapter);
                hotAdapter.notifyDataSetChanged();
                hotAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                    @Override
                    public void onItemClick(View view, int viewType, int position, SongEntity model) {
                        Log.e(logTag, "onItemClick: 经典儿歌");
                        // Taps pass the full hotSongs list, first song included, so the player
                        // sequence also contains the header song.
                        if (hotSongs != null && hotSongs.size() > 0) {
                            playAlbum(model, hotSongs);
                        }
                    }
                });
            }
        }
    }

    /**
     * Called after a successful load. It clears the refresh spinner, the progress bar, the retry
     * button and the message, and resets the message text to the loading wording for the next
     * attempt. The null check skips all of this when no view has been created yet.
     */
    @Override
    public void hideLoading() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            messageText.setText("加载中...");
        }
    }

    /**
     * Stops the spinner and shows the retry button and a failure message; the button's listener
     * hides them again and starts a new refresh.
     */
    @Override
    public void showError() {
        swipeLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText("加载失败...");
    }
    /**
     * 初始化
     */
    void initAdLayouts() {
        // The four slots share one set of child ids, so the same fields are reassigned for each
        // slot and, after the method, point at slot four's views. showAd sets each slot's first
        // visibility; refreshAdVisibility then overrides all four at once.
        adLayout1 = rootView.findViewById(R.id.ll_ad1);
        adTitle = adLayout1.findViewById(R.id.title_tv);
        adGoodImage = adLayout1.findViewById(R.id.good_iv);
        adLogo = adLayout1.findViewById(R.id.iv_adlogo);
        adBaiduLogo = adLayout1.findViewById(R.id.iv_baidulogo);
        showAd(adLayout1, adGoodImage, adBaiduLogo,adLogo, adTitle);

        adLayout2 = rootView.findViewById(R.id.ll_ad2);
        adTitle = adLayout2.findViewById(R.id.title_tv);
        adGoodImage = adLayout2.findViewById(R.id.good_iv);
        adLogo = adLayout2.findViewById(R.id.iv_adlogo);
        adBaiduLogo = adLayout2.findViewById(R.id.iv_baidulogo);
        showAd(adLayout2, adGoodImage, adBaiduLogo, adLogo,adTitle);

        adLayout3 = rootView.findViewById(R.id.ll_ad3);
        adTitle = adLayout3.findViewById(R.id.title_tv);
        adGoodImage = adLayout3.findViewById(R.id.good_iv);
        adLogo = adLayout3.findViewById(R.id.iv_adlogo);
        adBaiduLogo = adLayout3.findViewById(R.id.iv_baidulogo);
        showAd(adLayout3, adGoodImage, adBaiduLogo, adLogo,adTitle);

        adLayout4 = rootView.findViewById(R.id.ll_ad4);
        adTitle = adLayout4.findViewById(R.id.title_tv);
        adGoodImage = adLayout4.findViewById(R.id.good_iv);
        adLogo = adLayout4.findViewById(R.id.iv_adlogo);
        adBaiduLogo = adLayout4.findViewById(R.id.iv_baidulogo);
        showAd(adLayout4, adGoodImage, adBaiduLogo,adLogo, adTitle);

        // The final visibility therefore needs both shouldShowAds() and shouldShowBanner(1) to be
        // true; if either is false, all four slots are hidden.
        adEnabled = BannerAdConfig.getInstance().shouldShowAds();
        refreshAdVisibility();
    }
    /**
     * 刷新所有广告及隐藏情况
     */
    private void refreshAdVisibility() {
        // Reads the banner flag afresh on each call, while adEnabled keeps the value captured in
        // initAdLayouts.
        if (adEnabled && BannerAdConfig.getInstance().shouldShowBanner(1)) {
            showAdLayouts();
        } else {
            hideAds();
        }
    }

    /**
     * Hides all four slots, then calls releaseAds.
     */
    private void hideAds() {
        adLayout1.setVisibility(View.GONE);
        adLayout2.setVisibility(View.GONE);
        adLayout3.setVisibility(View.GONE);
        adLayout4.setVisibility(View.GONE);
        releaseAds();
    }

    /**
     * 配置广告
     */
    private void showAd(LinearLayout container, ImageView adImage,ImageView logo, ImageView iv_adlogo,TextView title_tv) {

        // When the banner flag is off the slot is left untouched here; refreshAdVisibility later
        // hides it. With adSource and showStyle both fixed at 1, only showBaiduNative runs.
        if (BannerAdConfig.getInstance().shouldShowBanner(1)) {
            // The main version's ad config names no network or style: its slots are Baidu native
            // ones (source 1, style 1).
            int adSource = 1;
            int showStyle = 1;
            String adCode = BannerAdConfig.getInstance().probeSlot;
            String channel = BannerAdConfig.getInstance().probeKey;
            {
                if (adSource == 1) {
                    if (showStyle == 1) {
                        showBaiduNative(context, container, adImage, logo,iv_adlogo,title_tv);
                    } else if (showStyle == 2) {
                        showBaiduBanner(container, adCode, channel);
                    }
                } else if (adSource == 2) {
                    if (showStyle == 1) {
                        showCsjNative(container, adCode, channel);
                    } else if (showStyle == 2) {
                        showCsjBanner(container, adCode, channel);
                    }
                }
            }
        }
    }


    /**
     * 展示百度banner广告
     *
     * @param bannerContainer 要显示的布局
     */
    private void showBaiduBanner(LinearLayout bannerContainer, String name, String content) {
        // Replaces the container's content with a fresh view_banner layout. The cast needs the
        // container to sit inside a RelativeLayout, or it throws ClassCastException.
        Log.e(logTag, name + "==showBaiduBanner==" + content);
        bannerContainer.removeAllViews();
        // The 17dp bottom margin is written to the same params object that the close handler later
        // sets to zero.
        final RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
        parames.bottomMargin = (int) PrefKeys.dpToPx(getResources(), 17);
        bannerContainer.setLayoutParams(parames);
        // Inflates with a null parent, so the layout's own root layout params are not applied;
        // addView gives it the container's defaults.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        RelativeLayout rellAd = (RelativeLayout) view.findViewById(R.id.rel_ads);

        ImageView adClose = (ImageView) view.findViewById(R.id.iv_close);
        adClose.setVisibility(View.GONE);
        bannerContainer.addView(view);


        // The close button is hidden above, so this handler only runs if something makes it
        // visible again.
        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清楚广告，
                parames.bottomMargin = 0;
                bannerContainer.removeAllViews();
            }
        });
    }

    /**
     * 配置百度信息流广告
     *
     * @param activity         上下文
     * @param adLayout         要显示的布局
     * @param adGoodImage      图片父View
     * @param adLogo           广告logo
     * @param adTitle          广告title
     */
    private void showBaiduNative(Context activity, LinearLayout adLayout, ImageView adGoodImage,
                                 ImageView baiduLogo, ImageView adLogo, TextView adTitle) {

        // Only toggles the slot's visibility from the banner flag and logs the slot fields; the
        // image, logo and title views passed in are not filled here.
        if (BannerAdConfig.getInstance().shouldShowBanner(1)) {
            adLayout.setVisibility(View.VISIBLE);
            Log.e(logTag, BannerAdConfig.getInstance().probeSlot + "==showBaiduNative==" + BannerAdConfig.getInstance().probeKey);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 展示穿山甲Banner
     *
     * @param bannerContainer 要显示的布局
     */
    private void showCsjBanner(LinearLayout bannerContainer, String name, String content) {
        // Like showBaiduBanner, but it also sets 15dp left and right margins before inflating, and
        // ends by calling logCsjBanner with the new view's close button and ad container.
        Log.e(logTag, name + "==showCsjBanner==" + content);
        bannerContainer.removeAllViews();
        // The same RelativeLayout-parent precondition as showBaiduBanner applies to this cast.
        final RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();

        parames.leftMargin = (int) PrefKeys.dpToPx(getResources(), 15);
        parames.rightMargin = (int) PrefKeys.dpToPx(getResources(), 15);
        parames.bottomMargin = (int) PrefKeys.dpToPx(getResources(), 17);
        bannerContainer.setLayoutParams(parames);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        RelativeLayout rellAd = (RelativeLayout) view.findViewById(R.id.rel_ads);
        ImageView adClose = (ImageView) view.findViewById(R.id.iv_close);
        bannerContainer.addView(view);
        adClose.setVisibility(View.GONE);

        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerContainer.removeAllViews();
                //清楚广告，并且不显示广告布局
                parames.bottomMargin = 0;
            }
        });
        logCsjBanner(adClose, rellAd, name, content);
    }

    /**
     * 配置穿山甲信息流广告
     *
     * @param bannerContainer 要显示的布局
     */
    private void showCsjNative(LinearLayout bannerContainer, String name, String content) {
        // Inflates view_banner into the emptied container, then clearLayout removes everything
        // inside its rel_ads child, leaving only the empty frame.
        Log.e(logTag, name + "==showCsjNative==" + content);
        bannerContainer.removeAllViews();
        final RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();

        // The params are read and written back unchanged, so the container keeps its margins.
        bannerContainer.setLayoutParams(parames);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        RelativeLayout rellAd = (RelativeLayout) view.findViewById(R.id.rel_ads);

        ImageView adClose = (ImageView) view.findViewById(R.id.iv_close);
        adClose.setVisibility(View.GONE);

        bannerContainer.addView(view);

        clearLayout(rellAd, name, content);
    }

    /**
     * Dispatches a banner song by the integer parsed from its playurl field, with playurl_h
     * carrying the per-type argument. Nothing happens when the model is null or playurl is empty.
     * A type outside 1 to 7 only reports the play count.
     */
    void openSong(SongEntity model) {
        if (model != null && !StringUtils.isEmpty(model.getPlayurl())) {
            int playurlType = StringUtils.toInt(model.getPlayurl());
            // The play count is reported before the type is checked, so every type counts,
            // including type 1, which opens nothing.
            ServerSync.reportPlayCount(model.getConid());
            if (playurlType == 1) {
            } else if (playurlType == 2) {
                // For type 2, playurl_h is used directly as the page address for the web route.
                ARouter.getInstance().build("/like/web").withString("loadURL", model.getPlayurl_h()).navigation();
            } else if (playurlType == 3) {
                // For type 3, playurl_h is parsed as a category id and opened with player type 1.
                int catid = StringUtils.toInt(model.getPlayurl_h());
                //播放器
                ARouter.getInstance().build("/videoview/play")
                        .withInt("type", 1)
                        .withInt("catid", catid).navigation();
            } else if (playurlType == 4) {

                // For type 4, playurl_h holds "conid,catid": for example "120,45" opens player
                // type 2 in landscape with conid 120 and catid 45. With fewer than two comma parts
                // nothing opens.
                String idPair =model.getPlayurl_h();

                if (!StringUtils.isEmpty(idPair)) {
                    String[] array = idPair.split(",");
                    if (array.length > 1) {
                        int conid1 = StringUtils.toInt(array[0]);
                        int catid = StringUtils.toInt(array[1]);
                        ARouter.getInstance().build("/videoview/play")
                                .withInt("type", 2)
                                .withInt("isLandscape", 1)
                                // 传ID
                                .withInt("conid", conid1)

                                .withInt("catid", catid).navigation();
                    }
                }
            } else if (playurlType == 5) {
                //绘本
                String bookPic = UserManager.getBookPic();
                // For type 5, the picture comes from UserManager.getBookPic() rather than from the
                // song.
                ARouter.getInstance().build("/pictrue/book")
                        .withString("pic_b", bookPic)
                        .navigation();
            } else if (playurlType == 6) {

                // For type 6, the song's own conid is passed with player type 4.
                ARouter.getInstance().build("/videoview/play")
                        .withInt("type", 4)
                        .withInt("conid", model.getConid()).navigation();
            } else if (playurlType == 7) {
                //音频绘本
                int catid = StringUtils.toInt(model.getPlayurl_h());
                String catpic = model.getPic_s();
                // pic_b holds the song count as a decimal integer.
                ARouter.getInstance().build("/pictrue/signbook")
                        .withInt("catid", catid)
                        .withString("catpic", catpic)
                        .withInt("songnum", StringUtils.toInt(model.getPic_b())).navigation();
            }

        }
    }
    /**
     * Rebuilds every section from the presenter's data. Each section keeps the full source list
     * from homeInfo and a trimmed display list, then initViews rebinds everything. A null homeInfo
     * still marks the data as loaded but changes no list.
     */
    @Override
    public void showSongs(HomeDataBuffer homeInfo, List<SongEntity> recommendList) {
        dataLoaded = true;

        if (homeInfo != null) {

            // The banner lists change only when topics are present; otherwise the previous banner
            // content stays.
            List<SongEntity> topicList = homeInfo.getTopicList();
            if (topicList != null && topicList.size() > 0) {
                bannerSongs = topicList;
                Log.e(logTag, "refresh:bannerList`````` " + bannerSongs.get(0).getTitle());
                bannerImages.clear();
                for (SongEntity model : bannerSongs) {
                    bannerImages.add(model.getPic_s());
                }
            }
            // featuredList takes the first featuredCount songs when the source is longer than the
            // count and the count is positive, and otherwise all of them. For example, 10 songs
            // with a title of "6" give 6; 10 songs with "12" or "0" give all 10.
            featuredList.clear();
            featuredSongs.clear();
            featuredSongs = homeInfo.getFirstSongs();
            featuredCount = StringUtils.toInt(homeInfo.getFirstTitle());
            if (featuredSongs.size() > featuredCount && featuredCount > 0) {
                for (int i = 0; i < featuredCount; i++) {
                    featuredList.add(featuredSongs.get(i));
                }
            } else {
                for (int i = 0; i < featuredSongs.size(); i++) {
                    featuredList.add(featuredSongs.get(i));
                }
            }


            // The hot count uses >= where the other sections use >, and index 0 is always skipped
            // for the header. For example, 9 songs with a count of 5 give indices 1 to 4, which is
            // 4 songs; a count of 0 gives indices 1 to 8.
            hotSongs.clear();
            hotSongs = homeInfo.getSecondSongs();
            hotCount = StringUtils.toInt(homeInfo.getSecondTitle());
            if (hotSongs.size() > 0) {
                Log.e(logTag, "refresh:hotSongList`````` " + hotSongs.get(0).getTitle());
            }

            hotList.clear();
            if (hotSongs.size() >= hotCount && hotCount > 0) {
                for (int i = 0; i < hotCount; i++) {
                    if (i > 0) {
                        hotList.add(hotSongs.get(i));
                    }
                }
            } else {
                for (int i = 0; i < hotSongs.size(); i++) {
                    if (i > 0) {
                        hotList.add(hotSongs.get(i));
                    }
                }
            }

            // The fourth section fills animList, which setupNewerList binds to newerRecycler, so
            // the names do not match the recycler they feed.
            newerSource.clear();
            newerSource = homeInfo.getFourthSongs();
            animCount = StringUtils.toInt(homeInfo.getFourthTitle());
            animList.clear();
            if (newerSource.size() > animCount && animCount > 0) {
                for (int i = 0; i < animCount; i++) {
                    animList.add(newerSource.get(i));
                }
            } else {
                for (int i = 0; i < newerSource.size(); i++) {
                    animList.add(newerSource.get(i));
                }
            }
            //家庭亲子
            parentingSource.clear();
            // The fifth section uses the same trimming rule as the featured one.
            parentingSource = homeInfo.getFifthSongs();
            parentingCount = StringUtils.toInt(homeInfo.getFifthTitle());
            parentingList.clear();
            if (parentingSource.size() > parentingCount && parentingCount > 0) {
                for (int i = 0; i < parentingCount; i++) {
                    parentingList.add(parentingSource.get(i));
                }
            } else {
                for (int i = 0; i < parentingSource.size(); i++) {
                    parentingList.add(parentingSource.get(i));
                }
            }

            // The third section fills classicList, which setupAnimList binds to animRecycler.
            classicList.clear();
            classicSongSource.clear();
            classicSongSource = homeInfo.getThirdSongs();
            classicCount = StringUtils.toInt(homeInfo.getThirdTitle());
            if (classicSongSource.size() > classicCount && classicCount > 0) {
                for (int i = 0; i < classicCount; i++) {
                    classicList.add(classicSongSource.get(i));
                }
            } else {
                for (int i = 0; i < classicSongSource.size(); i++) {
                    classicList.add(classicSongSource.get(i));
                }
            }

            // Rebinding waits for a created view; if the data arrives before onCreateView, the
            // lists are kept and onActivityCreated binds them later.
            if (rootView != null) {
                initViews();
            }

        }
    }


    /**
     * Picks the player route from pic_sh. If it is non-empty, the part after the first ';' must
     * hold "conid,catid": for example "x;120,45" opens conid 120 and catid 45 in landscape, while
     * a value without both parts opens nothing. If pic_sh is empty, the whole list is sent with
     * the tapped song's conid.
     */
    void playAlbum(SongEntity model, List<SongEntity> modelList) {
        if (model != null ) {
            String source = model.getPic_sh();

            if (!StringUtils.isEmpty(source)) {
                Log.e(logTag, "playAlbum: 1");
                // Only segment 1 is read; any further ';' segments are ignored.
                String[] array = source.split(";");
                if (array.length > 1) {
                    String sourceUrl = array[1];
                    String[] ids = sourceUrl.split(",");
                    if (ids.length > 1) {
                        Log.e(logTag, "playAlbum: 2");
                        int conid = StringUtils.toInt(ids[0]);
                        int catid = StringUtils.toInt(ids[1]);

                        // This branch reports no play count, unlike the list branch below.
                        ARouter.getInstance().build("/videoview/play")
                                .withInt("type", 2)
                                .withInt("isLandscape", 1)
                                .withInt("conid", conid)
                                .withInt("catid", catid).navigation();
                    }

                }
            } else {
                Log.e(logTag, "playAlbum: 3");
                // An empty or null list opens nothing, and the play count is then not reported
                // either.
                if (modelList != null && modelList.size() > 0) {
                    int conid2 = model.getConid();
                    ServerSync.reportPlayCount(conid2);
                    Bundle bundle = new Bundle();
                    // Bundle needs a Serializable value, so the list is cast; the player receives
                    // the whole section, and conid marks which song to start from.
                    bundle.putSerializable("songList", (Serializable) modelList);
                    //多集
                    ARouter.getInstance().build("/videoview/play")
                            .withInt("type", 3)
                            .withInt("isCategoryData", 3)
                            .withInt("conid", conid2)
                            .withBundle("videoBundle", bundle).navigation();
                }
            }

        }
    }

    void reportConid(int conid) {
        Map<String, String> conidMap = new HashMap<>();
        conidMap.put("conid", "" + conid);
        Map<String, String> map = new HashMap<>();
        map.put("conid", "" + conid);

    }

    /**
     * Replaces the refresh presenter, so later pull-to-refresh calls go to whichever presenter
     * registered itself.
     */
    @Override
    public void setPresenter(SongListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Stops automatic page turning while the fragment is not in the foreground; the null check
     * covers pauses before initViews has run.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopTurning();
        }
    }

    /**
     * Refreshes the login state in case it changed elsewhere, then restarts turning with an
     * interval of 5000.
     */
    @Override
    public void onResume() {
        super.onResume();
        vipFlag = UserManager.isLoggedIn();
        currentUser = UserManager.getUser();
        if (banner != null) {
            banner.startTurning(5000);
        }
    }

    /**
     * The first check is a separate if, and the chain below starts again. Because each view has a
     * distinct id, one tap still runs a single branch. Header labels call reportConid with a fixed
     * id before acting, while the matching layouts open the same screen without it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_two_newer) {
            reportConid(112250);
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "近期更新");
            startActivity(intent);
        }
        if (v.getId() == R.id.rl_newer) {
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "近期更新");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_two_hot) {
            reportConid(112251);
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "热门儿歌");
            startActivity(intent);
        } else if (v.getId() == R.id.rl_hot) {
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "热门儿歌");
            startActivity(intent);
        } else if (v.getId() == R.id.ll_vip) {
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "经典儿歌");
            startActivity(intent);
        } else if (v.getId() == R.id.rl_anim) {
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "动画精选");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_two_anim) {
            reportConid(112252);
            Intent intent = new Intent();
            intent.setAction("com.drabedex.action.broad.babylook.dhjx");
            getActivity().sendBroadcast(intent);
        } else if (v.getId() == R.id.tv_two_more) {
            reportConid(115523);
            Intent intent = new Intent();
            intent.setAction("com.drabedex.action.broad.babylook.more");
            getActivity().sendBroadcast(intent);
        } else if (v.getId() == R.id.iv_hot_first) {
            if (topSong != null) {
                playAlbum(topSong, hotSongs);
            }
        } else if(v.getId() == R.id.tv_two_parenting){
            reportConid(112254);
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "家庭亲子");
            startActivity(intent);
        }else if(v.getId() == R.id.rl_parenting){
            Intent intent = new Intent(getActivity(), SecondHomeActivity.class);
            intent.putExtra("title", "家庭亲子");
            startActivity(intent);
        }
    }

    public void releaseAds() {
    }
}
