/*
 * Plays a list of videos handed over in the launching intent inside one full-screen player,
 * keeping the position in currentIndex and showing the list beside the player. Every start, list
 * tap, completion, error retry and Wi-Fi confirmation goes through playVideo; titleUpdatePending
 * decides whether it replays the current item or advances first. resolvePlayUrl chooses between a
 * local file and the remote URL and records local files in AppDataStore. A fully cached item
 * triggers a pre-download of the next one. Play modes, a favorite toggle and banner ads run on
 * timers around playback; onCreate must call initViews, initData and initListeners in that order.
 */
package com.drabedex.android.songs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.cloud.videocache.CacheListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drabedex.android.songs.common.HomeKeyWatcher;
import com.drabedex.android.songs.common.CommonUtils;
import com.drabedex.android.songs.domain.FileModelEvent;
import com.drabedex.android.songs.domain.PlayListEntity;
import com.drabedex.android.songs.down.DownloadService;
import com.drabedex.android.songs.download.DownloadManager;
import com.drabedex.android.songs.proguard.AdListener;
import com.drabedex.android.songs.proguard.AdLoader;
import com.drabedex.android.songs.proguard.AdFactory;
import com.drabedex.android.songs.proguard.AdViewCallback;
import com.drabedex.android.songs.proguard.FileListAdapter;
import com.drabedex.android.songs.proguard.AppDataStore;
import com.drabedex.qbvideoplayer.listener.VideoCallBack;
import com.drabedex.qbvideoplayer.utils.OrientationUtils;
import com.drabedex.module.common.banner.BannerAdController;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.CacheUtils;
import com.drabedex.module.common.support.DensityUtils;
import com.drabedex.module.common.support.NetworkUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.main.updateApp.FileModel;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.share.ShareDialog;
import com.drabedex.qbvideoplayer.video.QbVideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
  * 播放视频
 */
