/*
 * VIP tab. A header shows the avatar, name and VIP button for the current login state. Below it, a
 * looping pager of topic songs is added as the list adapter's header, above a list of hot songs.
 * initViews builds the views and starts a MainVipPresenter load, which answers through showData,
 * showLoadError and hideLoading. The first showData call posts setupPagerTask 100 ms later to
 * build the pager adapter, and onDestroy removes that task if it is still pending. Pager and list
 * clicks open a screen chosen by a play type parsed from playurl.
 */
package com.drabedex.module.like.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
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

public class VipFragment extends BaseFragment implements View.OnClickListener, VipContract.VipView {

    private ImageView avatarView;
    private TextView contentView;

    private RecyclerView recyclerView;
    private TextView vipButton;
    private Context context;

    private List<SongEntity> headerSongs;
    private SongPagerAdapter pagerAdapter;
    private List<SongEntity> songs;
    private VipSongAdapter songAdapter;
    private VipContract.VipPresenter presenter;
    private boolean loggedIn = false;
    /**
     * Set by showLoadError. The retry button only reloads while it is true and clears it first.
     */
    private boolean loadFailed = false;
    private LinearLayout msgLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button refreshButton;
    private UserEntity user;
    private LoopViewPager viewPager;
    private View pagerView;
    ImageView bgImage;
    /**
     * Runs setupPagerTask after a delay. onDestroy removes the pending post.
     */
    Handler handler = new Handler();
    List<Fragment> fragments = new ArrayList();
    /**
     * Builds the pager adapter from headerSongs as it is when the task runs, not when it was
     * posted. The offscreen limit equals the topic count, so five topics keep all five pages
     * alive. ViewPager raises a limit below 1 to 1.
     */
    Runnable setupPagerTask = new Runnable() {
        @Override
        public void run() {
            int count = headerSongs.size();
            fragments.clear();
            pagerAdapter = new SongPagerAdapter(context, headerSongs);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(count);
            pagerAdapter.setItemClickListener(new SongPagerAdapter.ItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View v, SongEntity data) {
                    // Type 3 plays this item's conid as a single video. Type 6 opens the album
                    // whose catid is parsed from playurl_h. For type 4, playurl_h must hold at
                    // least two comma-separated parts, or a configuration-error toast is shown.
                    // Types 3 and 6 report the play count before navigating.
                    int playtype = StringUtils.toInt(data.getPlayurl());
                    if (playtype == 3) {//单曲-播放
                        int index = StringUtils.toInt(data.getPic_bh());
                        int conId = data.getConid();
                        com.drabedex.module.common.support.ServerSync.reportPlayCount(conId);
                        ARouter.getInstance().build("/video/play").withInt("type", 2).withInt("conid", conId).navigation();
                    } else if (playtype == 6) {//播放 专辑
                        int catid = StringUtils.toInt(data.getPlayurl_h());
                        com.drabedex.module.common.support.ServerSync.reportPlayCount(data.getConid());
                        ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("catid", catid).navigation();
                    } else if (playtype == 4) {
                        String[] params = data.getPlayurl_h().split(",");
                        if (params.length > 1) {
                            int albumId = StringUtils.toInt(params[0]);
                            int videoId = StringUtils.toInt(params[1]);
                        } else {
                            com.drabedex.module.common.support.ToastUtils.show("配置错误!(-1000)");
                        }
                    }
                }
            });
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip,container,false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached before initViews, which hands it to both adapters.
        context = getContext();
        initViews(view);
        setVipButtonListener();
    }
    private void initViews(View view) {
        headerSongs = new ArrayList<>();
        songs = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.girls_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        vipButton = (TextView) view.findViewById(R.id.tv_btn_vip);
        avatarView = (ImageView) view.findViewById(R.id.iv_vip_head);
        contentView = (TextView) view.findViewById(R.id.tv_content);

        msgLayout=(LinearLayout)view.findViewById(R.id.lin_msg);
        progressBar=(ProgressBar)view.findViewById(R.id.tv_progress);
        messageView=(TextView)view.findViewById(R.id.tv_message);
        refreshButton=(Button)view.findViewById(R.id.btn_refresh);
        // Retry only reloads through the presenter field, which is assigned only through
        // setPresenter.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadFailed){
                    loadFailed=false;
                    progressBar.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    messageView.setText("加载中...");
                    // loadData() is MainVipPresenter's reload.
                    presenter.loadData();
                }
            }
        });
        songAdapter = new VipSongAdapter(context, songs, R.layout.item_like_vip);
        recyclerView.setAdapter(songAdapter);
        songAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View v, int groupPosition, int childPosition, SongEntity data) {
                // Same type routing as the pager items in setupPagerTask.
                int playtype = StringUtils.toInt(data.getPlayurl());
                if (playtype == 3) {//单曲-播放
                        int index = StringUtils.toInt(data.getPic_bh());
                        int conId = data.getConid();
                        com.drabedex.module.common.support.ServerSync.reportPlayCount(conId);
                        ARouter.getInstance().build("/video/play").withInt("type", 2).withInt("conid", conId).navigation();
                } else if (playtype == 6) {//播放 专辑
                    int catid = StringUtils.toInt(data.getPlayurl_h());
                    com.drabedex.module.common.support.ServerSync.reportPlayCount(data.getConid());
                    ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("catid", catid).navigation();
                } else if (playtype == 4) {
                    String[] params = data.getPlayurl_h().split(",");
                    if (params.length > 1) {
                        int albumId = StringUtils.toInt(params[0]);
                        int videoId = StringUtils.toInt(params[1]);
                    } else {
                        com.drabedex.module.common.support.ToastUtils.show("配置错误!(-1000)");
                    }
                }
            }
        });

        // Must follow songAdapter's creation, because initPager adds the pager header to that
        // adapter.
        initPager();


        // The presenter is created and loaded here without being stored in a field.
        new MainVipPresenter(this).loadData();
    }
    public void setVipButtonListener() {
        vipButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_btn_vip) {
            ARouter.getInstance().build("/user/vipCenter").navigation();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the header reflects a login or logout made on another
        // screen.
        loggedIn = UserManager.isLoggedIn();
        if (loggedIn) {
            user = UserManager.getUser();
            // Logged in but no stored user: shows a toast and returns, leaving the header as it
            // was.
            if (user == null){
                ToastUtils.show("重新登录...");
                return;
            }
            if (user.getAvater() != null && user.getAvater().length() > 0) {
                // The stored AVATER_UPDATE value is appended as a "?t=" query, so the avatar URL
                // changes whenever that value changes.
                String avertVersion= PreferenceStore.getInstance().getStringOrNull("AVATER_UPDATE");
                ImageLoader2.loadAvatar(context, (user.getAvater()+"?t="+avertVersion), avatarView, R.drawable.icon_default_head);
            }
            // Default name, used when the baby nickname is null or empty.
            String name = "乐乐小朋友";
            if (user.getBaby_nikename() != null && user.getBaby_nikename().length() > 0) {
                name = user.getBaby_nikename();
            }
            contentView.setText(name + " ");
                vipButton.setText("我的VIP");
        } else {
            avatarView.setImageResource(R.drawable.icon_default_head);
            contentView.setText("开通VIP，学更多知识 ");
            vipButton.setText("开通VIP");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoopViewPager viewPager = this.viewPager;
        // Removes a setupPagerTask that is still pending, so it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacks(setupPagerTask);
    }

    private void initPager() {
        pagerView = songAdapter.addHeaderView(R.layout.include_vip_viewpager);
        // Hidden until hideLoading makes it visible.
        pagerView.setVisibility(View.GONE);
        viewPager = (LoopViewPager) pagerView.findViewById(R.id.looviewpager);
        bgImage = (ImageView) pagerView.findViewById(R.id.item_image_bg);
        // Fades the background image while paging. When scrolling stops it fades in over 500 ms,
        // and during a drag or settle it fades out over 1 ms.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    bgImage.startAnimation(alpha);
                    alpha.setFillAfter(true);
                    alpha.setDuration(500);
                } else {
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    bgImage.startAnimation(alpha);
                    alpha.setFillAfter(true);
                    alpha.setDuration(1);
                }
            }
        });
        // Scales pages vertically from 1.0 at the center down to minScale at one page away.
        // Position 0 gives 1.0, and positions 0.5 and -0.5 both give 0.95. Pages at ±1 or beyond
        // stay at 0.9.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            float minScale = 0.9f;

            @SuppressLint({"NewApi", "LocalSuppress"})
            @Override
            public void transformPage(View page, float position) {
                if (position >= 0 && position <= 1) {
                    page.setScaleY(minScale + (1.0f - minScale) * (1.0f - position));
                } else if (position > -1.0f && position < 0) {
                    page.setScaleY((1.0f - minScale) * position + 1);
                } else {
                    page.setScaleY(minScale);
                }
            }
        });
    }

    @Override
    public void setPresenter(VipContract.VipPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showData(HomeDataBuffer buffer) {
        // Topics replace the header list only when non-empty. A null or empty result keeps the
        // previous topics.
        List<SongEntity> topicSongs = buffer.getTopicList();
        if (topicSongs != null && topicSongs.size() > 0) {
            headerSongs.clear();
            headerSongs.addAll(topicSongs);
        }
        // The pager adapter is built only once. Later calls refill headerSongs without posting the
        // task again.
        if (pagerAdapter==null){
            handler.postDelayed(setupPagerTask, 100);
        }
        List<SongEntity> hotSongs = buffer.getHotList();
        // Hot songs replace the list only when non-empty.
        if (hotSongs != null && hotSongs.size() > 0) {
            songs.clear();
            songs.addAll(hotSongs);
        }

        songAdapter.notifyDataSetChanged();
    }
    @Override
    public void showLoadError() {
        // Failure state: hides the pager header, shows the retry button and failure text, and arms
        // loadFailed.
        pagerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("加载失败...");
        loadFailed = true;
    }
    @Override
    public void hideLoading() {
        // Success: shows the pager header that initPager hid, clears the status views, and resets
        // the message for the next retry.
        pagerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        messageView.setText("加载中...");
    }
}
