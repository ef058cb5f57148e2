/*
 * An Android screen for a VIP area that shows a header with the user's avatar, nickname and a VIP
 * button, plus a song list whose first row is a banner pager. initView wires the views and the
 * song adapter, adds the banner header, and then starts a MainVipPresenter, which reports back
 * through showData, hideLoading and showLoadError. showData refills the two shared song lists in
 * place, and it builds the banner adapter once on a delayed Handler task. onResume redraws the
 * header from the current login state each time the screen returns. Taps on list rows and on
 * banner pages go through the same dispatch, which uses a numeric code parsed from the song's
 * playurl.
 */
package com.drabedex.module.like.ui;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.widget.banner.LoopViewPager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.home.model.HomeDataBuffer;
import com.drabedex.module.like.vip.MainVipPresenter;
import com.drabedex.module.like.vip.SongPagerAdapter;
import com.drabedex.module.like.vip.VipContract;
import com.drabedex.module.like.vip.VipSongAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VipContract.VipView so the presenter can push data and loading state back; the
 * refresh button uses the presenter held from setPresenter.
 */
public class MainVipActivity extends BaseBackActivity implements View.OnClickListener, VipContract.VipView {
    @Override
    public int getLayoutId() {
        return R.layout.activity_main_vip;
    }

    @Override
    protected int getTitleResId() {
        return R.string.like_vip_txt;
    }

