/*
 * Drives a home screen that shows a banner carousel, five song sections and four native ad slots,
 * all inside one inflated header layout. onViewCreated wires pull-to-refresh and asks a
 * SongListPresenter to load home content. The presenter then calls back showSongs or showError.
 * showSongs copies each section of the HomeDataBuffer into a capped display list and calls
 * setupViews, which rebuilds the banner, the ads and every section adapter from those lists. Taps
 * route through playSong, playAlbum or onClick to ARouter paths, activities or EventBus events.
 * requestDeviceFreeTime refreshes the static currentTime and endTime strings and then reloads the
 * screen; it runs whenever the fragment restarts or is hidden.
 */
package com.drabedex.module.like.adapter2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.DensityUtils;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.SpaceItemDecoration;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.banner.BannerHolder;
import com.drabedex.module.common.widget.banner.BannerHolderCreator;
import com.drabedex.module.common.widget.banner.ConvenientBanner;
import com.drabedex.module.common.widget.banner.OnBannerItemClickListener;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.SecondHomeActivity;
import com.drabedex.module.like.home.model.HomeDataBuffer;
import com.drabedex.module.like.songlist.SongListContract;
import com.drabedex.module.like.songlist.SongListPresenter;
import com.drabedex.module.main.SplashActivity;
import com.network.http.client.HttpHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Acts both as the click listener for the section headers and rows and as the presenter's view, so
 * the presenter's results and errors arrive through showSongs, showError and hideLoading.
 */
public class AdTimeConfig extends BaseFragment implements View.OnClickListener, SongListContract.View2 {

    protected View headerView;
    LinearLayout adLayout1, adLayout2, adLayout3, adLayout4;
    private boolean loadFailed = false;
    private SwipeRefreshLayout swipeLayout;
    ImageView goodImage, baiduLogo, adLogo;
    private TextView adTitle, messageView;
    private ProgressBar progressBar;
    private Button refreshButton;
    /**
     * Becomes true once showSongs has run. onViewCreated looks up the progress, message and retry
     * views only while it is still false.
     */
    private boolean dataShown;
    private boolean loadingData;
    private View emptyView;
    private SongListContract.Presenter presenter;
    /**
     * The banner is given this exact list object in setupViews, so showSongs clears and refills it
     * in place rather than replacing it.
     */
    private List<String> bannerImages = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    /**
     * Holds songs in the same order as bannerImages, so a banner page index can be used directly
     * as an index into this list.
     */
    private List<SongEntity> bannerSongs = new ArrayList<>();
    private List<SongEntity> classicList = new ArrayList<>();
    /**
     * Holds the full hot section. Element 0 is shown as the large hero picture and the rest feed
     * hotList.
     */
    private List<SongEntity> secondSongs = new ArrayList<>();
    private List<SongEntity> hotList = new ArrayList<>();
    List<SongEntity> animList = new ArrayList<>();
    List<SongEntity> newerList = new ArrayList<>();
    List<SongEntity> parentingList = new ArrayList<>();
    private List<SongEntity> fifthSongs = new ArrayList<>();
    private String logTag = "==========frag-life==========";
    private List<SongEntity> fourthSongs = new ArrayList<>();
    private List<SongEntity> pendingSongs = new ArrayList<>();
    final List<String> stringList = new ArrayList<>();

    private ConvenientBanner convenientBanner;

