/*
 * Home page fragment: a list of songs under a header that holds an auto-turning banner, five
 * shortcut entries and six topic images. LikePresenterImpl loads a HomeData and reports back
 * through showSongs, showError and hideLoading. handleHomeData refills the lists that the adapter
 * and banner were given, and then notifies them. Every click reports a play count through
 * ServerSync before it opens a screen through ARouter or an Intent. onResume and onPause pair
 * banner turning with the local broadcast receiver, so both run only while the fragment is
 * resumed.
 */
package com.drabedex.module.like;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.banner.BannerHolder;
import com.drabedex.module.common.widget.banner.BannerHolderCreator;
import com.drabedex.module.common.widget.banner.ConvenientBanner;
import com.drabedex.module.common.widget.banner.OnBannerItemClickListener;
import com.drabedex.module.like.home.model.HomeData;
import com.drabedex.module.like.main.LikeContract;
import com.drabedex.module.like.main.LikePresenterImpl;
import com.drabedex.module.like.main.SongAdapter;
import com.drabedex.module.like.songanimatorstudy.LikeReapActivity;
import com.drabedex.module.like.ui.MainVipActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页好听
 */


public class LikeFragment extends BaseFragment implements View.OnClickListener, LikeContract.LikeView {
    /**
     * Kept across view recreation, so onCreateView inflates the layout only once per fragment
     * instance.
     */
    View rootView;
    Context context;
    NewUserReceiver newUserReceiver;