    @Override
    public void initView() {
        ARouter.getInstance().inject(this);
        // Both lists are created here and never replaced: vipAdapter and the banner adapter keep
        // references to them, and showData only clears and refills them.
        bannerSongs = new ArrayList<>();
        vipSongs = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.girls_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        vipButton = (TextView) findViewById(R.id.tv_btn_vip);
        avatarView = (ImageView) findViewById(R.id.iv_vip_head);
        contentText = (TextView) findViewById(R.id.tv_content);
        msgLayout = (LinearLayout) findViewById(R.id.lin_msg);
        progressBar = (ProgressBar) findViewById(R.id.tv_progress);
        messageText = (TextView) findViewById(R.id.tv_message);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a failed load. Clearing loadFailed first means further taps are
                // ignored until showLoadError sets it again, so repeated taps cannot start
                // parallel loads.
                if (loadFailed) {
                    loadFailed = false;
                    progressBar.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    messageText.setText("加载中...");
                    presenter.loadData();
                }
            }
        });
        vipAdapter = new VipSongAdapter(context, vipSongs, R.layout.item_like_vip);
        recyclerView.setAdapter(vipAdapter);
        vipAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View itemView, int ViewType, int position, SongEntity entity) {
                // Tap dispatch by the code in playurl: "3" opens the player with type 2 and the
                // song's conid; "6" opens it with type 1 and a catid parsed from playurl_h. Both
                // report the conid's play count before navigating. Other codes do nothing.
                int type = StringUtils.toInt(entity.getPlayurl());
                if (type == 3) {
                    StringUtils.toInt(entity.getPic_bh());
                    int conid = entity.getConid();
                    ServerSync.reportPlayCount(conid);
                    ARouter.getInstance().build("/video/play")
                            .withInt("type", 2)
                            .withInt("conid", conid)
                            .navigation();
                } else if (type == 6) {
                    int catid = StringUtils.toInt(entity.getPlayurl_h());
                    ServerSync.reportPlayCount(entity.getConid());
                    ARouter.getInstance().build("/video/play")
                            .withInt("type", 1)
                            .withInt("catid", catid)
                            .navigation();
                } else if (type == 4) {
                    // For code "4", playurl_h must hold at least two comma-separated parts;
                    // "12,34" passes, while "12" yields one part and shows the configuration-error
                    // toast.
                    String[] split = entity.getPlayurl_h().split(",");
                    if (split.length > 1) {
                        StringUtils.toInt(split[0]);
                        StringUtils.toInt(split[1]);
                    } else {
                        ToastUtils.show("配置错误!(-1000)");
                    }
                }
            }
        });
        // Must follow the creation of vipAdapter, because setupBannerPager adds its header through
        // that adapter.
        setupBannerPager();
        // Started last so the views, lists and adapters already exist when the presenter's
        // callbacks arrive.
        new MainVipPresenter(this).start();
    }

    @Override
    public void bindListeners() {
        vipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_btn_vip) {
            ARouter.getInstance().build("/user/vipCenter").navigation();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so logging in or out on another screen is reflected when the
        // user returns here.
        loggedIn = UserManager.isLoggedIn();
        if (loggedIn) {
            user = UserManager.getUser();
            // Logged in but no user object is available: the screen closes, and return skips the
            // header update.
            if (user == null) {
                ToastUtils.show("重新登录...");
                finish();
                return;
            }
            if (user.getAvater() != null && user.getAvater().length() > 0) {
                // The stored AVATER_UPDATE value is appended as a query parameter, so the avatar
                // URL changes whenever that stored value changes.
                String avatarVersion = PreferenceStore.getInstance().getStringOrNull("AVATER_UPDATE");
                ImageLoader2.load(context, user.getAvater() + "?t=" + avatarVersion, avatarView, R.drawable.icon_default_head);
            }
            // Fallback nickname used when the baby nickname is null or empty.
            String nickname = "星星小宝贝";
            if (user.getBaby_nikename() != null && user.getBaby_nikename().length() > 0) {
                nickname = user.getBaby_nikename();
            }
            contentText.setText(nickname + " ");
            vipButton.setText("我的VIP");
        } else {
            avatarView.setImageResource(R.drawable.icon_default_head);
            contentText.setText("开通VIP，学更多知识 ");
            vipButton.setText("开通VIP");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a banner task that may still be pending from showData, so it cannot touch the
        // pager after the activity is destroyed.
        handler.removeCallbacks(loadBannerTask);
    }

    //轮播图
    private void setupBannerPager() {
        // Hidden until hideLoading makes it visible. onLoadFailed hides it again.
        pagerContainer = vipAdapter.addHeaderView(R.layout.include_vip_viewpager);
        pagerContainer.setVisibility(View.GONE);
        bannerPager = (LoopViewPager) pagerContainer.findViewById(R.id.looviewpager);
        backgroundImage = (ImageView) pagerContainer.findViewById(R.id.item_image_bg);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 停止滑动时淡入背景图，滑动中立即隐藏
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the background fades in over 500 ms. setFillAfter
                    // keeps it fully visible afterwards.
                    AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
                    backgroundImage.startAnimation(alphaAnimation1);
                    alphaAnimation1.setFillAfter(true);
                    alphaAnimation1.setDuration(500);// 设置动画显示时间
                } else {
                    // While dragging or settling, a 1 ms fade-out with fill-after effectively
                    // hides the background at once and keeps it hidden.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    backgroundImage.startAnimation(alphaAnimation);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(1);// 设置动画显示时间
                }
            }
        });
        // Scales page height by distance from the centre. At position 0 the scale is 1.0; at 0.5
        // or -0.5 it is 0.95; at ±1 and beyond it is minScale, 0.9.
        bannerPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            //            缩放比例
            float minScale = 0.9f;

            @Override
            public void transformPage(View page, float position) {
                if (position >= 0f && position <= 1f) {
                    page.setScaleY(minScale + (1f - minScale) * (1f - position));
                } else if (position > -1f && position < 0f) {
                    page.setScaleY((1f - minScale) * position + 1f);
                } else {
                    page.setScaleY(minScale);
                }
            }
        });
    }


    /**
     * Created with the looper of the thread that constructs the activity, and used only to delay
     * loadBannerTask.
     */
    Handler handler = new Handler();
    private Button refreshButton;
    private ProgressBar progressBar;
    private VipSongAdapter vipAdapter;
    LoopViewPager bannerPager;
    View pagerContainer;
    List<Fragment> fragments = new ArrayList<>();
    ImageView backgroundImage;

    private VipContract.VipPresenter presenter;
    LinearLayout msgLayout;
    RecyclerView recyclerView;
    UserEntity user;
    /**
     * Set by showLoadError and cleared by the refresh button; it gates whether a refresh tap
     * reloads.
     */
    boolean loadFailed = false;
    boolean loggedIn = false;
    ImageView avatarView;
    TextView vipButton;
    TextView contentText;
    TextView messageText;

    private List<SongEntity> bannerSongs;
    private List<SongEntity> vipSongs;
    private SongPagerAdapter bannerAdapter;

    /**
     * Builds a fresh SongPagerAdapter over the shared bannerSongs list. The offscreen page limit
     * equals the banner count, so every banner page is kept alive. showData schedules this task
     * only while bannerAdapter is null, so later showData calls refill bannerSongs without
     * creating a new adapter.
     */
    Runnable loadBannerTask = new Runnable() {
        public void run() {
            int size = bannerSongs.size();
            fragments.clear();
            bannerAdapter = new SongPagerAdapter(context, bannerSongs);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setOffscreenPageLimit(size);
            bannerAdapter.setItemClickListener(new SongPagerAdapter.ItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View itemView, SongEntity songEntity) {
                    // Same code-based dispatch as the song list rows in initView.
                    int type = StringUtils.toInt(songEntity.getPlayurl());
                    if (type == 3) {
                        StringUtils.toInt(songEntity.getPic_bh());
                        int conid = songEntity.getConid();
                        ServerSync.reportPlayCount(conid);
                        ARouter.getInstance().build("/video/play")
                                .withInt("type", 2)
                                .withInt("conid", conid)
                                .navigation();
                    } else if (type == 6) {
                        int catid = StringUtils.toInt(songEntity.getPlayurl_h());
                        ServerSync.reportPlayCount(songEntity.getConid());
                        ARouter.getInstance().build("/video/play")
                                .withInt("type", 1)
                                .withInt("catid", catid)
                                .navigation();
                    } else if (type == 4) {
                        String[] split = songEntity.getPlayurl_h().split(",");
                        if (split.length > 1) {
                            StringUtils.toInt(split[0]);
                            StringUtils.toInt(split[1]);
                        } else {
                            ToastUtils.show("配置错误!(-1000)");
                        }
                    }
                }
            });
        }
    };


    @Override
    public void setPresenter(VipContract.VipPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showData(HomeDataBuffer bean) {
        List<SongEntity> bannerList = bean.getTopicList();

        // Banners are replaced only by a non-empty topic list; a null or empty list keeps the
        // previous banners.
        if (bannerList != null && bannerList.size() > 0) {
            bannerSongs.clear();
            bannerSongs.addAll(bannerList);
        }
        if (bannerAdapter == null) {
            // Delayed by 100 ms and posted only before the first adapter exists.
            handler.postDelayed(loadBannerTask, 100);
        }
        List<SongEntity> songList = bean.getHotList();


        // The song list follows the same rule: a null or empty hot list leaves the current rows
        // unchanged.
        if (songList != null && songList.size() > 0) {
            vipSongs.clear();
            vipSongs.addAll(songList);
        }
        // Runs on every call, because vipSongs was mutated in place and the adapter still points
        // at it.
        vipAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadError() {
        // Hides the banner header and arms the refresh button through loadFailed.
        pagerContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText("加载失败...");
        loadFailed = true;
    }

    @Override
    public void hideLoading() {
        // Reveals the banner header that setupBannerPager hid. The message is reset to the loading
        // text while it is hidden.
        pagerContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        messageText.setText("加载中...");
    }


}