    RelativeLayout vipLayout, hotLayout, animLayout, newerLayout, parentingLayout;
    RecyclerView classicRecycler, hotRecycler, animRecycler, newerRecycler, parentingRecycler;
    /**
     * These are static, so they outlive the view hierarchy. onDestroyView nulls them to stop them
     * holding views that have been destroyed.
     */
    public static TextView tvTwoAnim, tvTwoHot, tvTwoMore, tvTwoNewer, tvTwoParenting;
    HomeSongAdapter adapter;
    HomeSongAdapter hotAdapter;
    SongEntity heroSong;
    ImageView hotFirstImage;
    TextView titleText, nameText;
    /**
     * Static and replaced by reference in showSongs. The item clicks in the classic and animation
     * sections pass these whole lists to playAlbum as the play queue.
     */
    public static List<SongEntity> firstSongs = new ArrayList<>();
    public static List<SongEntity> thirdSongs = new ArrayList<>();
    /**
     * Each value is parsed from a section's title field and caps how many songs that section shows
     * on the home screen.
     */
    private int classicCount, hotCount, animCount, newerCount, parentingCount;
    /**
     * currentTime and endTime start from SplashActivity's values in onViewCreated and are
     * overwritten by requestDeviceFreeTime. deviceId starts from the UMID string in onCreate.
     */
    public static String currentTime, endTime, deviceId;
    /**
     * This listener is created in onViewCreated. The retry button and requestDeviceFreeTime both
     * call it directly, so neither can run before onViewCreated has finished.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HttpClient", "fragOnCreate:context: " + context);
        String androidID = UMConfigure.getUMIDString(context);
        Log.e("HttpClient", "fragOnCreate: " + androidID);
        // Because deviceId is static, this value is shared by every instance. postDeviceRequest
        // generates a random id only when this lookup left it null.
        deviceId = androidID;

        Log.e(logTag, "homefragonCreate: ");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header layout is the whole fragment view. Every later findViewById in setupViews and
        // setupAds searches headerView.
        headerView = inflater.inflate(R.layout.item_layout_all_head, container, false);
        return headerView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(logTag, "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ARouter.getInstance().inject(this);
        loggedIn = UserManager.isLoggedIn();
        user = UserManager.getUser();
        currentTime = SplashActivity.currentTime;
        endTime = SplashActivity.endTime;
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // On the first view creation the loading spinner is shown and the retry and message views
        // are found for later use by showError and hideLoading.
        if (!dataShown) {
            progressBar = view.findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            messageView = view.findViewById(R.id.tv_message);
            refreshButton = view.findViewById(R.id.btn_refresh);
            // The lambda reads refreshListener when the button is clicked, not now. The field is
            // assigned a few lines below, so clicks work once this method returns.
            refreshButton.setOnClickListener(v -> refreshListener.onRefresh()); // 刷新 reloads as a pull-down does
            dataShown = false;
        }
        // This presenter is the one behind pull-to-refresh. setPresenter can replace it later.
        presenter = new SongListPresenter(this);
        swipeLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE); // 设定下拉圆圈的背景
        swipeLayout.setSize(SwipeRefreshLayout.DEFAULT); // 设置圆圈的大小
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the same arguments as the initial reload below, so a pull-down asks for the
                // same home content as the first load.
                presenter.loadSongs(3437, 3438, 3439, 3440, 3441, 3442, 3444, 3443, "ver/3437", "NEW_HOME_list_ver1",
                        "lists/3437");
            }
        };
        // 刷新监听。
        swipeLayout.setOnRefreshListener(refreshListener);
        // The first load goes through a second presenter instance. It is also built with this
        // fragment as its view, so its results arrive in showSongs like those of a refresh.
        SongListPresenter homeFragPresenter = new SongListPresenter(this);
        homeFragPresenter.reload(3437, 3438, 3439, 3440, 3441, 3442, 3444, 3443, "ver/3437", "NEW_HOME_list_ver1",
                "lists/3437");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(logTag, "onActivityCreated: ");
        // This runs after onCreateView, so headerView exists. On the first pass the section lists
        // are still empty, so only the ads, the banner and the click listeners get set up.
        setupViews();
    }

    boolean loggedIn = false;
    /**
     * The first onStart only sets this flag. Every later onStart, such as a return from another
     * screen, asks for the device free time again, which reloads the screen on success.
     */
    private boolean started;
    UserEntity user;