public class VideoViewPlayer extends BaseActivity {
    /**
     * Assigned in onCreate before any init method runs, so Toasts and store calls made during
     * initData already have a context.
     */
    Context context;
    QbVideoPlayer videoPlayer;
    OrientationUtils orientationUtils;
    ListView playListView;
    FileListAdapter adapter;
    /**
     * Position in fileModels of the playing item, read from the intent extra "pos" (default 0).
     * Ordinary advancing wraps it from the last index back to 0.
     */
    int currentIndex;
    PlayListEntity playList;
    /**
     * Holds a copy of the playlist's file list. The adapter is built on this same list instance,
     * so both index the same items.
     */
    List<FileModel> fileModels;
    /**
     * Cache directory passed to videoPlayer.setUp for every item.
     */
    File videoCacheDir;
    /**
     * URL of the item last prepared, set in initData and on each playVideo call.
     */
    String currentUrl;
    /**
     * Kept in a field so the asynchronous Glide callback in videoShare still reads the item that
     * was current when share was tapped.
     */
    FileModel shareModel;
    /**
     * 广告
     */
    LinearLayout advLayout;
    LinearLayout advLayout1;
    ImageView advDelView;
    /**
     * Created only by initAdvController when the "isShow" preference is 0, otherwise null, which
     * is why the lifecycle methods check it.
     */
    BannerAdController advController;
    // 为true时下次播放不前移索引，只更新标题
    boolean titleUpdatePending = true;
    // 收藏状态
    boolean isFavorite = false;
    View popView;
    PopupWindow popupWindow;
    RelativeLayout modeCircleLayout;
    RelativeLayout modeSingleLayout;
    RelativeLayout mode3Layout;
    RelativeLayout mode5Layout;
    RelativeLayout mode10Layout;
    private HomeKeyWatcher homeKeyWatcher;
    // 当前播放模式下已播放的数量
    int sameModePlayCount = 0;
    /**
     * Consecutive playback errors for the current item. Reset on videoPlaying, and reset again
     * after the tenth error gives up on the local copy.
     */
    int errorCount = 0;
    /**
     * Limits the mobile-data Toast in playVideo to once per activity instance.
     */
    private boolean notWifiTipShown = false;
    /**
     * Time of the previous playVideo report attempt, in milliseconds. It starts at 0, so the first
     * play is always reported.
     */
    private long lastPlayTime;
    private long currentPlayTime;
    /**
     * 播放视频
     *
     * @param indexPlus 为0时把列表滚动到当前项附近
     */
    private void playVideo(int indexPlus) {
        // When pending, the current item is replayed without moving the index; this is the path
        // for the first play, list taps, error retries and the Wi-Fi dialog. Otherwise
        // moveToNextIndex advances, except in single-loop mode.
        if (titleUpdatePending) {
            // 不前移索引，只更新标题
            titleUpdatePending = false;
            FileModel m = currentModel();
            if (m == null) return;
            videoPlayer.getTitleTextView().setText(m.getName());
        } else {
            moveToNextIndex();
        }

        // Every pass through here counts, including retries and list taps. With mode 2 chosen
        // while an item plays, the count is 0: the next completion makes it 1, the one after makes
        // it 2, and the third makes it 3 and closes the screen, so three items play in total. Mode
        // 0 drops into the last else and resets the count to 0 each time.
        if (playMode != 1) {

            sameModePlayCount++;
            if (playMode == 2) {
                if (sameModePlayCount == 3) {
                    Toast.makeText(context, "3部播放停止", Toast.LENGTH_LONG).show();
                    onBackPressed();
                    return;
                }
            } else if (playMode == 3) {
                if (sameModePlayCount == 5) {
                    Toast.makeText(context, "5部播放停止", Toast.LENGTH_LONG).show();
                    onBackPressed();
                    return;
                }
            } else if (playMode == 4) {
                if (sameModePlayCount == 10) {
                    Toast.makeText(context, "10部播放停止", Toast.LENGTH_LONG).show();
                    onBackPressed();
                    return;
                }
            } else {
                sameModePlayCount = 0;
            }
        }
        // Highlights the row. With indexPlus 0 the list scrolls so the row above the current one
        // sits at the top; a list tap passes 1 and leaves the scroll position unchanged.
        if (fileModels.size() > 0) {
            adapter.setPlayingIndex(currentIndex);
            adapter.notifyDataSetChanged();
            if (indexPlus == 0) {
                if (currentIndex == 0) {
                    playListView.setSelection(currentIndex);
                } else {
                    playListView.setSelection(currentIndex - 1);
                }
            }
        }
        // Runs after the index is settled, so the heart icon matches the item about to play.
        refreshFavState();

        FileModel m = currentModel();
        if (m != null) {
            currentUrl = m.getUrl();
            // This call can also mark the item as streaming or insert a local record and post an
            // event, depending on the branch it takes.
            String playUrl = resolvePlayUrl(m);
            // This is a plain substring test on "http:" or "https:". A match means the item streams
            // from the network, so any stored record and pending download for it are dropped before
            // playing the original URL.
            if (playUrl.contains("http:") || playUrl.contains("https:")) {
                AppDataStore.deleteByUrl(context, m.getUrl());
                DownloadService.sendCancelIntent(context, m.getUrl());
                playUrl = m.getUrl();
            } else if (!AppDataStore.contains(context, m.getUrl())) {
                m.setStates(0);
                m.setUpdateTime("" + new Date().getTime());
                m.setProgress(100);
                AppDataStore.insert(context, m);
                m.setStatus(6);
                FileModelEvent fe = new FileModelEvent();
                fe.setFileModel(m);
                fe.setTag("2");
                fe.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
                EventBus.getDefault().post(fe);
            }
            // Releases the previous session before setUp, so two sources are never prepared at
            // once.
            videoPlayer.release();
            videoPlayer.setUp(playUrl, true, videoCacheDir, "");
            // A remote item starts only when shouldBlockPlay returns false. That method returns
            // false when there is no network (it only shows a Toast), and true when mobile data is
            // not yet allowed.
            if (playUrl.contains("http:") || playUrl.contains("https:")) {
                if (!shouldBlockPlay(playUrl)) {
                    videoPlayer.startPlayLogic();
                    // A nonzero NETWORK_OPEN_CLOSE means the user has accepted mobile data, so
                    // playback proceeds with a one-time reminder.
                    if (PreferenceStore.getInstance().getInt("NETWORK_OPEN_CLOSE", 0) != 0 && !NetworkUtils.isWifi() && !notWifiTipShown) {
                        Toast.makeText(context, "你当前使用的是手机流量", Toast.LENGTH_SHORT).show();
                        notWifiTipShown = true;
                    }
                }
            } else {
                videoPlayer.startPlayLogic();
            }
            // History is written for every item that reaches this point, including one whose start
            // was blocked above.
            CommonUtils.addPlayHistory(context, m);
            // 统计
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "book");
            map.put("play", "3");
            MobclickAgent.onEvent(context, "purchase", map);
            // The id sent is the last path segment with ".mp4" removed, so ".../abc123.mp4" yields
            // "abc123". Any exception is swallowed so analytics cannot stop playback.
            try {
                String sid = m.getUrl().substring(m.getUrl().lastIndexOf("/") + 1, m.getUrl().length()).replace(".mp4", "");
                HashMap<String, String> mapVideoId = new HashMap<>();
                mapVideoId.put("sid", sid);
                mapVideoId.put("conid", "" + m.getConid());
                MobclickAgent.onEvent(context, "play", mapVideoId);
            } catch (Exception e) {
            }
            // 记录点击（防抖：3秒内不重复记录）
            currentPlayTime = System.currentTimeMillis();
            if (currentPlayTime - lastPlayTime > 3000) {
                ServerSync.reportPlayCount(m.getConid());
            }
            lastPlayTime = currentPlayTime;
        }
    }

    private void downloadAt(int idx, String url, FileModel m) {
        /* 预先下载指定项 */
        try {
            // Setting the row's progress to -1 before the intent is sent gives the list a pending
            // state to draw. Any exception, such as an idx outside the adapter list, is swallowed
            // and no intent is sent.
            adapter.list.get(idx).setProgress(-1);
            adapter.notifyDataSetChanged();
            DownloadService.sendDownloadIntent(context, idx, url, m);
        } catch (Exception e) {
        }
    }

    private void initPlayModeViews() {
        // The popup and its five rows belong to the player view, so this must run after
        // videoPlayer is set. Each row gets its own listener, which tells the rows apart by view
        // equality.
        popView = videoPlayer.getPopView();
        /* 播放模式popupWindow */
        popupWindow = videoPlayer.getPopupWindow();
        modeCircleLayout = popView.findViewById(R.id.rel1);
        modeSingleLayout = popView.findViewById(R.id.rel2);
        mode3Layout = popView.findViewById(R.id.rel3);
        mode5Layout = popView.findViewById(R.id.rel4);
        mode10Layout = popView.findViewById(R.id.rel5);
        modeCircleLayout.setOnClickListener(new PlayModeListener());
        modeSingleLayout.setOnClickListener(new PlayModeListener());
        mode3Layout.setOnClickListener(new PlayModeListener());
        mode5Layout.setOnClickListener(new PlayModeListener());
        mode10Layout.setOnClickListener(new PlayModeListener());
    }
    private void createCacheDir() {
        // An empty root falls back to the default root. When checkRoot passes, "/qinbao" is
        // stripped from the resolved root so that appending "qinbao/mp4" below does not repeat
        // that segment. The directory made here is not stored; playback caching uses
        // CacheUtils.getVideoCacheDir.
        String root = CommonUtils.getStorageRoot(this);
        if (root.length() == 0) {
            root = CommonUtils.getDefaultRoot();
        } else if (CommonUtils.checkRoot(root)) {
            root = CommonUtils.resolveRoot(root, this).replace("/qinbao", "");
        }
        File dir = new File(root, "qinbao/mp4");
        if (!dir.exists()) dir.mkdirs();
    }

    private void initHomeKeyListener() {
        // Only a home press acts, by pausing the video; the other events are just logged. The
        // watcher is started in onResume and stopped in onPause.
        homeKeyWatcher.setListener(new HomeKeyWatcher.Listener() {
            @Override
            public void onHomePressed() {
                Log.w("=====lock", "onHomePressed ========================================");
                videoPlayer.onVideoPause();
            }

            @Override
            public void onHomeLongPressed() {
                Log.w("=====lock", "onHomeLongPressed ========================================");
            }

            @Override
            public void onScreenPressed() {
                Log.w("=====screen", "onScreenPressed ========================================");
            }

            @Override
            public void offScreenPressed() {
                Log.w("=====screen", "offScreenPressed ========================================");
            }
        });
    }

    String resolvePlayUrl(FileModel m) {
        // An item marked as streaming has its mark cleared, and it is re-marked only if no local
        // file exists, so it stays streaming only while there is no local copy. An unmarked item
        // with a local non-"http:" path gets a record if missing. Any other case uses the remote
        // URL and marks the item as streaming. "ischecknum" is reset to 0 on every path except the
        // one that finds an existing record.
        String playUrl = CommonUtils.getLocalPath(m, context);
        if (CommonUtils.isStreaming(context, m)) {
            CommonUtils.clearStreaming(m, context);
            if (playUrl.length() == 0) {
                playUrl = m.getUrl();
                PreferenceStore.getInstance().putInt("ischecknum", 0);
                CommonUtils.markStreaming(m, context);
            }
        } else if (playUrl.length() != 0 && !playUrl.contains("http:")) {
            if (!AppDataStore.contains(context, m.getUrl())) {
                m.setStates(0);
                m.setUpdateTime("" + new Date().getTime());
                m.setProgress(100);
                AppDataStore.insert(context, m);
                PreferenceStore.getInstance().putInt("ischecknum", 0);
                m.setStatus(6);
                FileModelEvent fe = new FileModelEvent();
                fe.setFileModel(m);
                fe.setTag("2");
                fe.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
                EventBus.getDefault().post(fe);
            }
        } else {
            playUrl = m.getUrl();
            PreferenceStore.getInstance().putInt("ischecknum", 0);
            CommonUtils.markStreaming(m, context);
        }
        return playUrl;
    }

    @Override
    protected void initViews() {
        // initData reads videoPlayer right away, which is why onCreate calls this first.
        videoPlayer = findViewById(R.id.video_player);
    }

    public void showPopup(View v, int x, int y, int gravity) {
        Log.d("VideoViewPlayer", "=======");
        // focusable and outside-touchable are set after the popup is shown, and update() then
        // applies them to the window already on screen.
        popupWindow.showAsDropDown(v, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        if (popupWindow.isShowing()) {
        }
    }

    boolean shouldBlockPlay(String playUrl) {
        // Returns true only when a network exists, NETWORK_OPEN_CLOSE is 0 and the connection is
        // not Wi-Fi; in that case it also releases the player and asks through showNotWifiDialog.
        // With no network it only shows a Toast for http URLs and returns false.
        boolean ret = false;
        if (!NetworkUtils.isNetworkAvailable()) {
            if (playUrl.contains("http:") || playUrl.contains("https:")) {
                Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
            }
        }
        else if (PreferenceStore.getInstance().getInt("NETWORK_OPEN_CLOSE", 0) == 0) {
            if (!NetworkUtils.isWifi()) {
                ret = true;
                videoPlayer.release();
                showNotWifiDialog();
            }
        }
        return ret;
    }

    @Override
    protected void initData() {
        // The home-key watcher is created before the playlist check, so onResume and onPause can
        // use it even when the activity finishes here.
        createCacheDir();
        homeKeyWatcher = new HomeKeyWatcher(this);
        initHomeKeyListener();
        // "pos" must be a valid index into the playlist, because fileModels.get(currentIndex)
        // below throws otherwise.
        currentIndex = getIntent().getIntExtra("pos", 0);
        playList = (PlayListEntity) getIntent().getSerializableExtra("playlist");
        fileModels = new ArrayList<>();
        // Without a playlist the activity finishes and none of the player setup, callbacks or
        // timers below is installed.
        if (playList == null) {
            Toast.makeText(context, "播放列表错误!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            fileModels.clear();
            fileModels.addAll(playList.getFilelist());
            videoCacheDir = CacheUtils.getVideoCacheDir(this);
            currentUrl = fileModels.get(currentIndex).getUrl();
            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            videoPlayer.getBackButton().setVisibility(View.VISIBLE);
            // Automatic rotation is disabled, so orientation changes only through the fullscreen
            // button's resolveByClick.
            orientationUtils = new OrientationUtils(this, videoPlayer);
            orientationUtils.setEnable(false);
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 切换横竖屏
                    orientationUtils.resolveByClick();
                }
            });
            videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            playListView = videoPlayer.getRightListView();
            // The adapter is created only for a non-empty list with a list view present; playVideo
            // touches the adapter only when fileModels is non-empty.
            if (fileModels.size() > 0 && playListView != null) {
                adapter = new FileListAdapter(context, fileModels);
                playListView.setAdapter(adapter);
            }
            initPlayModeViews();

            videoPlayer.setVideoCallBack(new VideoCallBack() {
                @Override
                public void videoPrepareing() {

                }
                @Override
                public void videoPlaying() {
                    // A successful start clears the error streak, so only consecutive errors count
                    // toward the limit of 10.
                    errorCount = 0;
                }
                @Override
                public void videoPause() {

                }
                @Override
                public void videoNormal() {

                }
                @Override
                public void videoError() {
                    Log.w("======videoError==", "====" + errorCount);
                    FileModel m = currentModel();

                    if (m != null) {
                        String playUrl = m.getUrl();
                        if (!NetworkUtils.isNetworkAvailable()) {
                            if (playUrl.contains("http:") || playUrl.contains("https:")) {
                                Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
                                videoPlayer.release();
                                return;
                            }
                        } else {
                            if (PreferenceStore.getInstance().getInt("NETWORK_OPEN_CLOSE", 0) == 0) {
                                if (!NetworkUtils.isWifi()) {
                                    videoPlayer.release();
                                    showNotWifiDialog();
                                    return;
                                }
                            }
                        }
                        errorCount++;
                        if (errorCount == 10) {
                            errorCount = 0;
                            Toast.makeText(context, "视频文件不完整，请重新下载该文件", Toast.LENGTH_LONG).show();
                            titleUpdatePending = false;
                            DownloadService.sendCancelIntent(context, m.getUrl());
                            PreferenceStore.getInstance().putInt("ischecknum", 0);
                            AppDataStore.deleteByUrl(context, m.getUrl());
                            AppDataStore.deleteTask(context, DownloadManager.getInstance().findTag(m.getUrl()));
                            CommonUtils.markStreaming(m, context);
                            CommonUtils.clearStreaming(m, context);
                        } else {
                            titleUpdatePending = true;
                        }
                        playVideo(0);
                    }
                }
                @Override
                public void videoShare() {
                    // Nothing happens on an empty list. The share dialog is built only once Glide
                    // has decoded a non-null bitmap of the item's image.
                    shareModel = currentModel();

                    if (shareModel != null) {
                        String sid = shareModel.getUrl().substring(shareModel.getUrl().lastIndexOf("/") + 1, shareModel.getUrl().length()).replace(".mp4", "");
                        Glide.with(context).asBitmap().load(shareModel.getImg()).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    Log.e("====llj===", "======arg0.getWidth()+arg0.getHeight()" + bitmap.getWidth() + "===" + bitmap.getHeight());
                                    new ShareDialog(context, VideoViewPlayer.this, true, R.mipmap.icon, shareModel.getName(), bitmap, "https://songs.example/app/share/video/" + sid);
                                }
                            }
                        });
                    }
                }
                /**
                 * 视频播放自动播放完成
                 */
                @Override
                public void videoAutoComplete() {
                    /** 需要播放下一个  */
                    playVideo(0);
                }
                @Override
                public void videoBufferingStart() {

                }
            });
            // Acts only at 100%. It stores or updates the current item's record, clears its
            // streaming mark and pre-downloads the next item. The current model is used rather
            // than the url argument.
            videoPlayer.setVideoCacheListener(new CacheListener() {
                @Override
                public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                    if (percentsAvailable == 100) {
                        FileModel m = currentModel();

                        if (m != null) {
                            if (!AppDataStore.contains(context, m.getUrl())) {
                                m.setStates(0);
                                m.setProgress(100);
                                m.setUpdateTime("" + new Date().getTime());
                                AppDataStore.insert(context, m);
                                m.setStatus(6);
                                FileModelEvent fe = new FileModelEvent();
                                fe.setFileModel(m);
                                fe.setTag("2");
                                fe.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
                                EventBus.getDefault().post(fe);
                            } else {
                                AppDataStore.updateProgress(context, m.getUrl(), percentsAvailable);
                            }
                            CommonUtils.clearStreaming(m, context);
                            playNextVideo();
                        }
                    }
                }
            });
            // The first play is delayed by 200 ms. titleUpdatePending starts true, so this plays
            // the "pos" item without advancing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo(0);
                }
            }, 200);
            // The new-user banner check runs once after 3 s. The inline ad refresh also starts
            // after 3 s and then reschedules itself from loadAd.
            if (shouldShowNewUserAd()) {
                handler.postDelayed(showAdsRunnable, 3000);
            }
              handler.postDelayed(adRefreshRunnable, 3000);
        }
    }

    @Override
    protected void initListeners() {
        // Setting pending and the index together makes playVideo play exactly the tapped row;
        // passing 1 keeps the list from scrolling.
        if (playListView != null) playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                titleUpdatePending = true;
                currentIndex = position;
                playVideo(1);
            }
        });

        videoPlayer.getSongFav().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon flip at once. removeFavorite and addFavorite both act on the
                // current model; adding is skipped on an empty list.
                if (isFavorite) {
                    Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
                    videoPlayer.setSongFav(0);
                    removeFavorite();
                    isFavorite = false;
                } else {
                    isFavorite = true;
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    videoPlayer.setSongFav(1);
                    FileModel m = currentModel();

                    if (m != null) UserManager.addFavorite(CommonUtils.toSong(m));
                }
            }
        });
        videoPlayer.getSongType().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View popUp = videoPlayer.getTopView();
                // The offset is in pixels from the anchor's left edge, so a 1080-pixel-wide top
                // view puts the popup at x = 954.
                int x = popUp.getWidth() - 126; // x轴偏移量
                int y = 0; //y轴偏移量，大于0是向下，小于0是向上
                //设置popup的显示位置
                showPopup(popUp, x, y, 0);
            }
        });
        videoPlayer.getAdvDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user the login screen opens. Otherwise the ad views are hidden before
                // the remove-ads screen opens.
                if (UserManager.getUser() == null) {
                    Toast.makeText(context, "请先登录或注册", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);
                } else {
                    hideAdvViews();
                    Intent adIntent = new Intent(context, RemoveAdvActivity.class);
                    context.startActivity(adIntent);
                }
            }
        });
    }

    //-------- 播放模式
    int playMode = 0; //0=循环播放 1=单曲循环 2=3部 3=5部 4=10部

    /*-------baidu-------*/
    AdViewCallback adViewCallback = null;
    /**
     * Both ad runnables are posted on this handler, and onDestroy removes both so no ad work runs
     * after the activity is gone.
     */
    Handler handler = new Handler();
    /**
     * Posted at most once, from initData.
     */
    Runnable showAdsRunnable = new Runnable() {
        @Override
        public void run() {
            initAdvController();
        }
    };
    /**
     * Reposted by loadAd itself, so it repeats every 20 s after the first run.
     */
    Runnable adRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public void loadAd() {
        // Clears the container first, so each refresh leaves at most the newly loaded view in it.
        videoPlayer.getAdv_layout_2().removeAllViews();
        int ctrlOn = 0;
        int style = 0;
        String primaryId = "YOUR_AD_PLACEMENT_ID";
        String ads_baidux = PreferenceStore.getInstance().getString("ads_baidux", "");
        // The preference is comma-separated: field 0 is the on flag, field 2 the style and field 5
        // the placement id. For example, "1,a,2,b,c,P" gives on, style 2 and id P. A value without
        // a comma leaves ctrlOn at 0, so nothing loads. Non-numeric fields or fewer than six
        // fields throw here.
        if (ads_baidux.contains(",")) {
            String[] adFields = ads_baidux.split(",");
            primaryId = adFields[5];
            ctrlOn = Integer.parseInt(adFields[0]);
            style = Integer.parseInt(adFields[2]);
        }
        if (ctrlOn == 1) {
            // Only styles below 1 or equal to 2 load an ad.
            if (style < 1 || style == 2) {
                AdLoader adLoader = AdFactory.create(this, primaryId, new AdListener() {
                    @Override
                    public void onAdLoaded(View v) {
                        // The ad gets full width (-1) by 87 dp with 5 dp and 10 dp side margins.
                        // The container is set to GONE after adding, and the view is passed to
                        // adViewCallback only if one was delivered earlier through
                        // onAdViewCallback.
                        int adHeight = DensityUtils.dp2px(context, 87);
                        RelativeLayout.LayoutParams lp;
                        lp = new RelativeLayout.LayoutParams(-1,
                                adHeight);
                        v.setLayoutParams(lp);
                        lp.leftMargin = DensityUtils.dp2px(context, 5);
                        lp.rightMargin = DensityUtils.dp2px(context, 10);
                        videoPlayer.getAdv_layout_2().addView(v);
                        videoPlayer.getAdv_layout_2().setVisibility(View.GONE);
                        // Loaded, failed and clicked each report their own fixed content id
                        // through reportPlayCount.
                        FileModel mm = new FileModel();
                        mm.setConid(66251);
                        ServerSync.reportPlayCount(mm.getConid());
                        try {
                            if (adViewCallback != null) {
                                adViewCallback.show(v);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdViewCallback(AdViewCallback callback) {
                        adViewCallback = callback;
                    }

                    @Override
                    public void onAdFailed(int code, String msg) {
                        FileModel mm = new FileModel();
                        mm.setConid(66252);
                        ServerSync.reportPlayCount(mm.getConid());
                    }

                    @Override
                    public void onAdClicked() {
                        FileModel mm = new FileModel();
                        mm.setConid(66253);
                        ServerSync.reportPlayCount(mm.getConid());
                    }
                });
                if (adLoader != null) {
                    adLoader.load();
                }

            }
        }
        // Rescheduled on every call, whether or not an ad was requested.
        handler.postDelayed(adRefreshRunnable, 1000 * 20);
    }

    void initAdvController() {
        // Runs only when "isShow" is 0. advViews is cleared before refilling, so a repeated call
        // does not add the layouts twice.
        if (PreferenceStore.getInstance().getIntOrZero("isShow") == 0) {
            advLayout = videoPlayer.getAdvLayout();
            advLayout1 = videoPlayer.getAdvLayout1();
            advDelView = videoPlayer.getAdvDel();
            advViews.clear();
            advViews.add(advLayout);
            advViews.add(advLayout1);
            advController = new BannerAdController(this, advViews, advDelView);
            advController.start();
        }
    }

    /**
     * Holds the two banner layouts and is handed to BannerAdController.
     */
    List<View> advViews = new ArrayList<View>();

    void playNextVideo() {
        // 预缓存下一个视频
        int nextIdx = currentIndex + 1;
        if (nextIdx < 0) {
            nextIdx = fileModels.size() - 1;
        } else if (nextIdx == fileModels.size()) {
            nextIdx = 0;
        }
        FileModel m = fileModels.get(nextIdx);

        String u = resolvePlayUrl(m);
        if (u.contains("http:") || u.contains("https:")) {
            downloadAt(nextIdx, m.getUrl(), m);
        }
    }


    public class PlayModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any choice dismisses the popup and restarts the count toward the 3, 5 or 10 limit.
            popupWindow.dismiss();
            sameModePlayCount = 0; // 重置播放计数
            if (v.equals(modeCircleLayout)) {
                playMode = 0;
                ((ImageView) videoPlayer.getSongType()).setImageResource(R.drawable.circle_mode);
            } else if (v.equals(modeSingleLayout)) {
                playMode = 1;
                ((ImageView) videoPlayer.getSongType()).setImageResource(R.drawable.single_mode);
            } else if (v.equals(mode3Layout)) {
                playMode = 2;
                ((ImageView) videoPlayer.getSongType()).setImageResource(R.drawable.play3songs);
            } else if (v.equals(mode5Layout)) {
                playMode = 3;
                ((ImageView) videoPlayer.getSongType()).setImageResource(R.drawable.play5songs);
            } else if (v.equals(mode10Layout)) {
                playMode = 4;
                ((ImageView) videoPlayer.getSongType()).setImageResource(R.drawable.play10songs);
            }
        }

    }

    boolean shouldShowNewUserAd() {
        // The first call stores the current time as the start of a 24-hour (86400000 ms) window
        // and returns false. Later calls return true once the window has passed, unless vip_time,
        // in epoch seconds, is at or after now in seconds. A non-numeric stored time or vip_time
        // throws NumberFormatException.
        boolean r = false;
        if (PreferenceStore.getInstance().getString("new_user_ad_time", "").equals("")) {
            PreferenceStore.getInstance().putString("new_user_ad_time", "" + new Date().getTime());
        }
        long start = Long.parseLong(PreferenceStore.getInstance().getString("new_user_ad_time", ""));
        long end = start + 86400000;
        if (new Date().getTime() > end) {
            r = true;
            if (UserManager.getUser() != null) {
                UserEntity user = UserManager.getUser();
                if (user != null) {
                    if (user.getVip_time() != null && user.getVip_time().length() > 0) {
                        long n = (new Date().getTime()) / 1000;
                        long vip = Long.parseLong(user.getVip_time());
                          /*vip时间未过期时不显示*/
                        if (vip >= n) {
                            r = false;
                        }
                    }
                }
            }
        }
        return r;
    }

    void refreshFavState() {
        // Sets both the flag and the heart icon from the stored favorites; on an empty list
        // nothing changes.
        FileModel m = currentModel();

        if (m != null) {
            if (UserManager.isFavorite(CommonUtils.toSong(m))) {
                isFavorite = true;
                videoPlayer.setSongFav(1);
            } else {
                isFavorite = false;
                videoPlayer.setSongFav(0);
            }
        }
    }

    /** 移动索引到一下个视频. 1=单曲循环 0=列表循环  */
    void moveToNextIndex() {

        // Single-loop mode keeps the index. Otherwise it adds 1 and wraps: with size 4, index 3
        // becomes 4 and then 0. The title is updated in both cases.
        if (playMode != 1) {
            currentIndex += 1;
            if (currentIndex < 0) {
                currentIndex = fileModels.size() - 1;
            } else if (currentIndex == fileModels.size()) {
                currentIndex = 0;
            }
        }
         /* 切换视频 */

        FileModel m = currentModel();

        if (m != null) videoPlayer.getTitleTextView().setText(m.getName());
    }

    FileModel currentModel() {
        // Returns null only for an empty list; a non-empty list relies on currentIndex already
        // being in range.
        return fileModels.size() > 0 ? fileModels.get(currentIndex) : null;
    }

    void removeFavorite() {
        FileModel m = currentModel();

        if (m != null) UserManager.removeFavorite(CommonUtils.toSong(m));
    }

    void hideAdvViews() {
        // INVISIBLE keeps the space the views take in the layout, and the banner background is
        // switched to its hidden color.
        videoPlayer.getAdvDel().setVisibility(View.INVISIBLE);
        videoPlayer.getAdvLayout().setVisibility(View.INVISIBLE);
        videoPlayer.getAdvLayout1().setVisibility(View.INVISIBLE);
        videoPlayer.getAdvLayout().setBackgroundColor(getResources().getColor(R.color.banner_bg_gone));
    }

    void showNotWifiDialog() {
        // The dialog cannot be cancelled. Confirm stores NETWORK_OPEN_CLOSE = 1, which stops both
        // shouldBlockPlay and videoError from blocking on mobile data, then replays the current
        // item. Cancel only closes the dialog, so the already released player stays stopped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PreferenceStore.getInstance().putInt("NETWORK_OPEN_CLOSE", 1);
                titleUpdatePending = true;
                playVideo(0);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 横屏时先退出全屏
     */
    @Override
    public void onBackPressed() {
        // In landscape a back press clicks the fullscreen button to rotate back and stays on the
        // screen; only a portrait back press releases the player and leaves.
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        videoPlayer.release();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData needs the player from initViews, and initListeners needs the
        // list view and popup that initData wires up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_gsy); // this version's own videoplayer layout (VideoViewPlayer1 has the other)
        context = this;
        initViews();
        initData();
        initListeners();
    }
    @Override
    protected void onDestroy() {
        // Removes both pending ad runnables, stops the banner rotation and releases the player.
        super.onDestroy();
        handler.removeCallbacks(showAdsRunnable);
        handler.removeCallbacks(adRefreshRunnable);
        if (advController != null) {
            advController.stop();
        }
        videoPlayer.release();
    }
    @Override
    protected void onPause() {
        // Stops the banner and the home watcher; the video itself is paused by the home-key
        // listener, not here.
        super.onPause();
        if (advController != null) {
            advController.stop();
        }
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }
    }

    @Override
    protected void onResume() {
        // The watcher and video resume each time. The banner resumes only while
        // shouldShowNewUserAd still holds, so a later VIP time stops it here.
        super.onResume();
        homeKeyWatcher.startWatch();
        videoPlayer.onVideoResume();
        if (shouldShowNewUserAd()) {
            if (advController != null) {
                advController.resume();
            }
        } else {
            if (advController != null) {
                advController.stop();
            }
        }
    }
}
