/*
 * Plays a list of videos in a player screen, with a side list, a download picker, favourites,
 * sharing, sleep limits and banner ads. The launch fields (type, catid, conid, isCategoryData,
 * videoBundle) choose in initData where the list comes from: the local store, the passed bundle, a
 * SongPresenterImpl whose results arrive in onSongsLoaded, a series grid, or tab pages that report
 * back through handleResult. Loads fill songs (the play order) and playlist (the side list), set
 * playIndex and call playCurrent, which asks for storage permission and only on success runs
 * startPlay. Player callbacks pick the next playIndex and call playCurrent again. Sleep and idle
 * timers run on Timer threads and hand their ticks to the main-thread uiHandler.
 */
package com.drabedex.module.video.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.cloud.videocache.CacheListener;
import com.drabedex.module.common.banner.BannerAdController;
import com.drabedex.module.common.banner.BannerAdController2;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.support.ActivityTracker;
import com.drabedex.module.common.support.CacheUtils;
import com.drabedex.module.common.support.DownloadPathUtils;
import com.drabedex.module.common.support.NetworkUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.adapter2.AdTimeConfig;
import com.drabedex.module.share.ShareDialog;
import com.drabedex.module.video.R;
import com.drabedex.module.video.VipIconProvider;
import com.drabedex.module.video.data.bean.VideoEntity;
import com.drabedex.module.video.data.model.VipIconItem;
import com.drabedex.module.video.event.core.EventBus;
import com.drabedex.module.video.main.hot.HotFragment;
import com.drabedex.module.video.main.me.VideoMeFragment;
import com.drabedex.module.video.main.recent.RecentFragment;
import com.drabedex.module.video.support.callback.SongListView;
import com.drabedex.qbvideoplayer.listener.VideoCallBack;
import com.drabedex.qbvideoplayer.video.QbVideoPlayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleDialog;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoActivity extends BaseActivity implements SongListView, SongContract.SongContractView {
    /**
     * Selects the load path in initData and onSongsLoaded: 1 and 6 load catid through the
     * presenter, 2 a series, 3 a local or passed list, 4 and 5 tab pages of kinds 1 and 2, and
     * anything else tab pages of kind 0. The series view switches it to 1 when a row opens a plain
     * list.
     */
    int type = 0;
    /**
     * Item to start at; load paths seek it in the new list, and setCurrentConid overwrites it with
     * each item that starts playing.
     */
    int conid = 0;
    int catid = 0;
    /**
     * Read only for type 3: 0 takes the stored list for catid, while 1, 2, 3, 4 and 6 take the
     * songList entry of videoBundle, so those values need videoBundle to be passed in.
     */
    int isCategoryData = 0;
    /**
     * The default of 1 makes initData lock the screen to sensor landscape in full screen as its
     * last step.
     */
    int isLandscape = 1;
    String intro = "";
    String intro_url = "";

    /**
     * Set by onLoadFailed; while it is true, a tap on the message text clears it and retries the
     * load.
     */
    boolean isLoadFailed = false;//是否加载失败
    //播放
    private UserEntity currentUser;
    private Context context;
    private int screenWidth = 0;
    private ListView videoListView;
    private QbVideoPlayer videoPlayer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private SongListAdapter songAdapter;
    /**
     * The play order; playIndex indexes this list. It starts empty in initData and each load
     * replaces its contents as a whole.
     */
    private List<SongEntity> songs = null;
    /**
     * Cycled 0, 1, 2 and back to 0 by the player's mode button, and read only when a video ends.
     */
    private int playMode = 0;//0,列表循环 1，单曲循环 2,随机播放
    /**
     * Consecutive playback errors; each error retries the same item until the 30th, which resets
     * the count and shows a toast. videoPlaying sets it back to 0.
     */
    private int errorCount = 0;
    /**
     * Set by every orientation change; onResume then resumes the full-screen banner instead of the
     * portrait one.
     */
    private boolean isLandscapeChanged = false;//是否改变了方向
    private SongContract.SongPresenter presenter;
    private ProgressBar loadProgress;
    private TextView messageText;
    private TextView titleText;
    private ImageView sleepButton;
    private boolean flagUnused = false;
    private ImageView downloadButton;
    private ImageView collectionButton;
    private ImageView fullscreenButton;
    private ImageView shareButton;
    private LinearLayout aheadLayout;

    //电视剧集变量
    int seriesCount = 0;
    /**
     * Index of the tab page shown, kept in step by the page listener so that playTab and
     * handleResult read that tab's list.
     */
    int vipTabIndex = 0;
    int vipTabIndexSaved = 0;
    /**
     * Backs the side list in the player and is the source for the download picker and for sharing.
     * Null until initRightList runs; updatePlaylist changes its contents only with a non-empty
     * list.
     */
    List<SongEntity> playlist = null;//播放列表
    private TextView navigationNameText;
    private ListView downloadListView;
    private DownloadAdapter adapter;
    private ImageView navigationLeftButton;
    private ImageView selectAllButton;
    private TextView downloadCountText;

    /**
     * Series whose header is shown; the retry tap and the introduction button read it, and
     * showSeriesInfo sets it.
     */
    SongEntity currentSeriesEntity = null;

    /**
     * Index into songs of the item playing or about to play.
     */
    int playIndex = 0;//当前播放索引
    private boolean allSelected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        defaultSetup = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        this.context = this;
        // Injection fills the launch fields, which initView reads for intro and initData for type
        // and the rest, so it has to stay before those calls.
        ARouter.getInstance().inject(this);
        currentUser = UserManager.getUser();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.tv_song_title);
        videoPlayer = (QbVideoPlayer) findViewById(R.id.video_player);
        videoPlayer.setVisibility(View.VISIBLE);
        tabLayout2Container = (LinearLayout) findViewById(R.id.linearlayout_tablayout_2);
        tabLayout3Container = (LinearLayout) findViewById(R.id.linearlayout_tablayout_3);
        videoListView = (ListView) findViewById(R.id.lv_video);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_song_list);
        viewPager = (ViewPager) findViewById(R.id.viewpager_song_list);
        sleepButton = (ImageView) findViewById(R.id.iv_btn_sleep);
        downloadButton = (ImageView) findViewById(R.id.iv_btn_download);
        collectionButton = (ImageView) findViewById(R.id.iv_btn_collection);
        fullscreenButton = (ImageView) findViewById(R.id.iv_btn_full);
        shareButton = (ImageView) findViewById(R.id.iv_btn_share);
        aheadLayout = (LinearLayout) findViewById(R.id.lin_ahead_1);
        sleepPatternLayout = (RelativeLayout) findViewById(R.id.relative_sleep_pattern);
        sleepPatternText = (TextView) findViewById(R.id.text_sleep_pattern);
        sleepExitButton = (ImageView) findViewById(R.id.image_sleep_exit);
        loadProgress = (ProgressBar) findViewById(R.id.tv_progress);
        messageText = (TextView) findViewById(R.id.tv_message);
        TextView tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_intro.setText(intro);
        goButton = (Button) findViewById(R.id.btn_go);
        // Only the download panel's static views are looked up here; its adapter is built later,
        // in showDownloadPanel.
        initDownloadViews();
    }

    @Override
    protected void initData() {
        songs = new ArrayList<>();
        fragments = new ArrayList<>();
        //注册页面跟踪
        ActivityTracker.add(this);
        // Registers under a key on the module's own EventBus; onDestroy unregisters it.
        EventBus.getInstance().register("FUNCTION_WITH_PARAM_AND_RESULT_ACTIVITY", this);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        //广播
        registerPlayerReceiver();
        //宽度
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The layout first follows the current orientation. playlist is still null at this point,
        // because initRightList runs below, and setFullScreen checks for that.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false);
        } else {
            setFullScreen(true);
        }
        // The time bar above the player is hidden two seconds after opening.
        hideControlsLater();
        // initRightList creates playlist and its adapter, so it must run before any branch below
        // calls updatePlaylist.
        initRightList();
        // Type 3 plays a list already at hand and only falls back to loading catid through the
        // presenter when that list is null or empty.
        if (type == 3) {
            tabLayout3Container.setVisibility(View.GONE);
            Log.e("=====1===", catid + "+====conid==+" + conid);
            List<SongEntity> list = null;
            if (isCategoryData == 0) {
                list = UserManager.getSongsByCatid(catid);
            } else if (isCategoryData == 1) {
                list = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (isCategoryData == 2) {
                list = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (isCategoryData == 3) {
                list = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (isCategoryData == 4) {
                list = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (isCategoryData == 6) {
                list = (List<SongEntity>) videoBundle.getSerializable("songList");
            }
            // The reset comes before the conid search, so a conid that is not in the list starts
            // play at index 0.
            resetPlayState();
            if (list != null && list.size() > 0) {
                updatePlaylist(list);
                loadProgress.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                songs.clear();
                songs.addAll(list);
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
                // Takes the first item with a matching conid; for example conid 42 found at index
                // 3 gives playIndex 3.
                for (int i = 0, size = songs.size(); i < size; i++) {
                    if (songs.get(i).getConid() == conid) {
                        playIndex = i;
                        break;
                    }
                }
                Log.e("====tag==", "==playSongPos==00==" + playIndex);
                playCurrent();
            } else {
                // No usable list, so the items are fetched by catid through a SongPresenterImpl,
                // posted 100 ms later; the result arrives in onSongsLoaded.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter = new SongPresenterImpl(VideoActivity.this);
                        presenter.loadSongs(catid);
                    }
                }, 100);

            }
        } else if (type == 1) {
            // Type 1 starts at index 0 and loads catid through the presenter 100 ms later;
            // onSongsLoaded then seeks conid.
            tabLayout3Container.setVisibility(View.GONE);
            Log.e("=====1===", catid + "+====conid==+" + conid);
            resetPlayState();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter = new SongPresenterImpl(VideoActivity.this);
                    presenter.loadSongs(catid);
                }
            }, 100);

        } else if (type == 2) {
            tabLayout3Container.setVisibility(View.GONE);
            // vipItems has to exist before initSeriesHeader, which hands it to the episode grid
            // adapter.
            vipItems = new ArrayList<VipIconItem>();
            Log.e("=====2===", "+====conid==+" + conid);
            // Without a conid, or without a stored entry for it, nothing loads and no presenter is
            // created.
            if (conid != 0) {
                SongEntity entity = UserManager.findSongByConid(conid);
                if (entity != null) {
                    // The series entry keeps its episode count in pic_b and the catid of its
                    // episodes in playurl_h, both as text read through StringUtils.toInt.
                    seriesCount = StringUtils.toInt(entity.getPic_b());
                    int seriesCatid = StringUtils.toInt(entity.getPlayurl_h());
                    initSeriesHeader(entity);
                    presenter = new SongPresenterImpl(this);
                    presenter.loadSongs(seriesCatid);
                }
            }
        } else if (type == 4) {
            // Types 4 and 5 build the tab pages of kinds 1 and 2 after 100 ms.
            tabLayout3Container.setVisibility(View.GONE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSongsByType(1);
                }
            }, 100);
        } else if (type == 5) {
            tabLayout3Container.setVisibility(View.GONE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSongsByType(2);
                }
            }, 100);
        } else if (type == 6) {
            // Type 6 also shows the second tab bar and creates the presenter at once, without the
            // 100 ms delay used for types 1 and 3.
            tabLayout3Container.setVisibility(View.GONE);
            tabLayout2Container.setVisibility(View.VISIBLE);
            Log.e("=====1===", catid + "+====conid==+" + conid);
            resetPlayState();
            presenter = new SongPresenterImpl(VideoActivity.this);
            presenter.loadSongs(catid);
        } else {
            // Any other type shows the tab pages of kind 0. With saved favourites the pager opens
            // on the third page and both tab indexes are set to 2 to match; otherwise they are 0.
            loadSongsByType(0);
            List<FavoriteEntity> favSongs = UserManager.getFavorites();
            if (favSongs != null && favSongs.size() > 0) {
                viewPager.setCurrentItem(2);
                vipTabIndex = vipTabIndexSaved = 2;
            } else {
                vipTabIndex = vipTabIndexSaved = 0;
            }
        }
        // Ad controllers are built only when isShowBanner says ads apply; otherwise bannerAd and
        // bannerAdFull stay null, and the ad calls elsewhere check them for null.
        if (isShowBanner()) {
            initAdViews();
            initFullAds();
        }
        //设置横向
        if (isLandscape == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setFullScreen(true);
        }
    }

    /**
     * Shows both banners when AdTimeConfig's currentTime, read as an integer, is past its endTime,
     * and hides them otherwise; currentTime 200 against endTime 100 shows them, equal values hide
     * them. bannerAdFull is only touched under the bannerAd check because initData builds the two
     * together.
     */
    private void refreshAdState() {
        Log.e("HttpClient", "initAd:current_time  VIDEOAct: " + StringUtils.toInt(AdTimeConfig.currentTime));
        Log.e("HttpClient", "initAd:end_time VIDEOAct:" + StringUtils.toInt(AdTimeConfig.endTime));
        if (StringUtils.toInt(AdTimeConfig.currentTime) > StringUtils.toInt(AdTimeConfig.endTime)) {
            if (bannerAd != null) {
                Log.e("HttpClient", "initAd:end_time VIDEOAct:true");
                bannerAd.setVisible(true);
                bannerAdFull.enableBanner(true);
            }
        } else {
            if (bannerAd != null) {
                Log.e("HttpClient", "initAd:end_time VIDEOAct:false");
                bannerAd.setVisible(false);
                bannerAdFull.enableBanner(false);
            }

        }
    }

    @Override
    protected void initListener() {
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player's own full-screen button does the same as fullscreenButton below.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                setFullScreen(true);
            }
        });
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Of the player's state callbacks, only playing, error and completion change state here;
        // the others just log.
        videoPlayer.setVideoCallBack(new VideoCallBack() {

            @Override
            public void videoNormal() {
                Log.e("播放状态", "videoNormal: ");
            }

            @Override
            public void videoPrepareing() {
                Log.e("播放状态", "videoPrepareing: ");
            }

            @Override
            public void videoPlaying() {
                Log.e("播放状态", "videoPlaying: ");
                // A successful start ends the error streak.
                errorCount = 0;
            }

            @Override
            public void videoPause() {
                Log.e("播放状态", "videoPause: ");
            }

            @Override
            public void videoError() {
                Log.e("播放状态", "videoError: ");
                Log.w("======videoError==", "====" + errorCount);
                // Each error retries the same item; the 30th in a row gives up with a toast and
                // resets the count, so errors 1 to 29 each call playCurrent.
                errorCount++;
                if (errorCount == 30) {
                    errorCount = 0;
                    ToastUtils.show("网络不稳定，请重新再试...");
                } else {
                    playCurrent();
                }
            }

            @Override
            public void videoAutoComplete() {
                Log.e("播放状态", "videoAutoComplete: ");
                // Reports conid to analytics; setCurrentConid set it to the item that just
                // finished.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("conid", conid + "");
                MobclickAgent.onEvent(context, "play_time", map);
                if (songs != null && songs.size() > 0) {
                    // With a song-count sleep setting each completion counts. For songsBeforeStop
                    // 3, the first two completions show 2 and 1 left and play on; the third pauses
                    // and returns before a next item is chosen.
                    if (playLimitEnabled) {//判断是否停止播放
                        playedCount++;
                        if ((songsBeforeStop - playedCount) == 0) {
                            videoPlayer.onVideoPause();
                            sleepPatternText.setText("停止播放，休息一下!");
                            return;
                        } else {
                            sleepPatternText.setText((songsBeforeStop - playedCount) + "首播放完后停止播放");
                            if (playedCount == songsBeforeStop) {
                                return;
                            }
                        }
                    }
                    // Next index by play mode: random over the whole list, which may pick the same
                    // item; unchanged for single repeat; otherwise the next index, wrapping from
                    // the last to 0, so with 5 items index 4 goes to 0.
                    if (playMode == 2) {//随机播放
                        Random mRandom = new Random();
                        playIndex = mRandom.nextInt(songs.size());
                    } else if (playMode == 1) {//单曲循环
                    } else {
                        int next = ++playIndex;
                        if (next == songs.size()) {
                            next = 0;
                        }
                        playIndex = next;
                    }
                    SongEntity entity = songs.get(playIndex);
                    // An item without a positive conid and a positive catid is skipped by one more
                    // step; the item after it is not checked again.
                    if (entity.getConid() > 0 && entity.getCatid() > 0) {

                    } else {
                        // A skip past the last entry wraps to the first.
                        playIndex = (playIndex + 1) % songs.size();
                    }
                    playCurrent();
                }
            }

            @Override
            public void videoBufferingStart() {
                Log.e("播放状态", "videoBufferingStart: ");
            }
        });
        // The player's mode-type button also turns on sleep mode and hides the portrait banner.
        videoPlayer.getSongType().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSleepMode();
                if (bannerAd != null) {
                    bannerAd.hideBanner();
                }
            }
        });
        videoPlayer.getSongFav().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap steps the mode and updates the player's icon before the toast names it.
                playMode++;
                if (playMode == 3) {
                    playMode = 0;
                }
                videoPlayer.setSongFav(playMode);
                if (playMode == 2) {//随机播放
                    ToastUtils.show("随机播放");
                } else if (playMode == 1) {//单曲循环
                    ToastUtils.show("单曲播放");
                } else {
                    ToastUtils.show("列表循环");
                }
            }
        });
        videoPlayer.getTo_pay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/user/vipCenter").navigation();
            }
        });
        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSleepMode();
            }

        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download picker with the whole playlist unless it holds VIP items
                // (vip_type 1 or 4). Then a logged-out user gets the VIP dialog, a logged-in user
                // whose vip flag is 0 only a toast with no picker, and a VIP user the full list.
                if (playlist == null || playlist.size() <= 0) {
                    return;
                }
                ToastUtils.show("下载中...");
                List<SongEntity> entities = new ArrayList<>();
                boolean countVip = false; //列表中是否有vip内容
                for (SongEntity entity : playlist) {
                    int vip = StringUtils.toInt(entity.getVip_type());
                    if (vip == 1 || vip == 4) {
                        countVip = true;
                        break;
                    }
                }
                boolean needUpdate = false;
                if (countVip) {
                    if (currentUser == null) {//未登录
                        showVipDialog();
                    } else {//已经登录
                        entities.clear();
                        if (StringUtils.toInt(currentUser.getVip()) == 0) {
                            for (SongEntity entity : playlist) {
                                int vip = StringUtils.toInt(entity.getVip_type());
                                if (vip != 1 && vip != 4) {
                                    entities.add(entity);
                                }
                            }
                            ToastUtils.show("您还不是vip会员，不能下载vip内容...");
                        } else {
                            entities.addAll(playlist);
                            if (entities.size() > 0) {
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    entities.clear();
                    entities.addAll(playlist);
                    needUpdate = true;
                }
                // showDownloadPanel builds a new adapter over downloadSongs, so it runs before the
                // list is refilled and that adapter notified.
                if (needUpdate) {
                    showDownloadPanel();
                    downloadSongs.clear();
                    downloadSongs.addAll(entities);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the playlist entry at playIndex, which matches songs when both were
                // filled from the same list. Any non-zero vip_type blocks sharing.
                if (playlist != null && playlist.size() > 0 && playIndex < playlist.size()) {
                    SongEntity entity = playlist.get(playIndex);
                    int vip = StringUtils.toInt(entity.getVip_type());
                    if (vip != 0) {
                        ToastUtils.show("本曲目为 VIP 内容，无法分享!");
                        return;
                    }
                    new ShareDialog(context, VideoActivity.this, true, R.mipmap.icon, entity.getTitle(), entity.getPlayurl())
                            .setShareListener(new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    ToastUtils.show("分享成功啦");
                                    if (currentUser != null) {
                                        // A finished share credits the share task only when a user
                                        // is logged in.
                                        ServerSync.rewardShareTask(currentUser);
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    ToastUtils.show("分享失败啦");
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {

                                    ToastUtils.show("分享取消了");

                                }
                            });
                }
            }

        });
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favourite state of the item playing; entries without a positive
                // conid are ignored.
                if (songs != null && songs.size() > 0 && playIndex < songs.size()) {
                    SongEntity entity = songs.get(playIndex);
                    if (entity == null
                            || entity.getConid() <= 0) {
                        return;
                    }
                    toggleCollection(entity);
                }
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                setFullScreen(true);
            }
        });
        sleepExitButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The open-lock icon shows for half a second before sleep mode ends.
                        sleepExitButton.setImageResource(R.drawable.sleep_lock_open);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sleepPatternLayout.setVisibility(View.GONE);
                                // Leaving sleep mode clears both the minute timer and the
                                // song-count limit, then restarts the idle timer with a fresh
                                // countdown of 15.
                                sleepModeOn = false;
                                playLimitEnabled = false;
                                playedCount = 0;
                                cancelSleepTimer();
                                setTimeVisible(false);
                                idleCountdown = 15;
                                startIdleTimer();
                            }
                        }, 500);

                    }
                });
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only after a failure. Only types 1 and 2 reload, each by the catid last
                // loaded for it.
                if (isLoadFailed) {
                    isLoadFailed = false;
                    loadProgress.setVisibility(View.VISIBLE);
                    messageText.setText("加载中...");
                    if (type == 1) {
                        presenter.loadSongs(catid);
                    } else if (type == 2) {
                        presenter.loadSongs(StringUtils.toInt(currentSeriesEntity.getPlayurl_h()));
                    }
                }
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the web page at intro_url from the launch extras.
                ARouter.getInstance().build("/like/web").withString("loadURL", intro_url).navigation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In full screen the player hides its other layouts again on return.
        if (videoPlayer.isfull) {
            videoPlayer.othersLayoutGone();
        }
        idleCountdown = 15;
        // The user may have changed while away, for example after logging in, so it is read again.
        currentUser = UserManager.getUser();
        // Sleep mode skips both this resume and the pause in onPause, so the sleep setting alone
        // decides when playback stops.
        if (!sleepModeOn && videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
        if (isShowBanner()) {
            // After any rotation the full-screen banner is resumed instead of the portrait one.
            if (isLandscapeChanged) {
                if (bannerAdFull != null) {
                    bannerAdFull.resume();
                }
            } else {
                if (bannerAd != null) {
                    bannerAd.resume();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!sleepModeOn) {
            if (videoPlayer != null) {
                videoPlayer.onVideoPause();
            }
        }
        // The idle timer stops here; only leaving sleep mode starts it again.
        cancelIdleTimer();
        if (songAdapter != null) {
            songAdapter.pause();
        }
        if (isShowBanner()) {
            if (bannerAd != null) {
                bannerAd.pause();
            }
            if (bannerAdFull != null) {
                bannerAdFull.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Stops both timers, drops queued sleep ticks (message 1) and removes the posted select,
        // hide and VIP refresh tasks, so they don't run on the destroyed screen.
        cancelIdleTimer();
        cancelSleepTimer();
        uiHandler.removeMessages(1);
        uiHandler.removeCallbacks(hideControlsTask);
        uiHandler.removeCallbacks(selectCurrentTask);
        uiHandler.removeCallbacks(vipRefreshTask);
        EventBus.getInstance().unregister(this);
        unregisterReceiver(playerReceiver);
        if (bannerAd != null) {
            bannerAd.stop();
        }
        ActivityTracker.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats while the key is held go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ads apply to logged-out users and to logged-in users whose vip flag is 0 and whose vip_time,
     * in seconds, is before now. For example vip_time 1000 against a now of 2,000,000 ms (2000 s)
     * shows ads. A non-zero vip flag hides them whatever vip_time holds.
     */
    boolean isShowBanner() {
        Log.e("=======isShowBanner==", "=======");
        boolean isShowBanner = false;
        if (currentUser != null) {
            if (StringUtils.toInt(currentUser.getVip()) == 0) {//不是VIP会员
                if (StringUtils.toInt(currentUser.getVip_time()) < TimeUtils.now() / 1000) {//过期广告展示
                    isShowBanner = true;
                } else {
                    isShowBanner = false;
                }
            } else {
                isShowBanner = false;
            }

        } else {
            isShowBanner = true;
        }
        return isShowBanner;
    }

    /**
     * Portrait banner controller, built with the view fields below by initAdViews, and null when
     * ads don't apply.
     */
    BannerAdController bannerAd;
    LinearLayout advLayoutSecond;
    TextView textAd;
    ImageView advDelButton;
    LinearLayout advLayout;
    List<View> advViews = new ArrayList<>();
    List<View> advLayouts = new ArrayList<>();

    void initAdViews() {
        advLayout = videoPlayer.getAdvLayout();
        advLayoutSecond = videoPlayer.getAdvLayout1();
        textAd = videoPlayer.getTextAd();
        advDelButton = videoPlayer.getAdvDel();

        // The ad close button goes to the remove-ads page. A logged-out user logs in first, and
        // onActivityResult then opens that page under REQUEST_CODE_HOT.
        advDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUser != null) {
                    ARouter.getInstance().build("/me/removeads").navigation(VideoActivity.this, REQUEST_CODE_HOT);
                } else {
                    ToastUtils.show("请先登录...");
                    ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1)
                            .navigation(VideoActivity.this, REQUEST_CODE_LOGIN_FOR_HOT);
                }
            }
        });
        // Both lists are cleared before filling, so a second call does not add the views twice.
        advViews.clear();
        advViews.add(advLayout);
        advLayouts.clear();
        advLayouts.add(advLayoutSecond);
        bannerAd = new BannerAdController(this, advViews, advDelButton, advLayouts, textAd);

    }

    /**
     * Dim layer behind the download picker; found in showDownloadPanel and null until then, which
     * onBackPressed relies on.
     */
    View popMask;
    private RelativeLayout downloadLayout;
    /**
     * Items offered in the download picker, refilled by the download button.
     */
    private List<SongEntity> downloadSongs;
    View popDownloadView;

    @Override
    public void onBackPressed() {
        // popMask stays null until the panel is first opened; the exception is then swallowed
        // and the panel counts as hidden.
        int maskVisibility = View.GONE;
        try {
            maskVisibility = popMask.getVisibility();
        } catch (Exception ex) {
        }
        // Back closes the download panel first instead of leaving.
        if (maskVisibility == View.VISIBLE) {
            hideDownloadPanel();
        } else {
            // The player is released and the portrait banner stopped before the screen is left.
            videoPlayer.release();
            if (bannerAd != null) {
                bannerAd.stop();
            }
            // Below Lollipop the screen closes through finish instead of the default back
            // handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                super.onBackPressed();
            } else {
                finish();
            }
        }

    }

    private void initDownloadViews() {
        downloadSongs = new ArrayList<>();
        downloadLayout = (RelativeLayout) findViewById(R.id.relative_download);
        downloadCountText = (TextView) findViewById(R.id.text_download_count);
        selectAllButton = (ImageView) findViewById(R.id.image_select_all);
        downloadListView = (ListView) findViewById(R.id.recycle_video_downlaod);
        navigationLeftButton = (ImageView) findViewById(R.id.image_navigation_bar_left);
        navigationNameText = (TextView) findViewById(R.id.text_navigation_bar_name);
        // The panel's download area, back arrow and select-all button share one listener type that
        // dispatches on view id.
        downloadLayout.setOnClickListener(new DownloadPanelClickListener());
        navigationLeftButton.setOnClickListener(new DownloadPanelClickListener());
        selectAllButton.setOnClickListener(new DownloadPanelClickListener());
    }

    private void showDownloadPanel() {
        popDownloadView = findViewById(R.id.view_pop_download);
        popDownloadView.setVisibility(View.VISIBLE);
        // Slides the panel in and shows the mask, and a tap on the mask closes the panel again.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popshow_anim);
        popDownloadView.startAnimation(animation);
        popMask = findViewById(R.id.rel_pop_view);
        popMask.setVisibility(View.VISIBLE);
        popMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDownloadPanel();
            }
        });
        // Each opening resets the select-all icon, builds a new adapter over downloadSongs and
        // empties the count text.
        selectAllButton.setImageResource(R.drawable.circle_select_all);
        adapter = new DownloadAdapter(context, downloadSongs, R.layout.item_video_down);
        downloadListView.setAdapter(adapter);
        downloadCountText.setText("");
        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap toggles the item in the adapter's checked map, keyed by playurl, and
                // in its checked list. Rows with an empty playurl can't be checked but still
                // refresh the count; two checked rows show (2).
                SongEntity entity = downloadSongs.get(position);
                if (!TextUtils.isEmpty(entity.getPlayurl())) {
                    if (!adapter.checkedMap.containsKey(entity.getPlayurl())) {
                        adapter.checkedMap.put(entity.getPlayurl(), true);
                        if (!adapter.checkedSongs.contains(entity)) {
                            adapter.checkedSongs.add(entity);
                        }
                    } else {
                        adapter.checkedMap.remove(entity.getPlayurl());
                        if (adapter.checkedSongs.contains(entity)) {
                            adapter.checkedSongs.remove(entity);
                        }
                    }
                }
                if (adapter.checkedSongs.size() > 0) {
                    downloadCountText.setText("(" + adapter.checkedSongs.size() + ")");
                } else {
                    downloadCountText.setText("");
                }
                adapter.notifyDataSetChanged();

            }
        });
    }

    private void hideDownloadPanel() {
        // The mask hides at once, but the panel only after its slide-out animation ends, so the
        // animation stays visible. Both views come from showDownloadPanel.
        popMask.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pophidden_anim);
        popDownloadView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popDownloadView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void registerPlayerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("drabedex_lock_lanscape");
        filter.addAction("action.play_song_video");
        filter.addAction("drabedex_time_show");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered as soon
        // as the receiver is registered and the battery icon is set right away.
        filter.addAction("android.intent.action.BATTERY_CHANGED");// 电池电量变化
        registerReceiver(playerReceiver, filter);
    }

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("drabedex_time_show")) {
                    // In sleep mode the time bar stays shown whatever the extra says; otherwise
                    // the bar and the player title both follow time_show.
                    boolean timeShow = intent.getBooleanExtra("time_show", false);
                    if (sleepModeOn) {
                        setTimeVisible(true);
                    } else {
                        setTimeVisible(timeShow);
                        if (timeShow) {
                            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
                        } else {
                            videoPlayer.getTitleTextView().setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (action.equals("drabedex_lock_lanscape")) {
                } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // The icon is chosen by level × 100 / scale: above 70 the fullest, above 40
                    // the middle one, the rest the lowest. Level 55 of scale 100 gives 55 and the
                    // middle icon.
                    int level = intent.getExtras().getInt("level");// 获得当前电量
                    int percent = level * 100 / intent.getExtras().getInt("scale");
                    if (percent > 70) {
                        videoPlayer.getBattery().setImageResource(R.drawable.battery3);
                    } else if (percent > 40) {
                        videoPlayer.getBattery().setImageResource(R.drawable.battery2);
                    } else {
                        videoPlayer.getBattery().setImageResource(R.drawable.battery1);
                    }
                }
            }
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets full screen and portrait leaves it; both mark isLandscapeChanged, which
        // onResume uses to choose the banner.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeChanged = true;
            setFullScreen(true);
            Log.e("HttpClient", "onConfigurationChanged: ");
            // In landscape both banners are first shown when ads apply; refreshAdState then runs
            // and may hide them again by the ad time values, so it has the final say.
            if (bannerAd != null && isShowBanner()) {
                Log.e("HttpClient", "initAd:end_time VIDEOAct first:true");
                bannerAd.setVisible(true);
                bannerAdFull.enableBanner(true);
            }
            refreshAdState();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscapeChanged = true;
            setFullScreen(false);
        }
    }

    /**
     * Shows a series entry in the header: its episode count from pic_b in the title, its
     * introduction, and the related series stored under the catid held in pic_bh. The related list
     * is always cleared first, so an entry with nothing stored leaves it empty. initSeriesHeader
     * must already have built these views, seriesSongs and topicAdapter.
     */
    private void showSeriesInfo(SongEntity entity) {
        currentSeriesEntity = entity;
        seriesCount = StringUtils.toInt(entity.getPic_b());
        titleCountText.setText(entity.getTitle() + "（共" + seriesCount + "集）");
        introText.setText(entity.getIntro());
        List<SongEntity> songEntities = UserManager.getSongsByCatid(StringUtils.toInt(entity.getPic_bh()));
        seriesSongs.clear();
        if (songEntities != null && songEntities.size() > 0) {
            seriesSongs.addAll(songEntities);
        }
        topicAdapter.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 电视剧集
    ///////////////////////////////////////////////////////////////////////////
    View seriesHeader;
    TextView titleCountText;
    TextView introText;
    VipAdapter vipAdapter;
    TopicAdapter topicAdapter;
    List<SongEntity> seriesSongs;
    List<VipIconItem> vipItems;
    private LinearLayout tabLayout2Container;
    private LinearLayout tabLayout3Container;

    private void initSeriesHeader(SongEntity songEntity) {
        seriesSongs = new ArrayList<>();
        // The header starts hidden along with the list; onLoadSuccess shows both once the episodes
        // arrive.
        seriesHeader = LayoutInflater.from(context).inflate(R.layout.include_vip_header, null);
        seriesHeader.setVisibility(View.GONE);
        videoListView.setVisibility(View.GONE);
        // As a list header it takes position 0, which is why the row handler below skips position
        // 0 and reads seriesSongs at position − 1.
        videoListView.addHeaderView(seriesHeader);
        titleCountText = (TextView) seriesHeader.findViewById(R.id.tv_title_count);
        introText = (TextView) seriesHeader.findViewById(R.id.tv_msg1);
        TextView vipMarket = (TextView) seriesHeader.findViewById(R.id.tv_btn_msg2);
        vipMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSeriesEntity != null) {
                    String pic_sh = currentSeriesEntity.getPic_sh();
                    // The introduction button opens VideoVipMarkActivity with the entry's pic_sh,
                    // or only shows a toast when that value is empty.
                    if (!StringUtils.isEmpty(pic_sh)) {
                        Intent intent = new Intent(context, VideoVipMarkActivity.class);
                        intent.putExtra("pic_sh", pic_sh);
                        startActivity(intent);

                    } else {
                        ToastUtils.show("没有相关简介...");
                    }
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) seriesHeader.findViewById(R.id.girls_recycler_view);
        // Episode grid, six per row, over vipItems; initData creates vipItems before calling here.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        recyclerView.setLayoutManager(layoutManager);
        vipAdapter = new VipAdapter(context, vipItems, R.layout.item_video_vip);
        recyclerView.setAdapter(vipAdapter);
        vipAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<VipIconItem>() {
            @Override
            public void onItemClick(View view, int viewType, int position, VipIconItem vipIconItem) {
                // An available tile's grid position is used directly as the songs index and
                // highlighted in the side list; other tiles only give a toast.
                if (vipIconItem.isAvailable()) {
                    playIndex = position;
                    rightAdapter.setSelectedPosition(playIndex);
                    rightAdapter.notifyDataSetChanged();
                    playCurrent();
                } else {
                    ToastUtils.show("工程师正在攻城中...");
                }
            }
        });
        topicAdapter = new TopicAdapter(context, seriesSongs, R.layout.item_video_vip_topic);
        videoListView.setAdapter(topicAdapter);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (seriesSongs == null || seriesSongs.size() <= 0 || position < 1) {
                    return;
                }
                SongEntity entity = seriesSongs.get(position - 1);
                // A number in the row's playurl picks the action: 3 opens another series, 6 opens
                // a plain list, and 4 expects two comma-separated numbers in playurl_h.
                int linkType = StringUtils.toInt(entity.getPlayurl());
                if (linkType == 3) {
                    // Another series: play restarts at 0, the list scrolls to the top, the header
                    // shows the new entry, and its episodes load by the catid in playurl_h while
                    // the header and list stay hidden.
                    playIndex = 0;
                    videoListView.smoothScrollToPositionFromTop(0, 0);
                    showSeriesInfo(entity);
                    int seriesCatid = StringUtils.toInt(entity.getPlayurl_h());
                    loadProgress.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText("加载中...");
                    seriesHeader.setVisibility(View.GONE);
                    videoListView.setVisibility(View.GONE);
                    presenter.loadSongs(seriesCatid);
                } else if (linkType == 6) {
                    // Only the catid field is set; the local conid shadows the field, so the field
                    // keeps the playing item's id for the seek in onSongsLoaded. type becomes 1
                    // below, so both the result and a retry follow the plain-list path.
                    int catid = StringUtils.toInt(entity.getPlayurl_h());
                    VideoActivity.this.catid = catid;
                    int conid = entity.getConid();
                    ServerSync.reportPlayCount(conid);
                    tabLayout3Container.setVisibility(View.GONE);
                    Log.e("=====1===", catid + "+====conid==+" + conid);
                    loadProgress.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText("加载中...");
                    seriesSongs.clear();
                    playlist.clear();
                    seriesHeader.setVisibility(View.GONE);
                    videoListView.setVisibility(View.VISIBLE);
                    type = 1;
                    vipAdapter.notifyDataSetChanged();
                    topicAdapter.notifyDataSetChanged();
                    try {
                        videoListView.removeHeaderView(seriesHeader);
                    } catch (Exception ex) {
                    }

                    resetPlayState();
                    presenter.loadSongs(catid);
                } else if (linkType == 4) {
                    String playurl_h = entity.getPlayurl_h();
                    // A value with fewer than two fields is reported as a configuration error.
                    String[] fields = playurl_h.split(",");
                    if (fields.length > 1) {
                        int listid = StringUtils.toInt(fields[0]);
                        int vip = StringUtils.toInt(fields[1]);
                    } else {
                        ToastUtils.show("配置错误!(-1000)");
                    }
                }
            }

        });
        // Fills the header for the entry passed in, once every view and adapter above exists.
        showSeriesInfo(songEntity);

    }

    ///////////////////////////////////////////////////////////////////////////
    // 右边列表
    ///////////////////////////////////////////////////////////////////////////
    private RightListAdapter rightAdapter;

    void initRightList() {
        // playlist stays this same list object from here on; loads change only its contents.
        playlist = new ArrayList<>();
        ListView listView = videoPlayer.getRightListView();
        rightAdapter = new RightListAdapter(this, playlist, R.layout.item_video_right);
        listView.setAdapter(rightAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rightAdapter.setSelectedPosition(position);
                rightAdapter.notifyDataSetChanged();
                // Maps the tapped side-list row to songs by conid; when none matches, playIndex
                // stays as it was. The player pauses before playCurrent asks for permission.
                for (int i = 0, size = songs.size(); i < size; i++) {
                    if (songs.get(i).getConid() == playlist.get(position).getConid()) {
                        playIndex = i;
                        break;
                    }
                }
                videoPlayer.onVideoPause();
                playCurrent();
            }
        });
    }

    /**
     * Highlights playIndex in the episode grid when it has tiles.
     */
    void refreshVipList() {
        if (vipItems != null && vipItems.size() > 0) {
            if (vipAdapter != null) {
                vipAdapter.setPlayingPosition(playIndex);
                vipAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Highlights playIndex in the song list adapter when one exists.
     */
    void refreshSongAdapter() {
        if (songs != null && songs.size() > 0) {
            if (songAdapter != null) {
                songAdapter.setCurrentPosition(playIndex);
                songAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Null or empty input leaves the current playlist and its adapter untouched.
     */
    void updatePlaylist(List<SongEntity> entities) {
        if (entities != null && entities.size() > 0) {
            playlist.clear();
            playlist.addAll(entities);
            rightAdapter.notifyDataSetChanged();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 视频播放
    ///////////////////////////////////////////////////////////////////////////

    void setCurrentConid(SongEntity entity) {
        // Records the item as current and, 10 ms later, highlights it and scrolls the side list to
        // it through selectCurrentTask.
        conid = entity.getConid();
        uiHandler.postDelayed(selectCurrentTask, 10);
    }

    void scrollToCurrent() {
        uiHandler.post(scrollTask);
    }

    /**
     * hideControlsTask hides the time bar after two seconds.
     */
    private void hideControlsLater() {
        uiHandler.postDelayed(hideControlsTask, 2000);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 页面回调
    ///////////////////////////////////////////////////////////////////////////

    private static final int REQUEST_CODE_LOGIN_FOR_VIP = 5;
    /**
     * Request codes for pages opened for a result, routed in onActivityResult; 100 is the storage
     * permission request and 300 the settings dialog's code.
     */
    private static final int REQUEST_CODE_VIP = 6;
    private static final int REQUEST_CODE_LOGIN_FOR_HOT = 7;
    private static final int REQUEST_CODE_HOT = 8;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is read again first, since the login, VIP and remove-ads pages can change it;
        // each branch then needs a logged-in user.
        currentUser = UserManager.getUser();
        if (requestCode == REQUEST_CODE_LOGIN_FOR_VIP) {
            if (currentUser != null) {//从登陆页面返回的
                if (!isShowBanner() && bannerAd != null) {
                    bannerAd.stop();
                }
                // After login a VIP user starts playing at once, and anyone else is sent on to the
                // VIP page, whose result comes back under REQUEST_CODE_VIP.
                if (StringUtils.toInt(currentUser.getVip()) != 0) {//是VIP会员
                    playCurrent();
                } else {
                    ARouter.getInstance().build("/user/vipCenter").navigation(this, REQUEST_CODE_VIP);
                }
            }
        } else if (requestCode == REQUEST_CODE_VIP) {
            if (currentUser != null) {//从VIP页面返回的
                if (!isShowBanner() && bannerAd != null) {
                    bannerAd.stop();
                }
                // playCurrent runs even if the user is still not VIP; startPlay then shows the VIP
                // dialog again.
                playCurrent();
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_HOT) {
            if (currentUser != null) {//登陆成功后
                // A login for the ad close button goes on to the remove-ads page.
                ARouter.getInstance().build("/me/removeads").navigation(this, REQUEST_CODE_HOT);
            }
        } else if (requestCode == REQUEST_CODE_HOT) {
            if (currentUser != null) {
                // When ads no longer apply after that page, the portrait banner stops before play
                // restarts.
                if (!isShowBanner() && bannerAd != null) {
                    bannerAd.stop();
                }
                playCurrent();
            }
        } else if (requestCode == 300) {//权限失败后，返回到设置界面
            ToastUtils.show("权限申请失败,您到设置页面手动授权，否则功能无法正常使用！");
        }
    }

    /**
     * Builder kept while the dialog is up, so repeated calls don't stack dialogs; each button sets
     * it back to null. The dialog can't be cancelled, so closing it goes through one of the two
     * buttons.
     */
    AlertDialog.Builder vipDialog = null;

    void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new AlertDialog.Builder(context);
            vipDialog.setTitle("VIP尊享");
            vipDialog.setMessage("小朋友,你还不是VIP,加入VIP观看更多精彩内容哦!");
            vipDialog.setCancelable(false);
            vipDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    vipDialog = null;
                }
            });
            vipDialog.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    vipDialog = null;
                    // A logged-in user goes to the VIP page; anyone else logs in first, and
                    // onActivityResult then continues to the VIP page for a user who is not VIP.
                    if (currentUser != null) {
                        //去开通VIP
                        ARouter.getInstance().build("/user/vipCenter")
                                .navigation(VideoActivity.this, REQUEST_CODE_VIP);
                    } else {
                        ToastUtils.show("请先登录...");
                        ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1)
                                .navigation(VideoActivity.this, REQUEST_CODE_LOGIN_FOR_VIP);
                    }
                }
            });
            vipDialog.create();
            vipDialog.show();
        }
    }

    /**
     * Filled by injection; for type 3 with isCategoryData 1, 2, 3, 4 or 6 its songList entry is
     * the list to play.
     */
    Bundle videoBundle;

    void showNetworkDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage("是否打开2G/3G/4G网络播放或下载");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Storing 1 under NETWORK_OPEN_CLOSE stops startPlay from asking again on mobile
                // data; play then restarts.
                PreferenceStore.getInstance().putInt("NETWORK_OPEN_CLOSE", 1);
                playCurrent();
            }
        });
        dialog.create();
        dialog.show();
    }

    //查找本地已下载的文件，找到则返回本地地址
    String findLocalPath(SongEntity entity) {
        // Looks in each download directory for a file named md5(playurl) plus the playurl's
        // extension; when several exist, the last directory's file wins. With none found the path
        // stays empty and startPlay keeps the online URL.
        String path = "";
        List<String> paths = DownloadPathUtils.getDownloadPaths(context);
        for (String dir : paths) {
            String extension = StringUtils.getExtension(entity.getPlayurl());
            String vName = StringUtils.md5(entity.getPlayurl());
            String fName = vName + extension;
            File file = new File(dir, fName);
            if (file.exists()) {
                path = file.getPath();
            }
        }
        return path;
    }

    /**
     * Only when a denied permission is marked always denied does this open the system settings
     * dialog, whose result returns to onActivityResult as code 300; otherwise it does nothing.
     */
    private void requestStoragePermission(Activity activity, @NonNull List<String> permissions) {
        if (activity == null) {
            return;
        }
        boolean alwaysDenied = AndPermission.hasAlwaysDeniedPermission(activity, permissions);
        if (alwaysDenied) {
            if (activity == null) {
                return;
            }
            SettingDialog dialog = AndPermission.defaultSettingDialog(activity, 300);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Shows the rationale dialog for the pending request unless the screen is finishing.
     */
    private void onPermissionDenied(Activity activity, Rationale rationale) {
        if (activity == null) {
            return;
        }
        //提示用户授予权限
        RationaleDialog dialog = AndPermission.rationaleDialog(context, rationale);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Request 100 is the storage request made by playCurrent, and its success is the only path to
     * startPlay.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            if (requestCode == 100) {//申请权限成功后
                startPlay();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == 100) {
                ToastUtils.show("你拒绝了我们的权限申请，真是不能愉快的玩耍了！");
            }
            // Every failure goes on to check for always-denied permissions.
            requestStoragePermission(VideoActivity.this, deniedPermissions);
        }
    };

    /**
     * Each play goes through here: storage permission is requested with code 100, and startPlay
     * runs from permissionListener once granted, reading playIndex then rather than at this call.
     * A denied request ends with a toast and no play.
     */
    void playCurrent() {
        AndPermission.with(this).requestCode(100)
                .permission(Permission.STORAGE)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        onPermissionDenied(VideoActivity.this, rationale);
                    }
                })
                .start();
    }

    //播放当前歌曲
    void startPlay() {
        // Any exception stops this start and is reported to the user with a toast.
        try {
            // An empty list does nothing; otherwise the previous video is released before anything
            // else.
            if (songs != null && songs.size() > 0) {
                videoPlayer.release();
                final SongEntity song = songs.get(playIndex);
                titleText.setText(song.getTitle());
                int vip = StringUtils.toInt(song.getVip_type());
                // VIP items (vip_type 1 or 4) need a logged-in user with a non-zero vip flag;
                // anyone else gets the VIP dialog and nothing plays.
                if (vip == 1 || vip == 4) {//是vip资源
                    if (currentUser == null) {//未登录
                        showVipDialog();
                        return;
                    } else {//已经登录
                        if (StringUtils.toInt(currentUser.getVip()) == 0) {//不是VIP会员
                            showVipDialog();
                            return;
                        }
                    }
                }
                videoPlayer.getTitleTextView().setText(song.getTitle());
                videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);

                String playUrl = song.getPlayurl();
                // conid becomes this item, and the side list highlights it shortly after.
                setCurrentConid(song);
                // The main list scrolls to the item except in series mode.
                if (type != 2) {
                    scrollToCurrent();
                }
                refreshSongAdapter();
                refreshVipList();
                //更新收藏图标，重新播放的时候
                updateCollectionIcon(song);
                // An item not downloaded (by md5) on mobile data asks first unless
                // NETWORK_OPEN_CLOSE is already 1; with no network at all it goes straight on to
                // the player.
                if (!UserManager.isDownloaded(song.getMd5())) {//在线数据
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (!NetworkUtils.isWifi()) {
                            int result = PreferenceStore.getInstance().getInt("NETWORK_OPEN_CLOSE", 0);
                            if (result == 0) {
                                showNetworkDialog();
                                return;
                            }
                        }
                    }
                } else {
                    // A downloaded item plays from its local file when findLocalPath finds one,
                    // and from its URL otherwise.
                    String localPath = findLocalPath(song);
                    if (!StringUtils.isEmpty(localPath)) {
                        playUrl = localPath;
                    }
                }

                videoPlayer.setUp(playUrl, true, CacheUtils.getVideoCacheDir(context), "");
                // When the player's cache reaches 100% for a URL not seen before, the item is
                // saved as a download record with status 7, progress 100 and songType 0, unless it
                // is already downloaded; cachedUrls keeps a URL from being saved twice.
                videoPlayer.setVideoCacheListener(new CacheListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int percentsAvailable) {
                        if (percentsAvailable == 100) {
                            if (!cachedUrls.contains(url)) {
                                cachedUrls.add(url);
                                if (!UserManager.isDownloaded(song.getMd5())) {
                                    song.setStatus(7);
                                    song.setProgress(100);
                                    song.setSongType(0);
                                    UserManager.toDownSongEntity(song).save();
                                }
                            }
                        }
                    }
                });
                videoPlayer.startPlayLogic();
                ServerSync.reportPlayCount(song.getConid());
                if (currentUser != null) {
                    // A logged-in play schedules a refresh of the user info 30 seconds later.
                    scheduleVipRefresh();
                }
                //保存播放记录
                song.setPlayHits(song.getPlayHits() + 1);
                song.setCreateDate(TimeUtils.now());
                UserManager.saveHistory(song);
                // sid is the playurl's last path segment without .mp4; for example videos/abc.mp4
                // gives abc.
                String sid = song.getPlayurl().substring(
                        song.getPlayurl().lastIndexOf("/") + 1,
                        song.getPlayurl().length()).replace(".mp4", "");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("sid", sid);
                map.put("conid", song.getConid() + "");
                MobclickAgent.onEvent(context, "play", map);
            }
        } catch (Exception ex) {
            Log.e("VideoActivity", "startPlay failed", ex);
            ToastUtils.show("播放失败，请重新再试...");
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 定时刷新vip
    ///////////////////////////////////////////////////////////////////////////
    List<String> cachedUrls = new ArrayList<>();

    /**
     * Removing first keeps a single pending refresh, and each new play restarts the 30-second
     * wait.
     */
    void scheduleVipRefresh() {
        uiHandler.removeCallbacks(vipRefreshTask);
        uiHandler.postDelayed(vipRefreshTask, 30 * 1000);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 定时停止播放
    ///////////////////////////////////////////////////////////////////////////
    Timer sleepTimer;
    /**
     * One-shot timer and task for the next sleep tick; startSleepTimer replaces both on every
     * tick.
     */
    TimerTask sleepTask;

    /**
     * Cancels and drops both so no later tick arrives; with neither set it does nothing.
     */
    private void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

        if (sleepTask != null) {
            sleepTask.cancel();
            sleepTask = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 空闲定时器
    ///////////////////////////////////////////////////////////////////////////
    private int idleCountdown = 15;
    /**
     * Set by startIdleTimer when sleep mode is left, and cancelled on pause, on destroy and when
     * sleep mode starts.
     */
    Timer idleTimer;
    TimerTask idleTask;

    /**
     * Sends a single message 2 to uiHandler after 60 seconds, carrying idleCountdown; the timer
     * does not repeat.
     */
    private void startIdleTimer() {
        idleTimer = new Timer();
        idleTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = uiHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = idleCountdown;
                uiHandler.sendMessage(msg);
            }
        };
        idleTimer.schedule(idleTask, 60000L);
    }

    private void cancelIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        if (idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 睡眠
    ///////////////////////////////////////////////////////////////////////////
    private TextView sleepPatternText;
    private RelativeLayout sleepPatternLayout;
    private ImageView sleepExitButton;
    /**
     * Milliseconds between sleep ticks: 60000 while counting minutes, 1000 in the last minute.
     */
    private int sleepInterval;
    /**
     * Ticks left, in minutes and then, after the switch, in seconds.
     */
    private int sleepCountdown;
    /**
     * True from enableSleepMode until the exit button is tapped; onPause and onResume leave the
     * player alone meanwhile.
     */
    private boolean sleepModeOn;
    /**
     * Completed videos after which playback pauses, for the song-count settings.
     */
    private int songsBeforeStop;
    private boolean playLimitEnabled;//是否播放指定首数后停止

    /**
     * Completions counted under the song-count limit; reset when sleep mode is left.
     */
    int playedCount = 0; //已经播放的歌曲数

    /**
     * Created on the main thread with the activity, so the timer threads post their ticks here to
     * touch views. Message 1 is a sleep tick whose arg1 is the countdown when the tick fired.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A tick carrying 0 ends the countdown: the timer stops and the video pauses.
                if (msg.arg1 == 0) {
                    cancelSleepTimer();
                    videoPlayer.onVideoPause();
                    sleepPatternText.setText("停止播放，休息一下!");
                } else {
                    // For a 15-minute setting, ticks a minute apart show 14 down to 2 minutes; the
                    // tick that brings the count to 1 switches to 60 at 1000 ms, the seconds then
                    // run to 0, and the next tick pauses play, about 15 minutes in all.
                    sleepCountdown--;
                    //最后一分钟改为按秒倒计时
                    if (sleepCountdown == 1 && sleepInterval == 60000) {
                        sleepCountdown = 60;
                        sleepInterval = 1000;
                    }
                    if (sleepInterval == 60000) {
                        sleepPatternText.setText(sleepCountdown + "分钟停止播放");
                    } else if (sleepInterval == 1000) {
                        sleepPatternText.setText(sleepCountdown + "秒后停止播放");
                    }
                    startSleepTimer();
                }
            }
        }
    };

    //开始睡觉定时器
    private void startSleepTimer() {
        // Schedules one tick after sleepInterval; the tick reads sleepCountdown when it fires, and
        // the handler schedules the next one.
        sleepTimer = new Timer();
        sleepTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = sleepCountdown;
                uiHandler.sendMessage(msg);
            }
        };
        sleepTimer.schedule(sleepTask, sleepInterval);
    }

    private void enableSleepMode() {
        sleepExitButton.setImageResource(R.drawable.sleep_lock);
        setTimeVisible(true);
        // Any earlier countdown is cancelled and zeroed before the setting is read, and the idle
        // timer stays off while sleep mode is on.
        cancelSleepTimer();
        sleepCountdown = 0;
        cancelIdleTimer();
        sleepPatternLayout.setVisibility(View.VISIBLE);
        sleepModeOn = true;
        String pattern = PreferenceStore.getInstance().getStringOrNull("SETTING_SLEEP_TIME");
        // An unset or blank setting counts as 15 minutes. Minute settings start the tick timer;
        // song-count settings only set the limit that videoAutoComplete checks.
        if (pattern == null || pattern.equals("") || pattern.equals("15分")) {//15分钟后停止播放
            sleepCountdown = 15;
            sleepInterval = 60 * 1000;
            startSleepTimer();
        } else if (pattern.equals("30分")) {
            sleepCountdown = 30;
            sleepInterval = 60 * 1000;
            startSleepTimer();
        } else if (pattern.equals("45分")) {
            sleepCountdown = 45;
            sleepInterval = 60 * 1000;
            startSleepTimer();
        } else if (pattern.equals("60分")) {
            sleepCountdown = 60;
            sleepInterval = 60 * 1000;
            startSleepTimer();
        } else if (pattern.equals("3首")) {
            songsBeforeStop = 3;
            playLimitEnabled = true;
        } else if (pattern.equals("5首")) {
            songsBeforeStop = 5;
            playLimitEnabled = true;
        } else if (pattern.equals("10首")) {
            songsBeforeStop = 10;
            playLimitEnabled = true;
        }

        // The status text is set for a minute countdown, or for a song count above 1; a setting
        // not listed above starts nothing.
        if (sleepCountdown > 0) {
            sleepPatternText.setText(sleepCountdown + "分钟后停止播放");
        } else {
            if (songsBeforeStop > 1) {
                sleepPatternText.setText(songsBeforeStop + "首播放完后停止播放");
            }
        }
    }

    /**
     * Shows status bar.
     */
    void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_alpha60));
        }
    }

    /**
     * Hides status bar of the current activity.
     */
    void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 横竖屏切换设置
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 播放器全屏或者竖屏
     *
     * @param isFull true 全屏   false 竖屏
     */
    protected void setFullScreen(boolean isFull) {
        // Full screen hides the status bar, shows the player's mode, lock, favourite and share
        // buttons, and fills the screen; the listeners set here replace those from any earlier
        // call.
        if (isFull) {
            hideStatusBar();
            videoPlayer.getFullscreenButton().setVisibility(View.GONE);
            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            videoPlayer.getSongType().setVisibility(View.VISIBLE);
            videoPlayer.getIv_ktv_song().setVisibility(View.GONE);
            videoPlayer.getSongLock().setVisibility(View.VISIBLE);
            videoPlayer.getSongFav().setVisibility(View.VISIBLE);
            videoPlayer.getSongCollection().setVisibility(View.VISIBLE);
            videoPlayer.getSongShare().setVisibility(View.VISIBLE);
            videoPlayer.setfullScreen(isFull);
            updateVideoLayout(isFull);

            if (videoPlayer.isLock()) {
                videoPlayer.getSongLock().setImageResource(R.drawable.video_player_lock);
            }
            // playlist is still null on the first call from initData, before initRightList, and
            // this check covers that.
            if (playlist != null && playlist.size() > 0 && playIndex < playlist.size()) {
                updateFullCollectionIcon(playlist.get(playIndex));
            }
            videoPlayer.getSongCollection().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same toggle as the portrait favourite button, acting on the full-screen
                    // icon.
                    if (songs != null && songs.size() > 0 && playIndex < songs.size()) {
                        SongEntity entity = songs.get(playIndex);
                        if (entity == null || entity.getConid() <= 0) {
                            return;
                        }
                        toggleFullCollection(entity);
                    }
                }
            });
            videoPlayer.getSongShare().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playlist != null && playlist.size() > 0 && playIndex < playlist.size()) {
                        Log.e("====tag==", "==playSongPos==" + playIndex);
                        SongEntity entity = playlist.get(playIndex);
                        int conid = entity.getConid();
                        // The share is reported to analytics before the VIP check, so a blocked
                        // VIP share is counted too.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("conid", conid + "");
                        MobclickAgent.onEvent(context, "android_share", map);
                        int vip = StringUtils.toInt(entity.getVip_type());
                        if (vip != 0) {
                            ToastUtils.show("本曲目为 VIP 内容，无法分享!");
                            return;
                        }
                        new ShareDialog(context, VideoActivity.this, true, R.mipmap.icon, entity.getTitle(), entity.getPlayurl())
                                .setShareListener(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        ToastUtils.show("分享成功啦");
                                        if (currentUser != null) {
                                            ServerSync.rewardShareTask(currentUser);
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                        ToastUtils.show("分享失败啦");

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                        ToastUtils.show("分享取消了");

                                    }
                                });
                    }
                }
            });
        } else {

            // Portrait shows the status bar, hides the extra controls and the title, and returns
            // the player to 16:9 at the top.
            showStatusBar();
            videoPlayer.getFullscreenButton().setVisibility(View.VISIBLE);
            videoPlayer.getSongFav().setVisibility(View.GONE);
            videoPlayer.getSongType().setVisibility(View.GONE);
            videoPlayer.getSongLock().setVisibility(View.GONE);
            videoPlayer.getSongCollection().setVisibility(View.GONE);
            videoPlayer.getSongShare().setVisibility(View.GONE);
            videoPlayer.getIv_ktv_song().setVisibility(View.GONE);
            videoPlayer.getTitleTextView().setVisibility(View.INVISIBLE);
            videoPlayer.getTopView().setBackgroundColor(getResources().getColor(R.color.transparent));
            videoPlayer.setfullScreen(isFull);

            //播放退出全屏时，重新设置为16:9
            updateVideoLayout(isFull);
            // The portrait favourite icon is refreshed here, since toggles in full screen change
            // only the full-screen icon.
            if (songs != null && songs.size() > 0) {
                updateCollectionIcon(songs.get(playIndex));
            }


        }
    }

    /**
     * Portrait height is 16:9 of the screen width; for example, width 1080 gives 1080 × 9 / 16 =
     * 607.
     */
    public void updateVideoLayout(boolean isFull) {
        // Changes the player's existing layout params, so its parent has to be a RelativeLayout
        // for this cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
        if (isFull) {//全屏
            Log.e("全屏", "setVideoViewLayout: ");
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            Log.e("全屏", "setVideoViewLayout: 22222");
            layoutParams.height = (screenWidth * 9) / 16;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        layoutParams.setMargins(0, 0, 0, 0);
        videoPlayer.setLayoutParams(layoutParams);
    }


    /**
     * Switches ads between layouts: toFullScreen stops the portrait banner and starts the full
     * one, any other message does the reverse, and a null message is ignored. It is delivered on
     * the main thread, so views change directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getMsg() != null) {
            if (messageEvent.getMsg().equals("toFullScreen")) {
                if (bannerAd != null) {
                    bannerAd.stop();
                }
                if (bannerAdFull != null) {
                    bannerAdFull.start();
                }
                videoPlayer.getAdLayout().setVisibility(View.GONE);
                videoPlayer.getAdLayoutFull().setVisibility(View.VISIBLE);
            } else {
                if (bannerAd != null) {
                    bannerAd.start();
                }
                if (bannerAdFull != null) {
                    bannerAdFull.stop();
                }

                videoPlayer.getAdLayout().setVisibility(View.VISIBLE);
                videoPlayer.getAdLayoutFull().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full-screen banner controller, built by initFullAds along with bannerAd, and null when ads
     * don't apply.
     */
    BannerAdController2 bannerAdFull;
    LinearLayout advLayoutFull;//横屏广告
    LinearLayout advLayoutSecondFull;
    TextView textAdFull;
    ImageView advDelFullButton;
    List<View> advViewsFull = new ArrayList<>();
    List<View> advLayoutsFull = new ArrayList<>();

    /**
     * Mirrors initAdViews for the full-screen ad views; its close button takes the same login and
     * remove-ads route.
     */
    private void initFullAds() {
        Log.e("HttpClient", "getVipTimeShowBannerFull: ");
        advLayoutFull = videoPlayer.getAdvLayoutFull();
        advLayoutSecondFull = videoPlayer.getAdvLayout1Full();
        textAdFull = videoPlayer.getTextAdFull();
        advDelFullButton = videoPlayer.getAdvDelFull();
        advDelFullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUser != null) {
                    ARouter.getInstance().build("/me/removeads").navigation(VideoActivity.this, REQUEST_CODE_HOT);
                } else {
                    ToastUtils.show("请先登录...");
                    ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1)
                            .navigation(VideoActivity.this, REQUEST_CODE_LOGIN_FOR_HOT);
                }
            }
        });
        advViewsFull.clear();
        advViewsFull.add(advLayoutFull);
        advLayoutsFull.clear();
        advLayoutsFull.add(advLayoutSecondFull);
        bannerAdFull = new BannerAdController2(this, advViewsFull, advDelFullButton, advLayoutsFull, textAdFull);
    }

    int unusedCounter = 0;

    ///////////////////////////////////////////////////////////////////////////
    //  Runnable
    ///////////////////////////////////////////////////////////////////////////

    private Runnable selectCurrentTask = new Runnable() {
        @Override
        public void run() {
            // Highlights the side-list row whose conid matches conid, or row 0 when none does, and
            // scrolls to it. The result and top steps land on the row itself: current 5 gives
            // result 4 and top 5, and current 0 gives 0.
            int current = 0;
            int size = playlist.size();
            for (int i = 0; i < size; i++) {
                if (playlist.get(i).getConid() == conid) {
                    current = i;
                    break;
                }
            }
            int result = current == 0 ? 0 : current - 1;
            int top = result == current - 1 ? current : result;
            rightAdapter.setSelectedPosition(current);
            rightAdapter.notifyDataSetChanged();
            videoPlayer.getRightListView().setSelection(top);
        }


    };
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setTimeVisible(false);
        }
    };
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // The same steps as selectCurrentTask, so the main list selects playIndex itself;
            // playIndex 3 gives result 2 and top 3.
            int result = playIndex == 0 ? 0 : playIndex - 1;
            int top = result == playIndex - 1 ? playIndex : result;
            videoListView.setSelection(top);
        }
    };
    /**
     * Runs 100 ms after the progress dialog is shown. With no adapter or nothing checked it only
     * closes the dialog. VIP items need a logged-in VIP: a logged-out user gets the VIP dialog and
     * a non-VIP user a toast, both without download; otherwise the checked items go to
     * startDownload.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            if (adapter == null) {
                dismissProgress();
                return;
            }
            List<SongEntity> entities = adapter.checkedSongs;
            if (entities == null || entities.size() <= 0) {
                dismissProgress();
                return;
            }
            // The user is read again in case it changed since the picker opened.
            currentUser = UserManager.getUser();
            List<SongEntity> list = new ArrayList<>();
            boolean countVip = false; //列表中是否有vip内容
            for (SongEntity entity : entities) {
                int vip = StringUtils.toInt(entity.getVip_type());
                if (vip == 1 || vip == 4) {
                    countVip = true;
                    break;
                }
            }
            boolean needUpdate = false;
            if (countVip) {
                if (currentUser == null) {//未登录
                    dismissProgress();
                    showVipDialog();
                } else {//已经登录
                    list.clear();
                    if (StringUtils.toInt(currentUser.getVip()) == 0) {
                        for (SongEntity entity : entities) {
                            int vip = StringUtils.toInt(entity.getVip_type());
                            if (vip != 1 && vip != 4) {
                                list.add(entity);
                            }
                        }
                        ToastUtils.show("您还不是vip会员，不能下载vip内容...");
                        dismissProgress();
                        return;
                    } else {
                        list.addAll(entities);
                        if (list.size() > 0) {
                            needUpdate = true;
                        }
                    }
                }
            } else {
                list.clear();
                list.addAll(entities);
                needUpdate = true;
            }
            if (needUpdate) {
                if (list.size() > 0) {
                    startDownload(list);
                } else {
                    dismissProgress();
                }
            } else {
                dismissProgress();
            }
        }
    };

    /**
     * Items still to download in the current startDownload call; shared with its async callbacks.
     */
    List<SongEntity> pendingDownloads = new ArrayList<>();
    //已经下载列表
    List<SongEntity> alreadyDownloaded = new ArrayList<>();
    /**
     * Items markDownloading set to status 1 in the current call.
     */
    List<SongEntity> newlyDownloaded = new ArrayList<>();
    /**
     * md5 of the last item marked; each update call receives the value current when it is made.
     */
    String lastMd5 = "";

    /**
     * 开始下载
     *
     * @param entities 准备下载的列表，要清除已经下载的列表
     */
    private void startDownload(List<SongEntity> entities) {
        final List<SongEntity> list = entities;
        final int count = list.size();
        // The three lists are shared fields and are cleared at the start of each call.
        pendingDownloads.clear();
        alreadyDownloaded.clear();
        newlyDownloaded.clear();
        pendingDownloads.addAll(list);
        // Reads every download record with songType 0 and compares each record's playurl md5 with
        // the requested items.
        DataSupport.where("songType = ?", "0")
                .findAsync(DownSongEntity.class)
                .listen(new FindMultiCallback() {
                    @Override
                    public <T> void onFinish(List<T> ts) {
                        if (ts != null && ts.size() > 0) {
                            //开始查找下载目录数据
                            List<DownSongEntity> downEntities = (List<DownSongEntity>) ts;
                            for (DownSongEntity entity : downEntities) {
                                String md5 = StringUtils.md5(entity.getPlayurl());
                                // Only the first count entries are scanned, which is the whole
                                // list since nothing has been removed yet; a match moves that item
                                // to alreadyDownloaded.
                                for (int i = 0; i < count; i++) {
                                    SongEntity songEntity = pendingDownloads.get(i);
                                    String songMd5 = StringUtils.md5(songEntity.getPlayurl());
                                    if (md5.equals(songMd5)) {
                                        alreadyDownloaded.add(songEntity);
                                        break;
                                    }
                                }
                            }
                            if (alreadyDownloaded.size() > 0) {
                                pendingDownloads.removeAll(alreadyDownloaded);
                            }
                            // New items are marked, saved as download records, and after a
                            // successful save handed to DownloadManager one by one before it picks
                            // its next task and the dialog closes.
                            if (pendingDownloads.size() > 0) {//下载内容有列表没有下载过
                                Log.e("====111=", "=======没有下载过======");
                                markDownloading(pendingDownloads);
                                //保存状态到数据库，然后开始下载，并更新成功的列表
                                List<DownSongEntity> entities = new ArrayList<>();
                                for (SongEntity entity : pendingDownloads) {
                                    DownSongEntity downSongEntity = UserManager.toDownSongEntity(entity);
                                    Log.e("=========", "====md50111==" + downSongEntity.getMd5());
                                    entities.add(downSongEntity);
                                }
                                DataSupport.saveAllAsync(entities).listen(new SaveCallback() {
                                    @Override
                                    public void onFinish(boolean success) {
                                        if (success) {
                                            for (SongEntity entity : pendingDownloads) {
                                                saveDownloadRecord(entity);
                                            }
                                            DownloadManager.getInstance().selectNextTask();
                                            dismissProgress();
                                        }
                                    }
                                });
                            } else {//内容已经下载过
                                // Every item already has a record: markDownloading picks those not
                                // finished and not already queued, and only those are handed to
                                // DownloadManager.
                                Log.e("====222=", "=======已经下载过======");
                                markDownloading(list);
                                for (SongEntity entity : newlyDownloaded) {
                                    saveDownloadRecord(entity);
                                }
                                DownloadManager.getInstance().selectNextTask();
                                dismissProgress();
                            }
                        } else {
                            //没有下载目录数据
                            Log.e("====000=", "=======没有下载过======");
                            // No records at all, so every requested item is new and follows the
                            // same save path as above.
                            if (pendingDownloads.size() > 0) {
                                markDownloading(pendingDownloads);
                                //保存状态到数据库，然后开始下载，并更新成功的列表
                                List<DownSongEntity> entities = new ArrayList<>();
                                for (SongEntity entity : pendingDownloads) {
                                    DownSongEntity downSongEntity = UserManager.toDownSongEntity(entity);
                                    Log.e("=========", "====md50000==" + downSongEntity.getMd5());
                                    entities.add(downSongEntity);
                                }
                                DataSupport.saveAllAsync(entities).listen(new SaveCallback() {
                                    @Override
                                    public void onFinish(boolean success) {
                                        if (success) {
                                            for (SongEntity entity : pendingDownloads) {
                                                Log.e("=========", "====md5==" + entity.getMd5());
                                                saveDownloadRecord(entity);
                                            }
                                            DownloadManager.getInstance().selectNextTask();
                                            dismissProgress();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });


    }

    /**
     * 更新下载状态
     *
     * @param entities
     */
    private void markDownloading(List<SongEntity> entities) {
        // Sets status 1 and a download time on each item below 100% progress and not at status 7
        // or 1, updates the matching DownSongEntity and SongEntity rows by md5 in the background,
        // and adds it to newlyDownloaded. An item at 40% with status 0 is marked; one at status 7
        // is skipped. DownloadManager is asked for its next task first.
        if (entities == null || entities.size() <= 0) {
            return;
        }
        DownloadManager.getInstance().selectNextTask();
        int count = entities.size();
        ContentValues values = new ContentValues();
        values.put("status", 1);
        for (int i = 0; i < count; i++) {
            SongEntity entity = entities.get(i);
            if (entity.getProgress() < 100
                    && entity.getStatus() != 7
                    && entity.getStatus() != 1) {
                lastMd5 = StringUtils.md5(entity.getPlayurl());
                entity.setStatus(1);
                entity.setDown_time(TimeUtils.now());
                DataSupport.updateAllAsync(DownSongEntity.class, values, "md5 = ?", lastMd5)
                        .listen(new UpdateOrDeleteCallback() {
                            @Override
                            public void onFinish(int rowsAffected) {
                            }
                        });
                DataSupport.updateAllAsync(SongEntity.class, values, "md5=?", lastMd5)
                        .listen(new UpdateOrDeleteCallback() {
                            @Override
                            public void onFinish(int rowsAffected) {

                            }
                        });
                newlyDownloaded.add(entity);
            }
        }

    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    ProgressDialog progressDialog = null;

    /**
     * A new dialog each time; the user can't cancel it, and it closes only through
     * dismissProgress.
     */
    private void showDownloadProgress() {
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("下载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.show();

    }

    /**
     * Queues the item with DownloadManager.
     */
    private void saveDownloadRecord(SongEntity entity) {
        DownloadManager.getInstance().addTask(entity);
    }

    /**
     * Fetches fresh user info from the server; scheduleVipRefresh posts it.
     */
    Runnable vipRefreshTask = new Runnable() {
        @Override
        public void run() {
            ServerSync.refreshUserInfo();
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 收藏
    ///////////////////////////////////////////////////////////////////////////

    void updateCollectionIcon(SongEntity entity) {
        // Sets both the portrait and the full-screen favourite icons from the stored favourite
        // state.
        if (UserManager.isFavorite(entity)) {
            collectionButton.setImageResource(R.drawable.video_icon_collection_portrait_select);
            videoPlayer.getSongCollection().setImageResource(R.drawable.fav_true);
        } else {
            collectionButton.setImageResource(R.drawable.video_icon_collection_portrait);
            videoPlayer.getSongCollection().setImageResource(R.drawable.fav_false);
        }
    }

    /**
     * Flips the favourite state; only the portrait icon changes here, and the full-screen icon is
     * set again when full screen is entered.
     */
    void toggleCollection(SongEntity entity) {
        if (UserManager.isFavorite(entity)) {
            collectionButton.setImageResource(R.drawable.video_icon_collection_portrait);
            UserManager.removeFavorite(entity);
            ToastUtils.show("取消收藏");
        } else {
            collectionButton.setImageResource(R.drawable.video_icon_collection_portrait_select);
            UserManager.addFavorite(entity);
            ToastUtils.show("收藏成功");
        }

    }

    /**
     * Sets the full-screen icon only.
     */
    void updateFullCollectionIcon(SongEntity entity) {
        if (UserManager.isFavorite(entity)) {
            videoPlayer.getSongCollection().setImageResource(R.drawable.fav_true);
        } else {
            videoPlayer.getSongCollection().setImageResource(R.drawable.fav_false);
        }
    }

    /**
     * Only the full-screen icon changes here; setFullScreen(false) refreshes the portrait one.
     */
    void toggleFullCollection(SongEntity entity) {
        if (UserManager.isFavorite(entity)) {
            videoPlayer.getSongCollection().setImageResource(R.drawable.fav_false);
            UserManager.removeFavorite(entity);
            ToastUtils.show("取消收藏");
        } else {
            videoPlayer.getSongCollection().setImageResource(R.drawable.fav_true);
            UserManager.addFavorite(entity);
            ToastUtils.show("收藏成功");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 加载回调
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setPresenter(SongContract.SongPresenter presenter) {
        // Lets a presenter hand itself to the view; initData also assigns presenter directly.
        this.presenter = presenter;
    }

    /**
     * Types 1, 3 and 6 replace songs and seek conid. Type 2 also rebuilds the episode grid. Other
     * types update only playlist before playCurrent. Empty or null results do nothing.
     */
    @Override
    public void onSongsLoaded(List<SongEntity> list) {
        // A null or empty result leaves everything as it was and does not call playCurrent.
        if (list != null && list.size() > 0) {
            updatePlaylist(list);
            if (type != 1 && type != 6 && type != 3) {
                if (type == 2) {
                    songs.clear();
                    songs.addAll(list);
                    // Episode tiles start with preview tiles for the loaded items. When
                    // seriesCount is larger, buildItems(size, seriesCount) adds more, for example
                    // buildItems(30, 40). When it is smaller and size is within the provider's
                    // count, the tiles from index seriesCount up to size are removed; 25 loaded
                    // with seriesCount 20 removes tiles 20 to 24.
                    vipItems.clear();
                    vipItems.addAll(VipIconProvider.getInstance().buildPreviewItems(list.size(), list));
                    int size = list.size();
                    if (seriesCount > size) {
                        vipItems.addAll(VipIconProvider.getInstance().buildItems(size, seriesCount));
                    } else if (size <= VipIconProvider.getInstance().count) {
                        List<VipIconItem> removed = new ArrayList<>();
                        for (int i = seriesCount; i < size; i++) {
                            removed.add(vipItems.get(i));
                        }
                        vipItems.removeAll(removed);
                    }
                    if (vipAdapter != null) {
                        vipAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                songs.clear();
                songs.addAll(list);
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
                // conid 0 skips the seek and keeps the current playIndex.
                if (conid > 0) {
                    for (int i = 0, size = songs.size(); i < size; i++) {
                        if (songs.get(i).getConid() == conid) {
                            playIndex = i;
                            break;
                        }
                    }
                }
            }
            // Every non-empty result starts playback, whatever the type.
            playCurrent();
        }
    }

    @Override
    public void onLoadFailed() {
        // Marks the failure so a tap on the message retries, and hides the series header and list
        // when they exist.
        isLoadFailed = true;
        loadProgress.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText("加载失败，点击刷新...");
        if (seriesHeader != null) {
            seriesHeader.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadSuccess() {
        // Hides the loading views; the message text goes back to the loading wording for its next
        // use, and the series header and list become visible.
        loadProgress.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        messageText.setText("加载中...");
        if (seriesHeader != null) {
            seriesHeader.setVisibility(View.VISIBLE);
            videoListView.setVisibility(View.VISIBLE);
        }
    }

    public class DownloadPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.relative_download) {
                // The download starts 100 ms after the progress dialog is shown, while the panel
                // slides out.
                showDownloadProgress();
                uiHandler.postDelayed(downloadTask, 100);
                hideDownloadPanel();
            } else if (v.getId() == R.id.image_navigation_bar_left) {
                hideDownloadPanel();
            } else if (v.getId() == R.id.image_select_all) {
                // Select-all toggles: on checks every row with a playurl, off clears all checks;
                // with 4 such rows the count shows (4).
                allSelected = !allSelected;
                if (allSelected) {
                    selectAllButton.setImageResource(R.drawable.song_select_true);
                } else {
                    selectAllButton.setImageResource(R.drawable.circle_select_all);
                }
                adapter.checkedMap.clear();
                adapter.checkedSongs.clear();
                if (downloadSongs != null && downloadSongs.size() > 0) {
                    for (SongEntity entity : downloadSongs) {
                        if (!TextUtils.isEmpty(entity.getPlayurl()) && allSelected) {
                            adapter.checkedMap.put(entity.getPlayurl(), true);
                            adapter.checkedSongs.add(entity);
                        }
                    }
                    if (adapter.checkedSongs.size() > 0) {
                        downloadCountText.setText("(" + adapter.checkedSongs.size() + ")");
                    } else {
                        downloadCountText.setText("");
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (v.getId() == R.id.relative_no_user_background) {
                hideDownloadPanel();
            }
        }
    }

    private Button goButton;

    /**
     * Tab pages for a list kind (0 for type 0, 1 for type 4, 2 for type 5): Hot, Recent and Me,
     * each loading its own list. The pages post their lists and row taps to handleResult.
     */
    private void loadSongsByType(int type) {
        // Every page gets the same kind in its arguments.
        tabLayout3Container.setVisibility(View.VISIBLE);
        fragments.clear();
        fragments.add(new HotFragment());
        fragments.add(new RecentFragment());
        fragments.add(new VideoMeFragment());
        for (Fragment fragment : fragments) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            fragment.setArguments(bundle);
        }
        // Keeping all pages alive lets each page load and post its list, so handleResult can store
        // every list by name.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_NAMES[position];
            }
        });
        // vipTabIndex follows the shown page so playTab reads its list.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                vipTabIndex = position;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    /** The names the tab pages give their lists, in tab order. */
    private static final String[] TAB_NAMES = {"Hot", "Recent", "Me"};
    /**
     * Latest list posted by each page, keyed by tab name.
     */
    private HashMap<String, List<SongEntity>> tabSongs = new HashMap<>();

    /**
     * A page's list (VideoEntity) is kept by name; the first list of the shown tab starts play. A
     * row tap (Integer) plays that row of the shown tab's list.
     */
    @Override
    public Object handleResult(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        if (args[0] instanceof VideoEntity) {
            VideoEntity entity = (VideoEntity) args[0];
            tabSongs.put(entity.getName(), entity.getData());
            // Auto-play happens only while songs is empty, so lists arriving later don't interrupt
            // playback, and only for the shown tab's list.
            if (songs.isEmpty() && TAB_NAMES[vipTabIndex].equals(entity.getName())) {
                playTab(0);
            }
        } else if (args[0] instanceof Integer) {
            playTab((Integer) args[0]);
        }
        return null;
    }

    private void playTab(int position) {
        List<SongEntity> list = tabSongs.get(TAB_NAMES[vipTabIndex]);
        // A tab with no list yet, or a row past the end of its list, is ignored.
        if (list == null || position >= list.size()) {
            return;
        }
        songs.clear();
        songs.addAll(list);
        updatePlaylist(list);
        playIndex = position;
        playCurrent();
    }

    /** A new list plays from its start, with a clean error streak. */
    private void resetPlayState() {
        playIndex = 0;
        errorCount = 0;
    }

    /** The time bar above the player. */
    private void setTimeVisible(boolean show) {
        aheadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