    @Override
    public void onStart() {
        super.onStart();
        Log.e(logTag, "onStart1: ");

        if (!started) {
            Log.e(logTag, "onStart2: ");
            started = true;
        } else {
            Log.e(logTag, "onStart3: ");
            postDeviceRequest();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(logTag, "onResume: ");

        loggedIn = UserManager.isLoggedIn();
        user = UserManager.getUser();
        // Paging is restarted with 5000 as the turning argument, and onPause stops it, so the
        // banner only auto-advances while the fragment is resumed.
        if (convenientBanner != null)
            convenientBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (convenientBanner != null)
            convenientBanner.stopTurning();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The device free-time request is sent when the fragment becomes hidden. Becoming visible
        // only logs.
        if (hidden) {
            Log.e("HttpClient", "onHiddenChanged:true ");
            postDeviceRequest();
        } else {
            Log.e("HttpClient", "onHiddenChanged:false ");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(logTag, "onStop: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tvTwoAnim = null;
        tvTwoHot = null;
        tvTwoMore = null;
        tvTwoNewer = null;
        tvTwoParenting = null;
        Log.e(logTag, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(logTag, "onDetach: ");
    }

    /**
     * Holds the latest native ad request. Each new request first moves this one into heldNatives,
     * so destroyAd can release all of them.
     */
    BaiduNative baiduNative = null;
    private final List<BaiduNative> heldNatives = new ArrayList<>();
    /**
     * Fills one ad slot. When banner slot 1 is enabled, the slot is shown and the app id is set. A
     * BaiduNative request is then made whose callback binds the first returned ad to the views
     * passed in. Otherwise the slot is hidden. The views are captured as parameters, so each
     * slot's callback fills its own views even though setupAds reuses the same fields for all four
     * slots.
     */
    private void setupAdView(Context context, final View adView, ImageView goodImage,ImageView baiduLogo, ImageView adLogo,  TextView titleText){
        if(BannerAdConfig.getInstance().shouldShowBanner(1)){
            adView.setVisibility(View.VISIBLE);
            String Ad_APP_ID = BannerAdConfig.getInstance().probeSlot;
            String PLACE_ID = BannerAdConfig.getInstance().probeKey;
            AdView.setAppSid(context, Ad_APP_ID);
            // Each slot's request is kept until destroyAd, which setupAds calls before making new
            // ones. The field holds the latest request and earlier ones are kept in heldNatives.
            if(baiduNative != null){
                heldNatives.add(baiduNative);
                baiduNative = null;
            }
            baiduNative = new BaiduNative(PrefKeys.getAppContext(), PLACE_ID,
                    new BaiduNative.BaiduNativeNetworkListener() {

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            Log.w("==========", "onNativeFail reason:" + errorCode.name());
                        }
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onNativeLoad(final List<NativeResponse> responses) {
                            // Only the first returned ad is used. An empty or null response leaves
                            // the slot showing whatever it already had.
                            if (responses != null && responses.size() > 0) {
                                final NativeResponse nrAd = responses.get(0);
                                // Registering the slot view lets the ad SDK track that view. All
                                // four interaction callbacks are left empty.
                                nrAd.registerViewForInteraction(adView,
                                        new NativeResponse.AdInteractionListener() {

                                            @Override
                                            public void onAdUnionClick() {

                                            }

                                            @Override
                                            public void onADExposed() {

                                            }

                                            @Override
                                            public void onADStatusChanged() {

                                            }

                                            @Override
                                            public void onAdClick() {
                                            }

                                        });

                                if (AdTimeConfig.this.context != null && !Objects.requireNonNull(AdTimeConfig.this.getActivity()).isFinishing()){
                                    ImageLoader2.load(AdTimeConfig.this.context, nrAd.getBaiduLogoUrl(), baiduLogo);
                                    ImageLoader2.load(AdTimeConfig.this.context, nrAd.getAdLogoUrl(), adLogo);
                                }

                                // The title is set even when the image loads are skipped because
                                // the context is gone or the activity is finishing.
                                titleText.setText(nrAd.getTitle());
                                String imgurl = nrAd.getImageUrl();
                                // An ad without an image URL shows the bundled banner_bg drawable
                                // instead of an empty ImageView.
                                if (imgurl != null && !imgurl.equals("")) {
                                    if (AdTimeConfig.this.context != null && !Objects.requireNonNull(AdTimeConfig.this.getActivity()).isFinishing())
                                        ImageLoader2.load(AdTimeConfig.this.context, nrAd.getImageUrl(), goodImage);
                                } else {
                                    goodImage.setImageResource(R.drawable.banner_bg);
                                }

                                // Taps on the picture are forwarded to the ad response, so the SDK
                                // handles the click for this ad.
                                goodImage.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        nrAd.handleClick(v);
                                    }
                                });
                            }
                        }
                    });

            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            // The request is asynchronous. Results come back later through onNativeLoad or
            // onNativeFail on the listener above.
            baiduNative.makeRequest(requestParameters);
        }else{
            adView.setVisibility(View.GONE);
        }
    }
    /**
     * Runs on every setupViews call, which includes each time new data arrives. Destroying the old
     * requests first means that each call leaves only the requests it has just made. The four
     * slots are filled in order, each with views found inside its own layout.
     */
    void setupAds() {
        destroyAd();
        adLayout1 = (LinearLayout) headerView.findViewById(R.id.ll_ad1);
        adTitle = adLayout1.findViewById(R.id.title_tv);
        goodImage = adLayout1.findViewById(R.id.good_iv);
        adLogo = adLayout1.findViewById(R.id.iv_adlogo);
        baiduLogo = adLayout1.findViewById(R.id.iv_baidulogo);
        setupAdView(context,adLayout1,goodImage,baiduLogo, adLogo,adTitle);


        adLayout2 = (LinearLayout) headerView.findViewById(R.id.ll_ad2);
        adTitle = adLayout2.findViewById(R.id.title_tv);
        goodImage = adLayout2.findViewById(R.id.good_iv);
        adLogo = adLayout2.findViewById(R.id.iv_adlogo);
        baiduLogo = adLayout2.findViewById(R.id.iv_baidulogo);
        setupAdView(context,adLayout2,goodImage,baiduLogo, adLogo,adTitle);
        adLayout3 = (LinearLayout) headerView.findViewById(R.id.ll_ad3);
        adTitle = adLayout3.findViewById(R.id.title_tv);
        goodImage = adLayout3.findViewById(R.id.good_iv);
        adLogo = adLayout3.findViewById(R.id.iv_adlogo);
        baiduLogo = adLayout3.findViewById(R.id.iv_baidulogo);
        setupAdView(context,adLayout3,goodImage,baiduLogo, adLogo,adTitle);
        adLayout4 = (LinearLayout) headerView.findViewById(R.id.ll_ad4);
        adTitle = adLayout4.findViewById(R.id.title_tv);
        goodImage = adLayout4.findViewById(R.id.good_iv);
        adLogo = adLayout4.findViewById(R.id.iv_adlogo);
        baiduLogo = adLayout4.findViewById(R.id.iv_baidulogo);
        setupAdView(context,adLayout4,goodImage,baiduLogo, adLogo,adTitle);
        // This is read after the four requests are made, so hiding the slots in updateAdVisibility
        // also destroys requests that were just started.
        adsEnabled = BannerAdConfig.getInstance().shouldShowAds();
        updateAdVisibility();
    }