    /**
     * Set only by showError; the refresh button does nothing unless it is true.
     */
    boolean loadFailed = false;//加载失败
    private LikeContract.LikePresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter gets this same list object, and the item click sends it as the play list, so
     * handleHomeData clears and refills it instead of reassigning it.
     */
    private List<SongEntity> listSongs;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private ConvenientBanner banner;
    private LinearLayout sortSongLayout;
    private LinearLayout sortAnimatorLayout;
    private LinearLayout sortStudyLayout;
    private LinearLayout vipLayout;
    private LinearLayout sortCategoryLayout;
    private ImageView topicImage1;
    private ImageView topicImage2;
    private ImageView topicImage3;
    private ImageView topicImage4;
    private ImageView topicImage5;
    private ImageView topicImage6;
    /**
     * Handed to banner.setPages once; handleHomeData refills it in place, in the same order as
     * bannerSongs.
     */
    private List<String> bannerImageUrls;
    /**
     * Null until the first non-empty banner data; a banner position indexes into this list.
     */
    private List<SongEntity> bannerSongs;
    private List<SongEntity> topSongs;
    private View headerView;
    private ProgressBar progressBar;
    private TextView messageText;
    private Button refreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("====LikeFragment==", "====onCreateView==");
        // A reused rootView still has its old parent, and returning a view that already has a
        // parent makes Android throw IllegalStateException, so it is detached first.
        if (rootView != null) {
            container = (ViewGroup) rootView.getParent();
            if (container != null) {
                container.removeView(rootView);
            }
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        //初始化view
        listSongs = new ArrayList<>();
        bannerImageUrls = new ArrayList<>();
        topSongs = new ArrayList<>();
        //空加载
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        messageText = (TextView) view.findViewById(R.id.tv_message);
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only after a failure: it puts the screen back into its loading state and asks
                // the presenter to load again; later taps are ignored until showError sets the
                // flag again.
                if (loadFailed) {
                    loadFailed = false;
                    progressBar.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    messageText.setText("加载中...");
                    presenter.loadData();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.girls_recycler_view);

        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SongAdapter(getContext(), listSongs, R.layout.item_like_new);
        recyclerView.setAdapter(adapter);
        //item点击事件监听
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, SongEntity data) {

                // The tapped song's conid selects the starting item within the whole list sent
                // below.
                int conid = data.getConid();
                ServerSync.reportPlayCount(conid);
                //处理播放列表
                Bundle bundle = new Bundle();
                // listSongs is an ArrayList, so the cast to Serializable holds.
                bundle.putSerializable("songList", (Serializable) listSongs);
                ARouter.getInstance()
                        .build("/video/play")
                        .withInt("type", 3)
                        .withInt("isCategoryData",1)
                        .withInt("isLandscape",1)
                        .withInt("conid", conid)
                        .withBundle("videoBundle", bundle)
                        .navigation();
            }
        });
        // Must follow adapter creation, because the header is added to the adapter. Must precede
        // presenter.start, because handleHomeData uses banner and headerView.
        initHeaderBanner();
        presenter = new LikePresenterImpl(this);
        presenter.start();
        //刷新事件监听 下拉刷新
        refreshLayout.setDistanceToTriggerSync(300);// in dips
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重新刷新数据
                presenter.refresh();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // banner is set in initHeaderBanner; turning starts with 5000L on every resume and stops
        // on pause.
        if (banner != null) {
            banner.startTurning(5000L);
        }
        // Registered here and removed in onPause, so reloads from the broadcast only happen while
        // the fragment is resumed.
        registerNewUserReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopTurning();
        }
        unregisterNewUserReceiver();
    }



    private void registerNewUserReceiver() {
        // A new receiver is made on each resume; the matching onPause unregisters the one stored
        // here.
        newUserReceiver = new NewUserReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabedex.module.NEW_USER_LOADING");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newUserReceiver, filter);
    }

    private void unregisterNewUserReceiver() {
        if (newUserReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newUserReceiver);
        }
    }

    class NewUserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the NEW_USER_LOADING action is handled; it restarts loading through
            // presenter.start.
            if (action != null && action.equals("com.drabedex.module.NEW_USER_LOADING")) {
                intent.getIntExtra("NEW_USER_LOADING", 1);
                presenter.start();

            }
        }
    }


    //处理主页数据
    private void handleHomeData(HomeData homeData) {
        Log.e("====HomeEntity==", "====HomeEntity==");

        //获取bannerlist
        List<SongEntity> bannerData = homeData.getBannerData();
        // Null or empty banner data keeps the previous songs and URLs, but the banner is notified
        // either way.
        if (bannerData != null && bannerData.size() > 0) {
            bannerSongs = bannerData;
            bannerImageUrls.clear();
            for (SongEntity song : bannerSongs) {
                bannerImageUrls.add(song.getPic_s());
            }
        }
        banner.notifyDataSetChanged();

        List<SongEntity> topData = homeData.getTopicData();
        // Topic images are only resized and reloaded when topic data is non-empty.
        if (topData != null && topData.size() > 0) {
            topSongs.clear();
            topSongs.addAll(topData);
            loadTopicImages();
        }

        List<SongEntity> hotsongList = homeData.getHotData();
        // Empty hot data leaves the current list in place; the adapter is still notified.
        if (hotsongList != null && hotsongList.size() > 0) {
            listSongs.clear();
            listSongs.addAll(hotsongList);
        }
        adapter.notifyDataSetChanged();
        // The header is hidden when created and on error, and is shown once data has been handled.
        if(headerView!=null){
            headerView.setVisibility(View.VISIBLE);
        }
        Log.e("====HomeEntity1==", "====HomeEntity1==");
    }


    @Override
    public void setPresenter(LikeContract.LikePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSongs(HomeData homeData) {
        // A null result changes nothing on screen.
        if (homeData != null) {
            handleHomeData(homeData);
        }
    }

    @Override
    public void showError() {
        // Stops the pull-to-refresh spinner and shows the retry state. loadFailed lets the refresh
        // button reload, and hiding the header leaves only the message and button.
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText("加载失败...");
        loadFailed = true;
        if(headerView!=null){
            headerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        messageText.setText("加载中...");
    }

    private void initHeaderBanner() {
        // The header row is the adapter's first view; it stays hidden until handleHomeData has
        // data.
        headerView = adapter.addHeaderView(R.layout.activity_viewpage_banner);
        headerView.setVisibility(View.GONE);
        banner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        banner.setVisibility(View.VISIBLE);

        sortSongLayout = (LinearLayout) headerView.findViewById(R.id.lin_sort_song);
        sortAnimatorLayout = (LinearLayout) headerView.findViewById(R.id.lin_sort_animator);
        sortStudyLayout = (LinearLayout) headerView.findViewById(R.id.lin_sort_study);
        sortCategoryLayout = (LinearLayout) headerView.findViewById(R.id.lin_sort_category);
        vipLayout = (LinearLayout) headerView.findViewById(R.id.lin_vip);
        topicImage1 = (ImageView) headerView.findViewById(R.id.iv_topic_1);
        topicImage2 = (ImageView) headerView.findViewById(R.id.iv_topic_2);
        topicImage3 = (ImageView) headerView.findViewById(R.id.iv_topic_3);
        topicImage4 = (ImageView) headerView.findViewById(R.id.iv_topic_4);
        topicImage5 = (ImageView) headerView.findViewById(R.id.iv_topic_5);
        topicImage6 = (ImageView) headerView.findViewById(R.id.iv_topic_6);

        sortSongLayout.setOnClickListener(this);
        sortAnimatorLayout.setOnClickListener(this);
        sortStudyLayout.setOnClickListener(this);
        sortCategoryLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        topicImage1.setOnClickListener(this);
        topicImage2.setOnClickListener(this);
        topicImage3.setOnClickListener(this);
        topicImage4.setOnClickListener(this);
        topicImage5.setOnClickListener(this);
        topicImage6.setOnClickListener(this);




        // banner高度按 1029x483 的宽高比计算
        float bannerHeight = getActivity().getResources().getDisplayMetrics().widthPixels * 483f / 1029f;
        // Example: a width of 1080 px gives 1080*483/1029 = 506.94; adding 1 and truncating gives
        // 507, so rounding never falls short.
        banner.setMinimumHeight((int) (bannerHeight + 1.0f));
        banner.setCanLoop(true);
        banner.setPages(new BannerHolderCreator() {
            @Override
            public Object createHolder() {
                return createBannerHolder();
            }

            public BannerHolder createBannerHolder() {
                return new BannerHolder();
            }
        }, bannerImageUrls)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Before the first banner data, bannerSongs is null and taps do nothing.
                        // Afterwards, the position matches an entry in bannerImageUrls, which was
                        // built from these songs in order.
                        if (bannerSongs != null && bannerSongs.size() > 0) {
                            SongEntity song = bannerSongs.get(position);
                            int conid = song.getConid();
                            ServerSync.reportPlayCount(conid);
                            // The action is picked by playurl read as a number, and its parameter
                            // comes from playurl_h. Type 1 only reports the play count, and any
                            // value not listed below does nothing more.
                            int type = StringUtils.toInt(song.getPlayurl());
                            if (type == 1) {
                                //不跳转
                            } else if (type == 2) {
                                //web页面
                                ARouter.getInstance().build("/like/web")
                                        .withString("loadURL", song.getPlayurl_h())
                                        .navigation();
                            } else if (type == 3) {
                                //分类视频播放
                                int catid = StringUtils.toInt(song.getPlayurl_h());
                                ARouter.getInstance()
                                        .build("/video/play")
                                        .withInt("type", 1)
                                        .withInt("catid", catid)
                                        .navigation();
                            } else if (type == 4) {
                                //播放指定conid
                                String playurl_h = song.getPlayurl_h();
                                // Type 4 expects playurl_h as "conid,catid": "123,45" gives conid1
                                // 123 and catid 45. A value with no comma gives one part and no
                                // navigation.
                                String[] strings = playurl_h.split(",");
                                if (strings.length > 1) {
                                    int conid1 = StringUtils.toInt(strings[0]);
                                    int catid = StringUtils.toInt(strings[1]);
                                    ARouter.getInstance()
                                            .build("/video/play")
                                            .withInt("type", 1)
                                            .withInt("conid", conid1)
                                            .withInt("catid", catid)
                                            .navigation();
                                }
                            } else if (type == 5) {
                                //绘本
                                String pic_b = UserManager.getBookPic();
                                ARouter.getInstance().build("/pictrue/book")
                                        .withString("pic_b", pic_b)
                                        .navigation();
                            } else if (type == 6) {
                                // Type 6 plays the banner song's own conid, with play type 2.
                                ARouter.getInstance().build("/video/play")
                                        .withInt("type", 2)
                                        .withInt("conid", conid)
                                        .navigation();
                            } else if (type == 7) {
                                //签到绘本
                                int catid = StringUtils.toInt(song.getPlayurl_h());
                                // Type 7 sends catid from playurl_h, the song's picture as catpic,
                                // and pic_b read as a number for songnum.
                                String pic_s = song.getPic_s();
                                ARouter.getInstance().build("/pictrue/signbook")
                                        .withInt("catid", catid)
                                        .withString("catpic", pic_s)
                                        .withInt("songnum", StringUtils.toInt(song.getPic_b()))
                                        .navigation();
                            } else if (type == 8) {
                                //vip
                                ARouter.getInstance().build("/user/vipCenter")
                                        .navigation();
                            } else if (type == 9) {
                                //VIP课程馆
                                ARouter.getInstance().build("/user/coreShop")
                                        .navigation();
                            } else if (type == 10) {
                                // Type 10 opens play type 6 with catid from playurl_h, plus the
                                // intro text and pic_b as intro_url.
                                int catid = StringUtils.toInt(song.getPlayurl_h());
                                String intro = song.getIntro();
                                String intro_url = song.getPic_b();
                                ARouter.getInstance().build("/video/play")
                                        .withInt("type", 6)
                                        .withInt("catid", catid)
                                        .withString("intro", intro)
                                        .withString("intro_url", intro_url)
                                        .navigation();
                            }


                        }
                    }
                });


    }

    private void setTopicImageSize(ImageView imageView) {
        try {
            // Sizes are scaled from a 750-wide design in which each image is 232x152. Example: at
            // 1080 px the scale is 1.44, giving 334x218. Any exception, such as getActivity
            // returning null after detach, is printed and the size is left unchanged.
            float scale = getActivity().getResources().getDisplayMetrics().widthPixels / 750f;
            imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (232f * scale), (int) (152f * scale)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadTopicImages() {
        setTopicImageSize(topicImage1);
        setTopicImageSize(topicImage2);
        setTopicImageSize(topicImage3);
        setTopicImageSize(topicImage4);
        setTopicImageSize(topicImage5);
        setTopicImageSize(topicImage6);
        // Slots fill in order. With fewer than six topics, the later slots keep any tag and image
        // from an earlier load, or none, which onClick then ignores.
        int size = topSongs.size();
        if (size > 0) {
            SongEntity entry1 = topSongs.get(0);
            // Each slot's entry is stored under its own tag key, and onClick reads it back with
            // the same key.
            topicImage1.setTag(R.id.topic_1, entry1);
            ImageLoader2.load(getContext(), entry1.getPic_s(), topicImage1, R.drawable.red_background_image);
        }
        if (size > 1) {
            SongEntity entry2 = topSongs.get(1);
            topicImage2.setTag(R.id.topic_2, entry2);
            ImageLoader2.load(getContext(), topSongs.get(1).getPic_s(), topicImage2, R.drawable.red_background_image);
        }
        if (size > 2) {
            SongEntity entry3 = topSongs.get(2);
            topicImage3.setTag(R.id.topic_3, entry3);
            ImageLoader2.load(getContext(), topSongs.get(2).getPic_s(), topicImage3, R.drawable.red_background_image);
        }
        if (size > 3) {
            SongEntity entry4 = topSongs.get(3);
            topicImage4.setTag(R.id.topic_4, entry4);
            ImageLoader2.load(getContext(), topSongs.get(3).getPic_s(), topicImage4, R.drawable.red_background_image);
        }
        if (size > 4) {
            SongEntity entry5 = topSongs.get(4);
            topicImage5.setTag(R.id.topic_5, entry5);
            ImageLoader2.load(getContext(), topSongs.get(4).getPic_s(), topicImage5, R.drawable.red_background_image);
        }
        if (size > 5) {
            SongEntity entry6 = topSongs.get(5);
            topicImage6.setTag(R.id.topic_6, entry6);
            ImageLoader2.load(getContext(), topSongs.get(5).getPic_s(), topicImage6, R.drawable.red_background_image);
        }

    }

    @Override
    public void onClick(View v) {
        // Each of the five shortcuts reports its own fixed count id before opening its screen.
        if (v.getId() == R.id.lin_sort_song) {
            //歌曲
            ServerSync.reportPlayCount(89639);
            Intent mainIntent = new Intent();
            // The three LikeReapActivity shortcuts differ only in reap_flag, which is 1, 2 or 3.
            mainIntent.putExtra("reap_flag", 1);
            // With CLEAR_TOP, if LikeReapActivity is already in the task, the activities above it
            // are finished rather than stacking another copy.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setClass(getActivity(), LikeReapActivity.class);
            startActivity(mainIntent);
        } else if (v.getId() == R.id.lin_sort_animator) {
            //动画
            ServerSync.reportPlayCount(89640);
            Intent mainIntent = new Intent();
            mainIntent.putExtra("reap_flag", 2);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setClass(getActivity(), LikeReapActivity.class);
            startActivity(mainIntent);
        } else if (v.getId() == R.id.lin_sort_study) {
            //学习
            ServerSync.reportPlayCount(89641);
            Intent mainIntent = new Intent();
            mainIntent.putExtra("reap_flag", 3);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setClass(getActivity(), LikeReapActivity.class);
            startActivity(mainIntent);
        } else if (v.getId() == R.id.lin_vip) {
            //vip
            ServerSync.reportPlayCount(89642);
            Intent mainIntent = new Intent(getContext(), MainVipActivity.class);
            startActivity(mainIntent);
        } else if (v.getId() == R.id.lin_sort_category) {
            //分类
            ServerSync.reportPlayCount(89643);
            ARouter.getInstance().build("/classification/main").navigation();
        } else if (v.getId() == R.id.iv_topic_1) {
            //分类视频播放
            SongEntity entry = (SongEntity) v.getTag(R.id.topic_1);
            // No tag means no topic data filled this slot yet, so the tap is ignored without a
            // report.
            if (entry == null) {
                return;
            }
            ServerSync.reportPlayCount(entry.getConid());
            // Topic slots read the category id from playurl. Here 2362 is sent as 2363, and slot 3
            // likewise sends 2367 as 2369.
            int catid = StringUtils.toInt(entry.getPlayurl());
            if (catid == 2362) {
                catid = 2363;
            }
            ARouter.getInstance()
                    .build("/video/play")
                    .withInt("type", 1)
                    .withInt("catid", catid)
                    .navigation();
        } else if (v.getId() == R.id.iv_topic_2) {
            //分类视频播放
            SongEntity entry = (SongEntity) v.getTag(R.id.topic_2);
            if (entry == null) {
                return;
            }
            ServerSync.reportPlayCount(entry.getConid());
            int catid = StringUtils.toInt(entry.getPlayurl());
            ARouter.getInstance()
                    .build("/video/play")
                    .withInt("type", 1)
                    .withInt("catid", catid)
                    .navigation();
        } else if (v.getId() == R.id.iv_topic_3) {
            //分类视频播放
            SongEntity entry = (SongEntity) v.getTag(R.id.topic_3);
            if (entry == null) {
                return;
            }
            ServerSync.reportPlayCount(entry.getConid());
            int catid = StringUtils.toInt(entry.getPlayurl());
            if (catid == 2367) {
                catid = 2369;
            }
            ARouter.getInstance()
                    .build("/video/play")
                    .withInt("type", 1)
                    .withInt("catid", catid)
                    .navigation();
        } else if (v.getId() == R.id.iv_topic_4) {
            //绘本
            SongEntity entry = (SongEntity) v.getTag(R.id.topic_4);
            if (entry == null) {
                return;
            }
            ServerSync.reportPlayCount(entry.getConid());
            // Topic 4 opens the picture book with the entry's own pic_b, unlike banner type 5,
            // which reads it from UserManager.
            String pic_b = entry.getPic_b();
            ARouter.getInstance().build("/pictrue/book")
                    .withString("pic_b", pic_b)
                    .navigation();
        } else if (v.getId() == R.id.iv_topic_5) {
            //分类视频播放
            SongEntity entry = (SongEntity) v.getTag(R.id.topic_5);
            if (entry == null) {
                return;
            }
            ServerSync.reportPlayCount(entry.getConid());
            int catid = StringUtils.toInt(entry.getPlayurl());
            ARouter.getInstance()
                    .build("/video/play")
                    .withInt("type", 1)
                    .withInt("catid", catid)
                    .navigation();
        } else if (v.getId() == R.id.iv_topic_6) {
            //分类视频播放
            SongEntity entry = (SongEntity) v.getTag(R.id.topic_6);
            if (entry == null) {
                return;
            }
            ServerSync.reportPlayCount(entry.getConid());
            int catid = StringUtils.toInt(entry.getPlayurl());
            ARouter.getInstance()
                    .build("/video/play")
                    .withInt("type", 1)
                    .withInt("catid", catid)
                    .navigation();
        }

    }


}