    private boolean adsEnabled;

    /**
     * 根据广告配置更新广告位显示状态
     */
    private void updateAdVisibility() {
        // Slots stay visible only when general ads are enabled and banner slot 1 is enabled.
        // Either check failing hides all four slots and releases their requests.
        if (adsEnabled && BannerAdConfig.getInstance().shouldShowBanner(1)) {
            showAdLayouts();
        } else {
            hideAdLayouts();
        }
    }
    /**
     * Releases every earlier request and then the current one, leaving the list empty and the
     * field null. A second call in a row therefore finds nothing to destroy.
     */
    public void destroyAd(){
        for (BaiduNative held : heldNatives) {
            held.destroy();
        }
        heldNatives.clear();
        if (baiduNative != null) {
            baiduNative.destroy();
            baiduNative = null;
        }
    }

    /**
     * 显示广告位
     */
    private void showAdLayouts() {
        adLayout1.setVisibility(View.VISIBLE);
        adLayout2.setVisibility(View.VISIBLE);
        adLayout3.setVisibility(View.VISIBLE);
        adLayout4.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏广告位并销毁广告
     */
    private void hideAdLayouts() {
        adLayout1.setVisibility(View.GONE);
        adLayout2.setVisibility(View.GONE);
        adLayout3.setVisibility(View.GONE);
        adLayout4.setVisibility(View.GONE);
        destroyAd();
    }

    /**
     * Rebinds everything from the current lists each time it runs: the ads, the banner pages, the
     * click listeners and the five section adapters. showSongs calls it after every successful
     * load.
     */
    private void setupViews() {
        setupAds();
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        classicRecycler = headerView.findViewById(R.id.rv_classic);
        animRecycler = headerView.findViewById(R.id.rv_anim);
        newerRecycler = headerView.findViewById(R.id.rv_newer);
        parentingRecycler = headerView.findViewById(R.id.rv_parenting);
        hotRecycler = headerView.findViewById(R.id.rv_hot);
        titleText = headerView.findViewById(R.id.tv_title);
        nameText = headerView.findViewById(R.id.tv_name);
        hotFirstImage = headerView.findViewById(R.id.iv_hot_first);
        tvTwoNewer = headerView.findViewById(R.id.tv_two_newer);
        tvTwoAnim = headerView.findViewById(R.id.tv_two_anim);
        tvTwoHot = headerView.findViewById(R.id.tv_two_hot);
        tvTwoMore = headerView.findViewById(R.id.tv_two_more);
        tvTwoParenting = headerView.findViewById(R.id.tv_two_parenting);
        vipLayout = headerView.findViewById(R.id.ll_vip);
        hotLayout = headerView.findViewById(R.id.rl_hot);
        animLayout = headerView.findViewById(R.id.rl_anim);
        newerLayout = headerView.findViewById(R.id.rl_newer);
        parentingLayout = headerView.findViewById(R.id.rl_parenting);

        tvTwoAnim.setOnClickListener(this);
        tvTwoNewer.setOnClickListener(this);
        tvTwoHot.setOnClickListener(this);
        tvTwoMore.setOnClickListener(this);
        tvTwoParenting.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
        animLayout.setOnClickListener(this);
        newerLayout.setOnClickListener(this);
        parentingLayout.setOnClickListener(this);
        hotFirstImage.setOnClickListener(this);
        try {
            // Banner height keeps a 1029 by 483 picture ratio across the screen width minus a 26
            // dp margin. For example, a 1080 px screen where 26 dp is 78 px gives a width of 1002
            // and a height of (int)(1002 × 483 / 1029 + 1) = (int)471.33 = 471. Any exception
            // falls back to 200 dp.
            int bannerWidth = PrefKeys.getScreenWidth(getContext()) - ((int) PrefKeys.dpToPx(getResources(), 26));
            int height = (int) (bannerWidth * 483.00f / 1029.00f + 1);
            convenientBanner.getLayoutParams().height = height;
        } catch (Exception e) {
            e.printStackTrace();
            convenientBanner.getLayoutParams().height = (int)PrefKeys.dpToPx(getResources(),200);

        }
        convenientBanner.setCanLoop(true);          //开启循环轮播
        // The banner receives bannerImages itself. showSongs refills that list in place and then
        // calls setupViews, which calls setPages again.
        convenientBanner.setPages(new BannerHolderCreator() {              //创建轮播图片的ViewHolder
            @Override
            public Object createHolder() {
                return new BannerHolder();
            }
        }, bannerImages)
                .setPageIndicator(new int[]{R.drawable.home_banner_unselect, R.drawable.home_banner_select})                //设置指示点
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)           //设置指示点对齐方式
                .setOnItemClickListener(new OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // With no banner songs loaded the click does nothing. Otherwise pos
                        // indexes bannerSongs, which matches bannerImages because both are built
                        // in the same loop.
                        if (bannerSongs != null && bannerSongs.size() > 0) {
                            SongEntity song = bannerSongs.get(pos);
                            playSong(song);
                            MobclickAgent.onEvent(context, "android_home_banner");
                            TCAgent.onEvent(context, "android_home_banner");
                        }
                    }
                });

        setupClassicList();
        setupHotList();
        setupAnimList();
        setupNewerList();
        setupParentingList();
    }

    private SpaceItemDecoration spaceDecoration;

    /**
     * A single shared 7 dp decoration is reused for all recyclers. Removing it before adding it
     * keeps repeated setupViews calls from stacking extra spacing on the same recycler.
     */
    private void addSpaceDecoration(RecyclerView recycler) {
        if (spaceDecoration == null)
            spaceDecoration = new SpaceItemDecoration(DensityUtils.dp2px(context, 7), 0);
        recycler.removeItemDecoration(spaceDecoration);
        recycler.addItemDecoration(spaceDecoration);
    }

    /**
     * Runs only when the parenting section has songs. If it is empty, the recycler keeps its
     * previous adapter. A tap plays the item with the whole fifthSongs list, not just the
     * displayed slice.
     */
    private void setupParentingList() {
        if (parentingList != null && parentingList.size() > 0) {
            GridLayoutManager layout = new GridLayoutManager(getContext(), 2);
            parentingRecycler.setLayoutManager(layout);
            // The adapter field is overwritten by each section setup, so after setupViews it
            // refers to whichever section set it last.
            adapter = new HomeSongAdapter(2, context, parentingList, R.layout.item_classic_song);
            addSpaceDecoration(parentingRecycler);
            parentingRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity item) {
                    Log.e("HttpClient", "onItemClick: 家庭亲子");
                    if (fifthSongs != null && fifthSongs.size() > 0) {
                        playAlbum(item, fifthSongs);
                    }
                }
            });
        }
    }

    /**
     * Shows the capped newerList. A tap plays the item with the full fourthSongs list as the
     * queue.
     */
    private void setupNewerList() {
        if (newerList != null && newerList.size() > 0) {
            GridLayoutManager layout = new GridLayoutManager(getContext(), 2);
            newerRecycler.setLayoutManager(layout);
            adapter = new HomeSongAdapter(2, context, newerList, R.layout.item_classic_song);
            addSpaceDecoration(newerRecycler);
            newerRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity item) {
                    Log.e("HttpClient", "onItemClick: 经典儿歌");
                    if (fourthSongs != null && fourthSongs.size() > 0) {
                        Log.e("HttpClient", "onItemClick: 经典儿歌?");
                        playAlbum(item, fourthSongs);
                    }
                }
            });
        }
    }

    /**
     * Shows the capped animList. A tap plays the item with the full static thirdSongs list as the
     * queue.
     */
    private void setupAnimList() {
        if (animList != null && animList.size() > 0) {
            GridLayoutManager layout = new GridLayoutManager(getContext(), 2);
            animRecycler.setLayoutManager(layout);
            adapter = new HomeSongAdapter(2, context, animList, R.layout.item_classic_song);
            addSpaceDecoration(animRecycler);
            animRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity item) {
                    Log.e("HttpClient", "onItemClick: 经典儿歌");
                    if (thirdSongs != null && thirdSongs.size() > 0) {
                        playAlbum(item, thirdSongs);
                    }
                }
            });
        }
    }

    @TargetApi(19)
    private void setupHotList() {
        if (secondSongs != null && secondSongs.size() > 0) {
            heroSong = secondSongs.get(0);
            if (heroSong != null && getActivity() != null) {
                // The hero picture is loaded only when it has a small-picture URL. The title and
                // intro are set either way.
                if (context != null && !Objects.requireNonNull(getActivity()).isFinishing() && heroSong.getPic_s() != null)
                    ImageLoader2.load(context, heroSong.getPic_s(), hotFirstImage);
                titleText.setText(heroSong.getTitle());
                nameText.setText(heroSong.getIntro());
            }
            Log.e("HttpClient", "initRvHot11111: " + hotList.size());
            if (hotList != null && hotList.size() > 0) {
                GridLayoutManager layout = new GridLayoutManager(context, 2);
                hotRecycler.setLayoutManager(layout);
                hotAdapter = new HomeSongAdapter(2, context, hotList, R.layout.item_classic_song);
                addSpaceDecoration(hotRecycler);
                hotRecycler.setAdapter(hotAdapter);
                hotAdapter.notifyDataSetChanged();
                hotAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                    @Override
                    public void onItemClick(View view, int viewType, int position, SongEntity item) {
                        Log.e("HttpClient", "onItemClick: 经典儿歌");
                        if (secondSongs != null && secondSongs.size() > 0) {
                            playAlbum(item, secondSongs);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the capped classicList in a two-column grid. A tap plays the item with the full static
     * firstSongs list.
     */
    private void setupClassicList() {
        if (classicList != null && classicList.size() > 0) {
            GridLayoutManager layout = new GridLayoutManager(getContext(), 2);
            classicRecycler.setLayoutManager(layout);
            adapter = new HomeSongAdapter(3, context, classicList, R.layout.item_classic_song);
            addSpaceDecoration(classicRecycler);
            classicRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, SongEntity item) {
                    Log.e("HttpClient", "onItemClick: 经典儿歌");
                    if (firstSongs != null && firstSongs.size() > 0) {
                        playAlbum(item, firstSongs);
                    }
                }
            });
        }
    }

    @Override
    public void showSongs(HomeDataBuffer contentBuffer, List<SongEntity> songList) {
        loadingData = false;
        dataShown = true;

        if (contentBuffer != null) {
            //bannerList
            List<SongEntity> topicList = contentBuffer.getTopicList();
            if (topicList != null && topicList.size() > 0) {
                // An empty or missing topic list keeps the previous banner pages. Otherwise
                // bannerImages is rebuilt from the new songs' small pictures in the same order.
                bannerSongs = topicList;
                Log.e("HttpClient", "refresh:bannerList`````` " + bannerSongs.get(0).getTitle());
                bannerImages.clear();
                for (SongEntity song : bannerSongs) {
                    bannerImages.add(song.getPic_s());
                }
            }

            //classicList
            classicList.clear();
            firstSongs.clear();

            firstSongs = contentBuffer.getFirstSongs();
            classicCount = StringUtils.toInt(contentBuffer.getFirstTitle());
            // Caps the section. For example, a count of 6 with 10 songs copies songs 0 to 5. A
            // count of 0 or less, or one not below the list size, copies the whole list.
            if (firstSongs.size() > classicCount && classicCount > 0) {
                for (int i = 0; i < classicCount; i++) {
                    classicList.add(firstSongs.get(i));
                }
            } else {
                for (int i = 0; i < firstSongs.size(); i++) {
                    classicList.add(firstSongs.get(i));
                }
            }
            //hotList
            secondSongs.clear();
            secondSongs = contentBuffer.getSecondSongs();
            hotCount = StringUtils.toInt(contentBuffer.getSecondTitle());
            if (!secondSongs.isEmpty())
                Log.e("HttpClient", "refresh:hotSongList`````` " + secondSongs.get(0).getTitle());
            hotList.clear();
            // 第一首作为大图展示，列表从第二首开始
            if (secondSongs.size() >= hotCount && hotCount > 0) {
                for (int i = 0; i < hotCount; i++) {
                    if (i > 0)
                        hotList.add(secondSongs.get(i));
                }
            } else {
                for (int i = 0; i < secondSongs.size(); i++) {
                    if (i > 0)
                        hotList.add(secondSongs.get(i));
                }
            }

            //newerList
            fourthSongs.clear();
            fourthSongs = contentBuffer.getFourthSongs();
            newerCount = StringUtils.toInt(contentBuffer.getFourthTitle());
            newerList.clear();
            if (fourthSongs.size() > newerCount && newerCount > 0) {
                for (int i = 0; i < newerCount; i++) {
                    newerList.add(fourthSongs.get(i));
                }
            } else {
                for (int i = 0; i < fourthSongs.size(); i++) {
                    newerList.add(fourthSongs.get(i));
                }
            }

            //parentingList
            fifthSongs.clear();
            fifthSongs = contentBuffer.getFifthSongs();
            parentingCount = StringUtils.toInt(contentBuffer.getFifthTitle());
            parentingList.clear();
            if (fifthSongs.size() > parentingCount && parentingCount > 0) {
                for (int i = 0; i < parentingCount; i++) {
                    parentingList.add(fifthSongs.get(i));
                }
            } else {
                for (int i = 0; i < fifthSongs.size(); i++) {
                    parentingList.add(fifthSongs.get(i));
                }
            }

            //动画精选
            animList.clear();
            thirdSongs.clear();
            thirdSongs = contentBuffer.getThirdSongs();
            animCount = StringUtils.toInt(contentBuffer.getThirdTitle());
            if (thirdSongs.size() > animCount && animCount > 0) {
                for (int i = 0; i < animCount; i++) {
                    animList.add(thirdSongs.get(i));
                }
            } else {
                for (int i = 0; i < thirdSongs.size(); i++) {
                    animList.add(thirdSongs.get(i));
                }
            }
            // Views are rebuilt only once the header has been inflated. Before that, the refreshed
            // lists are picked up by the setupViews call in onActivityCreated.
            if (headerView != null)
                setupViews();
        }
    }

    @Override
    public void showError() {
        // Stops the pull-down spinner and the progress bar, then shows the retry button with the
        // failure text, so the user can reload through the same refresh listener.
        swipeLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("加载失败...");
        loadFailed = true;
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // swipeLayout is null until onViewCreated, so before that this does nothing. The message
        // text is reset to the loading text for the next time it is shown.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            messageView.setText("加载中...");
        }
    }

    /**
     * Chooses how to play a song. When the song's pic_sh field is empty, the play count is
     * reported and the video player opens with type 3, starting at the song's conid, with the
     * whole list as the queue. Otherwise pic_sh is parsed for a conid and catid and the player
     * opens in landscape with type 1.
     */
    void playAlbum(SongEntity song, List<SongEntity> songList) {
        if (song != null) {
            String albumin = song.getPic_sh();
            if (StringUtils.isEmpty(albumin)) {
                Log.e("HttpClient", "playAlbum: 3");
                if (songList != null && songList.size() > 0) {
                    int conid = song.getConid();
                    ServerSync.reportPlayCount(conid);
                    Bundle bundle = new Bundle();
                    // The list goes into the bundle as Serializable, so the list passed in must be
                    // a serializable List implementation or this cast throws.
                    bundle.putSerializable("songList", (Serializable) songList);
                    ARouter.getInstance().build("/video/play").withInt("type", 3).withInt("isCategoryData", 3).withInt("conid", conid).withBundle("videoBundle", bundle).navigation();
                }
            } else {
                Log.e("HttpClient", "playAlbum: 1");
                // 分号后的部分为 "conid,catid"
                String[] dataArray = albumin.split(";");
                // For example, "abc;120,45" gives conid 120 and catid 45. A value without a ';' or
                // without a ',' after it opens nothing, and this branch reports no play count.
                if (dataArray.length > 1) {
                    String[] albumArray = dataArray[1].split(",");
                    if (albumArray.length > 1) {
                        Log.e("HttpClient", "playAlbum: 2");
                        int conid = StringUtils.toInt(albumArray[0]);
                        int catid = StringUtils.toInt(albumArray[1]);
                        ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("isLandscape", 1).withInt("conid", conid).withInt("catid", catid).navigation();
                    }
                }

            }
        }

    }

    /**
     * Routes a banner tap. playurl holds a numeric route type and playurl_h holds that route's
     * argument. The play count is reported for any non-empty playurl, including unknown types that
     * then do nothing. Type 2 opens playurl_h as a web page. Type 3 opens a category. Type 4
     * parses "conid,catid". Type 5 opens the picture book. Type 6 plays by conid. Type 7 opens the
     * sign book.
     */
    void playSong(SongEntity song) {
        if (song != null) {
            if (!StringUtils.isEmpty(song.getPlayurl())) {
                // playurl 存放跳转类型
                int type = StringUtils.toInt(song.getPlayurl());
                ServerSync.reportPlayCount(song.getConid());
                switch (type) {
                    case 2:
                        ARouter.getInstance().build("/like/web").withString("loadURL", song.getPlayurl_h()).navigation();
                        break;
                    case 3:
                        int albumCatid = StringUtils.toInt(song.getPlayurl_h());
                        ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("catid", albumCatid).navigation();
                        break;
                    case 4:
                        String albumin = song.getPlayurl_h();
                        if (!StringUtils.isEmpty(albumin)) {
                            String[] albumArray = albumin.split(",");
                            if (albumArray.length > 1) {
                                int conid = StringUtils.toInt(albumArray[0]);
                                int catid = StringUtils.toInt(albumArray[1]);
                                ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("isLandscape", 1).withInt("conid", conid).withInt("catid", catid).navigation();
                            }
                        }
                        break;
                    case 5:
                        String pic_book = UserManager.getBookPic();
                        ARouter.getInstance().build("/pictrue/book").withString("pic_b", pic_book).navigation();
                        break;
                    case 6:
                        ARouter.getInstance().build("/video/play").withInt("type", 2).withInt("conid", song.getConid()).navigation();
                        break;
                    case 7:
                        int catid = StringUtils.toInt(song.getPlayurl_h());
                        String pic_s = song.getPic_s();
                        // The sign book gets its category from playurl_h, its cover from pic_s and
                        // its song count from pic_b parsed as a number.
                        ARouter.getInstance().build("/pictrue/signbook").withInt("catid", catid).withString("catpic", pic_s).withInt("songnum", StringUtils.toInt(song.getPic_b())).navigation();
                        break;
                    default:
                        break;
                }

            }

        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This check stands apart from the else-if chain below. No later branch matches
        // tv_two_newer, so a tap on it still opens only one screen.
        if (id == R.id.tv_two_newer) {
            trackCategory(112250);
            Intent intentThree = new Intent(getActivity(), SecondHomeActivity.class);
            intentThree.putExtra("title", "最新推荐");
            startActivity(intentThree);

        }
        if (id == R.id.rl_newer) {
            Intent intentThree = new Intent(getActivity(), SecondHomeActivity.class);
            intentThree.putExtra("title", "最新推荐");
            startActivity(intentThree);

        } else if (id == R.id.tv_two_hot) {
            trackCategory(112251);
            Intent intentTwo = new Intent(getActivity(), SecondHomeActivity.class);
            intentTwo.putExtra("title", "热门儿歌");
            startActivity(intentTwo);
        } else if (id == R.id.rl_hot) {
            Intent intentTwo = new Intent(getActivity(), SecondHomeActivity.class);
            intentTwo.putExtra("title", "热门儿歌");
            startActivity(intentTwo);

        } else if (id == R.id.ll_vip) {
            Intent intentTwo = new Intent(getActivity(), SecondHomeActivity.class);
            intentTwo.putExtra("title", "经典儿歌");
            startActivity(intentTwo);

        } else if (id == R.id.rl_anim) {
            Intent intentTwo = new Intent(getActivity(), SecondHomeActivity.class);
            intentTwo.putExtra("title", "动画精选");
            startActivity(intentTwo);

        } else if (id == R.id.tv_two_anim) {
            trackCategory(112252);
            EventBus.getDefault().post(new MessageEvent("动画"));

        } else if (id == R.id.tv_two_more) {
            trackCategory(115523);
            EventBus.getDefault().post(new MessageEvent("更多"));

        } else if (id == R.id.iv_hot_first) {
            // A tap on the hero picture plays the first hot song with the full hot list as the
            // queue. Before any data loads heroSong is null and the tap does nothing.
            if (heroSong != null)
                playAlbum(heroSong, secondSongs);

        } else if (id == R.id.tv_two_parenting) {
            trackCategory(112254);
            Intent intentTwo = new Intent(getActivity(), SecondHomeActivity.class);
            intentTwo.putExtra("title", "家庭亲子");
            startActivity(intentTwo);

        } else if (id == R.id.rl_parenting) {
            Intent intentTwo = new Intent(getActivity(), SecondHomeActivity.class);
            intentTwo.putExtra("title", "家庭亲子");
            startActivity(intentTwo);

        }
    }

    /**
     * Sends the same category id, as a string under the key conid, to both analytics SDKs under
     * one event name.
     */
    void trackCategory(int categoryId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("conid", categoryId + "");
        MobclickAgent.onEvent(context, "android_home_category", map);

        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("conid", categoryId + "");
        TCAgent.onEvent(context, "android_home_category", "conid", eventData);
    }

    @Override
    public void setPresenter(SongListContract.Presenter presenter) {
        // Replaces only the presenter used by pull-to-refresh. The separate presenter that did the
        // initial reload is not affected.
        this.presenter = presenter;
    }

    /**
     * 请求设备免费时间，成功后保存时间并刷新首页
     */
    public void requestDeviceFreeTime(String deviceId, final Context context) {
        try {
            String url = "https://a.songapp.example/app/api/get_device_free_time?device_id=" + deviceId;
            HttpHelper.getInstance(context).request(url, new HttpHelper.ResponseCallback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    if (response == null) {
                        return;
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    // The body bytes are decoded with the platform default charset.
                    String result = new String(body.bytes());
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("retcode")) {
                            String codeStr = object.getString("retcode");
                            int code = StringUtils.toInt(codeStr);
                            Log.d("HttpClient", "======code=====" + code);

                            switch (code) {
                                case 0:
                                    JSONObject json = object.optJSONObject("data");
                                    // If the response has no data object, optJSONObject returns
                                    // null. The resulting NullPointerException is caught below, so
                                    // neither time is stored and no refresh happens.
                                    Log.d("HttpClient", "======json=====" + json.toString());
                                    endTime = json.getString("end_time");
                                    currentTime = json.getString("current_time");
                                    Log.d("HttpClient", "11======json=====end_time: " + endTime + " ;current_time:" + currentTime);
                                    // View.post runs the spinner change on the view's UI thread
                                    // whatever thread this callback is on. The reload below is
                                    // started directly without waiting for it.
                                    swipeLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("HttpClient", "run: ");
                                            swipeLayout.setRefreshing(true);
                                        }
                                    });
                                    refreshListener.onRefresh();
                                    break;
                                default:
                                    break;
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(IOException e) {
                    Log.e("12小时接口异常", "ssssssssssssssssssssssss");
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("请求12小时异常", "ssssssssssssssssssssssss");

        }
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * this fragment.
     */
    Handler handler = new Handler();

    /**
     * Queues the free-time request on the handler. If no device id exists yet, a random one is
     * generated and kept in the static field, so later requests from any instance reuse it.
     */
    private void postDeviceRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (deviceId != null) {
                    Log.e("HttpClient", "baseOnCreate: 2-   " + deviceId);
                    requestDeviceFreeTime(deviceId, context);

                } else {
                    // 没有设备号时生成 27 位随机数字
                    deviceId = "";
                    for (int i = 0; i < 27; i++) {
                        // Each pass appends one digit from 0 to 9, since Math.random() × 10
                        // truncated to int stays in that range. Twenty-seven passes give a
                        // 27-character numeric id.
                        deviceId = deviceId + String.valueOf((int) (Math.random() * 10.0));
                    }
                    Log.e("HttpClient", "baseOnCreate: 2 - strRand:   ");

                    requestDeviceFreeTime(deviceId, context);
                }
            }
        });
    }
}
