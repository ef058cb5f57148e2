/*
 * Runs a full-screen player for a playlist passed in the launching intent, playing an ad clip from
 * SongInfoManager before items whenever one is available, then the chosen item from a local file
 * or through the caching proxy. playSong, playItem and onPlaybackComplete form the playback loop:
 * each completion either switches to the ad or content phase, advances playIndex by the selected
 * play mode, or ends the activity after a fixed count. Top, bottom and right control bars are
 * shown and hidden through uiHandler messages on a 3-second timer, and ProgressTicker refreshes
 * the seek bar and times twice a second. Errors, cache progress and locally found files update the
 * download records in AppDataStore and post FileModelEvent notices on the EventBus.
 */
package com.drabedex.android.songs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.cloud.videocache.CacheListener;
import com.drabedex.android.songs.common.CommonUtils;
import com.drabedex.android.songs.common.SongInfoManager;
import com.drabedex.android.songs.domain.FileModelEvent;
import com.drabedex.android.songs.domain.PlayListEntity;
import com.drabedex.android.songs.down.DownloadService;
import com.drabedex.android.songs.download.DownloadManager;
import com.drabedex.android.songs.internal.util.TimeUtils;
import com.drabedex.android.songs.proguard.AppDataStore;
import com.drabedex.android.songs.proguard.FileListAdapter;
import com.drabedex.module.common.banner.BannerAdController;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.NetworkUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.util.MediaTypeUtils;
import com.drabedex.module.like.LikeWebActivity;
import com.drabedex.module.main.updateApp.FileModel;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.qbvideoplayer.utils.MyProxyCacheManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Also receives cache-progress callbacks from the proxy cache, registered in playItem for remote
 * items and cleared in onDestroy.
 */
public class VideoViewPlayer1 extends BaseActivity implements CacheListener {
    Context context;

    /*播放模式的浮动按钮*/
    PopupWindow popupWindow;
    View popupView;

    VideoView videoView;
    private ProgressBar progressBar;
    TextView downloadRateText, loadRateText;
    ImageButton playPauseBtn, playListBtn, favImg;
    ImageView itemDelImg;
    TextView totalTimeText, currentTimeText;
    ImageView playModeImg, lockImg;
    SeekBar seekBar;
    ListView listView;
    View topView, bottomView, rightView, bannerView;
    TextView bannerTimeText;
    Button bannerWebBtn;
    ImageButton bannerBackBtn;
    ImageView backImg;
    TextView titleText;
    LinearLayout advLayout;
    List<FileModel> fileList;
    int playIndex;
    PlayListEntity playList;
    FileListAdapter adapter;
    boolean isFav = false;
    SongEntity currentSong;
    BannerAdController adHelper;

    /**
     * Drives updateProgress every 500 ms while ticking; started in onResume and after a seek drag,
     * stopped in onPause and when a drag begins.
     */
    private final ProgressTicker progressTicker = new ProgressTicker();
    private GestureDetector gestureDetector;

    /**
     * The two uiHandler message codes; any pending hide is removed before a new one is queued, so
     * at most one timer normally runs.
     */
    private final int msgShowControls = 3;
    private final int msgHideControls = 4;
    /**
     * Delay in milliseconds before the control bars auto-hide after the last interaction.
     */
    private int hideDelayMs = 3000;
    /**
     * Set together with controlsShown as its opposite by showControls and hideControls; the tap
     * handler reads one and the double-tap handler the other.
     */
    private boolean controlsHidden = false;
    private boolean controlsShown = true;
    /**
     * Whether the playlist panel is open; showControls only reopens the right panel when this is
     * true.
     */
    boolean rightPanelShown = false;
    /**
     * While false the tap gestures do nothing, so the controls stay hidden until the lock icon is
     * pressed again.
     */
    boolean unlocked = true;
    /**
     * True while the ad clip is (or is about to be) playing; it suppresses tap gestures and the
     * lock icon and turns the banner text into an ad countdown.
     */
    boolean adShowing = true;
    boolean autoPlayEnabled = true;
    /**
     * Guards onCacheAvailable so the 100% bookkeeping runs once per item; playItem resets it.
     */
    boolean cacheDone = false;
    /**
     * User-intended play state; onResume only restarts the video when this is true, so a user
     * pause survives leaving and returning.
     */
    private boolean playing = true;

    RelativeLayout modeCircleLayout, modeSingleLayout, mode3Layout, mode5Layout, mode10Layout;
    /*播放节目的模式
    * 0为顺序循环
    * 1为单曲循环
    * 2为播放3首后停止
    * 3为播放5首后停止
    * 4为播放10首后停止
    * */
    int playMode = 0;
    /*循环播放的次数*/
    int playCount = 0;
    /**
     * Position in milliseconds to resume from, taken on pause, on onPause, and from the recorded
     * positions after an error.
     */
    private int savedPosition = 0;
    LinearLayout advLayout1;

    /**
     * The two banner ad containers handed to BannerAdController in showAdBanner.
     */
    List<View> adViews = new ArrayList<View>();


    /**
     * Layout must be set before initViews looks up views, and initData must run before
     * initListeners because the listeners read fileList, playList and popupWindow set there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    /**
     * Runs the show and hide control messages on the main thread; returning false lets the Handler
     * process the message further if it has its own handler.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case msgShowControls:
                    showControls();
                    break;
                case msgHideControls:
                    hideControls();
                    break;
            }
            return false;
        }
    });

    /**
     * Looks up every widget; the control widgets are found inside their bar views, so those bars
     * must be found first.
     */
    @Override
    protected void initViews() {

        videoView = (VideoView) findViewById(R.id.buffer);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        topView = (View) findViewById(R.id.videotop);
        bottomView = (View) findViewById(R.id.videobottom);
        rightView = (View) findViewById(R.id.videoright);
        downloadRateText = (TextView) findViewById(R.id.download_rate);
        loadRateText = (TextView) findViewById(R.id.load_rate);
        backImg = (ImageView) topView.findViewById(R.id.back_img);
        titleText = (TextView) topView.findViewById(R.id.title_tv);
        seekBar = (SeekBar) bottomView.findViewById(R.id.video_seekbar);
        // The seek bar works in percent of duration, matching the values computed in
        // updateProgress and onCacheAvailable.
        seekBar.setMax(100);
        listView = (ListView) rightView.findViewById(R.id.listview);
        playModeImg = (ImageView) topView.findViewById(R.id.song_type_img);
        favImg = (ImageButton) bottomView.findViewById(R.id.song_fav_img);
        totalTimeText = (TextView) bottomView.findViewById(R.id.video_time_total);
        currentTimeText = (TextView) bottomView.findViewById(R.id.video_time_current);
        lockImg = (ImageView) findViewById(R.id.lock_img);
        playPauseBtn = (ImageButton) bottomView.findViewById(R.id.video_play_pause);
        playListBtn = (ImageButton) bottomView.findViewById(R.id.video_play_list);
        advLayout = (LinearLayout) findViewById(R.id.adv_layout);
        advLayout1 = (LinearLayout) findViewById(R.id.adv_layout_1);
        itemDelImg = (ImageView) findViewById(R.id.item_del_img);
        bannerView = (View) findViewById(R.id.videoBanner);
        bannerTimeText = (TextView) findViewById(R.id.banner_time_tv);
        bannerWebBtn = (Button) bannerView.findViewById(R.id.banner_web_btn);
        bannerBackBtn = (ImageButton) bannerView.findViewById(R.id.banner_back);
    }

    /**
     * Reads the start position and playlist from the intent, builds the list adapter, and starts
     * playback after a short delay.
     */
    @Override
    protected void initData() {
        // The playlist panel starts hidden and only opens through the playlist button.
        rightView.setVisibility(View.GONE);
        adViews.clear();
        adViews.add(advLayout);
        adViews.add(advLayout1);
        //        获取开始位置
        playIndex = getIntent().getIntExtra("pos", 0);
        // A missing playlist shows an error toast and finishes the activity before anything else
        // is set up.
        playList = (PlayListEntity) getIntent().getSerializableExtra("playlist");
        Log.d("VideoViewPlayer1", "====pos===" + playIndex);
        fileList = new ArrayList<FileModel>();
        if (playList == null) {
            Toast.makeText(context, "播放列表错误!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            fileList.clear();
            fileList.addAll(playList.getFilelist());
            // The adapter is only created for a non-empty list; later adapter uses are guarded by
            // the same size check or a catch.
            if (fileList.size() > 0) {
                adapter = new FileListAdapter(context, fileList);
                listView.setAdapter(adapter);
            }
            initPopup();
            // Non-VIP users get the banner ads three seconds after launch, via showAdTask.
            if (shouldShowAd()) {
                uiHandler.postDelayed(showAdTask, 3000);
            }
            updateFavIcon();

            // After half a second all control bars are hidden and the ad banner is shown before
            // playSong starts the first ad or item.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    topView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    rightView.setVisibility(View.GONE);
                    bannerView.setVisibility(View.VISIBLE);
                    playSong();
                }
            }, 500);
        }
    }

    /**
     * Posted on uiHandler so onDestroy can cancel it with removeCallbacks before it fires.
     */
    Runnable showAdTask = new Runnable() {
        @Override
        public void run() {
            showAdBanner();
        }
    };

    /**
     * Wires the banner, control, gesture, playlist and video callbacks; all handlers run on the
     * main thread.
     */
    @Override
    protected void initListeners() {
        // Opens the current ad's web link, taken from its pic_s field, in the in-app web activity;
        // it does nothing before fetchAdUrl has found an ad.
        bannerWebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSong != null) {
                    String pic_s = currentSong.getPic_s();
                    Intent intent = new Intent(context, LikeWebActivity.class);
                    intent.putExtra("loadURL", pic_s);
                    context.startActivity(intent);
                }
            }
        });

        bannerBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The ad-close image sends anonymous users to login; logged-in users have the banners
        // hidden and are taken to the remove-ads screen.
        itemDelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getUser() == null) {
                    Toast.makeText(context, "请先登录或注册", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    hideBannerAds();
                    Intent intent = new Intent(context, RemoveAdvActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Counts consecutive errors for the current item: the counter restarts from zero whenever
        // an item not yet in errorModels fails. Below ten it retries after three seconds via
        // skipAdTask, which resumes from the last recorded position; at ten it gives up on the
        // item.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("============onError=");
                FileModel model = fileList.get(playIndex);
                if (!errorModels.contains(model)) {
                    errorCount = 0;
                    errorModels.add(model);
                }
                errorCount++;
                // At the tenth error the item's download is cancelled, its stored record and task
                // removed, its streaming mark set and then cleared, and playback moves on through
                // onPlaybackComplete.
                if (errorCount == 10) {
                    PreferenceStore.getInstance().putInt("ischecknum", 0);
                    positions.clear();
                    errorModels.clear();
                    errorCount = 0;
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "视频文件不完整，请重新下载该文件", Toast.LENGTH_LONG).show();
                    }
                    //取消任务
                    DownloadService.sendCancelIntent(context, model.getUrl());
                    PreferenceStore.getInstance().putInt("ischecknum", 0);
                    AppDataStore.deleteByUrl(context, model.getUrl());
                    AppDataStore.deleteTask(context, DownloadManager.getInstance().findTag(model.getUrl()));
                    CommonUtils.markStreaming(model, context);
                    CommonUtils.clearStreaming(model, context);
                    onPlaybackComplete();
                } else {
                    // The spinner stays visible during the three-second wait before skipAdTask
                    // retries.
                    progressBar.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(skipAdTask, 3 * 1000);
                }

                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackComplete();
            }
        });

        // Once the source is ready the loading indicators go away and the control auto-hide timer
        // restarts; for an ad the countdown starts at its full length.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                System.out.println("==================onPrepared=");
                progressBar.setVisibility(View.GONE);
                loadRateText.setVisibility(View.GONE);
                downloadRateText.setVisibility(View.GONE);
                cancelHideControls();
                scheduleHideControls();
                if (adShowing) {
                    int total = TimeUtils.toSeconds(videoView.getDuration());
                    bannerTimeText.setText("广告还有 " + (total - 0) + " S");
                }
            }
        });

        // A user drag only seeks when the new percent is within the secondary (cached) progress;
        // e.g. with 40% cached, dragging to 30 seeks to 30% of the duration, while dragging to 60
        // does nothing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && seekBar.getSecondaryProgress() >= progress) {
                    int length = (videoView.getDuration() * progress) / 100;
                    videoView.seekTo(length);
                }
            }

            // Ticking stops during a drag so the 500 ms updates do not move the thumb under the
            // user's finger.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressTicker.stopTicking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressTicker.startTicking();
            }
        });

        // Single and double taps both toggle the control bars and restart the hide timer, but only
        // when no ad is showing and the screen is not locked.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                                                  @Override
                                                  public boolean onSingleTapConfirmed(MotionEvent e) {
                                                      if (!adShowing && unlocked) {
                                                          if (!controlsShown) {
                                                              showControls();
                                                              cancelHideControls();
                                                              scheduleHideControls();
                                                          } else {
                                                              hideControls();
                                                              cancelHideControls();
                                                              scheduleHideControls();
                                                          }
                                                      }
                                                      return true;
                                                  }

                                                  @Override
                                                  public void onLongPress(MotionEvent e) {
                                                  }

                                                  @Override
                                                  public boolean onDoubleTap(MotionEvent e) {
                                                      if (!adShowing && unlocked) {
                                                          if (controlsHidden) {
                                                              showControls();
                                                              cancelHideControls();
                                                              scheduleHideControls();
                                                          } else {
                                                              hideControls();
                                                              cancelHideControls();
                                                              scheduleHideControls();
                                                          }
                                                      }
                                                      return true;
                                                  }


                                              }

        );

        // Pausing stores the current position and resuming seeks back to it before starting, since
        // playback may have been stopped in between.
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    cancelHideControls();
                    scheduleHideControls();
                    savedPosition = videoView.getCurrentPosition();
                    Log.d("VideoViewPlayer1", "=====positions222======" + savedPosition);
                    videoView.pause();
                    playing = false;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_play);
                } else {
                    cancelHideControls();
                    scheduleHideControls();
                    Log.d("VideoViewPlayer1", "=====positions111======" + savedPosition);
                    videoView.seekTo(savedPosition);
                    videoView.start();
                    playing = true;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_pause);
                }
            }
        });

        // Scrolling the playlist counts as interaction and pushes the auto-hide back by the full
        // delay.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                cancelHideControls();
                scheduleHideControls();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Choosing an item clears the error and position history of the previous item and starts
        // over with the ad phase via playSong.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                positions.clear();
                errorModels.clear();
                playIndex = position;
                adShowing = true;
                playSong();
            }
        });

        // Locking hides the controls almost at once; hideControls then shows the lock icon, since
        // unlocked is already false by the time the message runs. Unlocking shows the controls
        // again and restarts the hide timer.
        lockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unlocked) {
                    uiHandler.removeMessages(msgHideControls);
                    uiHandler.sendEmptyMessageDelayed(msgHideControls, 1);
                    unlocked = false;
                    lockImg.setImageResource(R.drawable.video_player_lock);
                } else {
                    uiHandler.removeMessages(msgShowControls);
                    uiHandler.sendEmptyMessageDelayed(msgShowControls, 1);
                    cancelHideControls();
                    scheduleHideControls();
                    unlocked = true;
                    lockImg.setImageResource(R.drawable.video_player_unlock);
                }
            }
        });

        // Opens the play-mode popup below the top bar, shifted 126 pixels left from its right
        // edge.
        playModeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelHideControls();
                scheduleHideControls();
                showPopupAt(topView, topView.getWidth() - 126, 0, 0);
            }
        });
        // Toggles the favourite state of the current item, changing the icon immediately and
        // adding or removing it through UserManager.
        favImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFav) {
                    Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
                    favImg.setImageResource(R.drawable.fav_false);
                    removeFav();
                    isFav = false;
                } else {
                    isFav = true;
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    favImg.setImageResource(R.drawable.fav_true);
                    FileModel model = currentFile();
                    UserManager.addFavorite(CommonUtils.toSong(model));
                }
            }
        });
        // Toggles the playlist panel and restarts the hide timer.
        playListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelHideControls();
                scheduleHideControls();
                if (!rightPanelShown) {
                    rightPanelShown = true;
                    rightView.setVisibility(View.VISIBLE);
                } else {
                    rightPanelShown = false;
                    rightView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Last progress bar value seen by progressCheckTask and its repost interval in milliseconds.
     */
    int lastProgress = -1;
    int progressCheckDelay = 10000;

    /**
     * Logs whether the progress bar value changed since the previous run, then reposts itself
     * every progressCheckDelay; onPause removes it.
     */
    Runnable progressCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (lastProgress == progressBar.getProgress()) {
                    Log.d("VideoViewPlayer1", "===============pb==进度条没有更新");
                } else {
                    Log.d("VideoViewPlayer1", "===============pb.getProgress=" + progressBar.getProgress());
                }
                uiHandler.postDelayed(this, progressCheckDelay);
                lastProgress = progressBar.getProgress();
            } catch (Exception e) {
            }

        }
    };

    /**
     * Cancels the pending auto-hide; callers pair it with scheduleHideControls to restart the full
     * delay.
     */
    private void cancelHideControls() {
        uiHandler.removeMessages(msgHideControls);
    }

    private void scheduleHideControls() {
        uiHandler.sendEmptyMessageDelayed(msgHideControls, hideDelayMs);
    }

    /**
     * Shows the top and bottom bars, the playlist panel only if it was open, and the lock icon
     * only outside an ad.
     */
    private void showControls() {
        bottomView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        if (rightPanelShown) {
            rightView.setVisibility(View.VISIBLE);
        }
        if (!adShowing) {
            lockImg.setVisibility(View.VISIBLE);
        } else {
            lockImg.setVisibility(View.GONE);
        }
        controlsHidden = false;
        controlsShown = true;
    }

    /**
     * Hides the bars and the popup; when the screen is locked the lock icon stays visible, outside
     * an ad, so the user can unlock.
     */
    private void hideControls() {
        popupWindow.dismiss();
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        controlsHidden = true;
        controlsShown = false;
        if (unlocked) {
            lockImg.setVisibility(View.GONE);
        } else {
            if (!adShowing)
                lockImg.setVisibility(View.VISIBLE);
            else
                lockImg.setVisibility(View.GONE);
        }
    }


    /**
     * Picks the source for an item: the local file path if one exists, otherwise the item's URL,
     * which is also marked as streaming. A local file with no stored record is registered as a
     * finished download and announced on the EventBus.
     */
    String resolvePath(FileModel model) {

        String path = CommonUtils.getLocalPath(model, context);
        Log.d("VideoViewPlayer1", "=====path111======" + path);
        // An item marked as streaming has its mark cleared first and set again only when no local
        // file was found.
        if (CommonUtils.isStreaming(context, model)) {
            CommonUtils.clearStreaming(model, context);
            if (path.length() == 0) {
                path = model.getUrl();
                PreferenceStore.getInstance().putInt("ischecknum", 0);
                CommonUtils.markStreaming(model, context);
            }
        } else {
            // An empty local path or one containing "http:" both mean the item must be streamed
            // from its URL.
            if (path.length() == 0 || path.contains("http:")) {
                path = model.getUrl();
                PreferenceStore.getInstance().putInt("ischecknum", 0);
                CommonUtils.markStreaming(model, context);
            } else {
                // Records a local file with progress 100, states 0 and status 6, and posts the
                // event with tag "2" so listeners refresh their download lists.
                if (!AppDataStore.contains(context, model.getUrl())) {
                    model.setStates(0);
                    model.setUpdateTime(new Date().getTime() + "");
                    model.setProgress(100);
                    AppDataStore.insert(context, model);
                    PreferenceStore.getInstance().putInt("ischecknum", 0);
                    model.setStatus(6);
                    FileModelEvent event = new FileModelEvent();
                    event.setFileModel(model);
                    event.setTag("2");
                    event.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
                    // 通知更新
                    EventBus.getDefault().post(event);
                }
            }
        }
        return path;
    }

    /**
     * Plays the ad clip when fetchAdUrl finds one, with the banner shown and the current item
     * already highlighted in the list; otherwise it goes straight to the item.
     */
    private void playSong() {
        String url = fetchAdUrl();
        if (url.length() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            lockImg.setVisibility(View.GONE);
            uiHandler.removeMessages(msgHideControls);
            uiHandler.sendEmptyMessageDelayed(msgHideControls, 1);
            if (fileList.size() > 0) {
                adapter.setPlayingIndex(playIndex);// 标记当前正在播放项
                adapter.notifyDataSetChanged();
                // The list scrolls so one item above the playing one stays visible; e.g. playing
                // index 5 selects row 4, while index 0 selects row 0.
                if (playIndex == 0) {
                    listView.setSelection(playIndex);// 滚动到选中项
                } else {
                    listView.setSelection(playIndex - 1);
                }
            }
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else {
            // With no ad available the ad phase is skipped and the item starts from the beginning.
            adShowing = false;
            playItem(1);
        }
    }

    /**
     * Retry path used by the error listener: leaves the ad phase and replays the current item from
     * its last known position.
     */
    Runnable skipAdTask = new Runnable() {
        @Override
        public void run() {
            adShowing = false;
            playItem(0);
        }
    };

    /**
     * Starts the current item; rate 0 resumes from the last positive position recorded in
     * positions, any other value starts from the beginning. After starting, it reports the play,
     * writes history and prefetches the next item.
     */
    private void playItem(int rate) {
        // Each item starts with cache completion unset and the loading spinner and 0% text shown.
        cacheDone = false;
        progressBar.setVisibility(View.VISIBLE);
        loadRateText.setText("0%");
        loadRateText.setVisibility(View.VISIBLE);
        downloadRateText.setVisibility(View.VISIBLE);//显示下载速度
        bannerView.setVisibility(View.GONE);
        updateFavIcon();
        FileModel model = currentFile();
        String path = resolvePath(model);
        titleText.setText(model.getName().toString());
        if (fileList.size() > 0) {
            adapter.setPlayingIndex(playIndex);// 标记当前正在播放项
            adapter.notifyDataSetChanged();
            if (playIndex == 0) {
                listView.setSelection(playIndex);// 滚动到选中项
            } else {
                listView.setSelection(playIndex - 1);
            }
        }
        // The controls appear and the hide message is queued with a 1 ms delay, so the bars are
        // hidden again almost at once.
        showControls();
        uiHandler.removeMessages(msgHideControls);
        uiHandler.sendEmptyMessageDelayed(msgHideControls, 1);
        // Only the substrings "http:" and "https:" mark a remote path. Any other path is played
        // as a local file.
        if (path.contains("http:") || path.contains("https:")) {
            // A remote item loses any stored download record and stops here if the network check
            // blocks it, leaving the spinner visible.
            AppDataStore.deleteByUrl(context, model.getUrl());
            PreferenceStore.getInstance().putInt("ischecknum", 0);
            if (shouldBlockPlayback(model.getUrl())) {
                return;
            }
            // Any running download of the same URL is cancelled before the proxy starts fetching
            // it.
            DownloadService.sendCancelIntent(context, model.getUrl());
            String url = model.getUrl();
            MyProxyCacheManager proxy = MyProxyCacheManager.getInstance();
            // The proxy fetches one URL at a time, so onCacheAvailable only reports this item.
            proxy.setCacheAvailableListener(this);
            // Cached progress restarts at zero and is raised by onCacheAvailable as the proxy
            // fills its cache.
            seekBar.setSecondaryProgress(0);
            videoView.setVideoPath(proxy.getProxyUrl(this, url));
            // Walks the positions list backwards to the newest non-zero entry; e.g. [0, 4000,
            // 4500, 0] gives 4500. If every entry is 0 or the list is empty, savedPosition keeps
            // its earlier value.
            if (rate == 0) {
                // 从最后一个有效的播放位置继续
                int v = positions.size();
                while (v > 0) {
                    if (positions.get(v - 1) > 0) {
                        System.out.println("==" + positions.get(v - 1));
                        savedPosition = positions.get(v - 1);
                        break;
                    }
                    v--;
                }
                System.out.println("============onError=" + savedPosition);
                videoView.seekTo(savedPosition);
            }
            videoView.start();
        } else {
            // Local items get the same finished-download record and EventBus notice as in
            // resolvePath when no record exists.
            if (!AppDataStore.contains(context, model.getUrl())) {
                model.setStates(0);
                model.setUpdateTime(new Date().getTime() + "");
                model.setProgress(100);
                AppDataStore.insert(context, model);
                model.setStatus(6);
                FileModelEvent event = new FileModelEvent();
                event.setFileModel(model);
                event.setTag("2");
                event.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
                // 通知更新
                EventBus.getDefault().post(event);
            }

            // A local file is fully available, so the whole seek bar range counts as cached.
            seekBar.setSecondaryProgress(100);
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();
        }
        // Reports the play to the server and sends analytics events, including a fixed purchase
        // event.
        ServerSync.reportPlayCount(model.getConid());
        MobclickAgent.onEvent(context, "play");
//         自定义事件购买
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("type", "book");
        maps.put("play", "3");
        MobclickAgent.onEvent(context, "purchase", maps);
        CommonUtils.addPlayHistory(context, model);
        // Called last so the next item's download only begins after the current one has been
        // started.
        prepareNext();
    }

    /**
     * Marks the list row as starting a download and asks DownloadService to fetch it; any
     * exception, such as an out-of-range position, is swallowed.
     */
    private void startDownload(int position, String url, FileModel model) {

        try {
            adapter.list.get(position).setProgress(-1);// 设置progress为－1，表明开始下载
            adapter.notifyDataSetChanged();
            DownloadService.sendDownloadIntent(context, position, url, model);
        } catch (Exception e) {
        }

    }

    /**
     * Uses message code 0 as its only message; each handled message reposts itself, so ticking
     * continues until stopTicking removes it.
     */
    private final class ProgressTicker extends Handler {
        public void startTicking() {
            sendEmptyMessage(0);
        }

        public void stopTicking() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            updateProgress();
            sendEmptyMessageDelayed(0, 500);

        }
    }

    /**
     * Updates seek bar, times and ad countdown from the video's position and duration in
     * milliseconds, and appends the position to the resume history.
     */
    private void updateProgress() {
        int position;
        int duration;
        int playedPercent;
        int remaining;
        try {
            position = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            // Percent played, e.g. 30000 of 120000 ms gives 25; a zero duration throws and is
            // caught below, skipping that tick.
            playedPercent = position * 100 / videoView.getDuration();

            seekBar.setProgress(playedPercent);
            totalTimeText.setText(MediaTypeUtils.formatTime(duration));
            currentTimeText.setText(MediaTypeUtils.formatTime(position));
            // The list gains an entry every 500 ms and is cleared when an item changes, an error
            // run ends, or the cache completes.
            positions.add(position);
            if (adShowing) {
                // The countdown is the difference of the two values returned by
                // TimeUtils.toSeconds.
                remaining = TimeUtils.toSeconds(duration) - TimeUtils.toSeconds(position);
                bannerTimeText.setText("广告还有 " + remaining + " S");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*初始化播放模式的popup*/
    private void initPopup() {
        // Builds the play-mode popup once; a transparent background is set on the PopupWindow,
        // which the outside-touch setting in showPopupAt works with.
        popupView = LayoutInflater.from(context).inflate(R.layout.listview_pop, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        modeCircleLayout = (RelativeLayout) popupView.findViewById(R.id.rel1);
        modeSingleLayout = (RelativeLayout) popupView.findViewById(R.id.rel2);
        mode3Layout = (RelativeLayout) popupView.findViewById(R.id.rel3);
        mode5Layout = (RelativeLayout) popupView.findViewById(R.id.rel4);
        mode10Layout = (RelativeLayout) popupView.findViewById(R.id.rel5);
        modeCircleLayout.setOnClickListener(new PlayModeListener());
        modeSingleLayout.setOnClickListener(new PlayModeListener());
        mode3Layout.setOnClickListener(new PlayModeListener());
        mode5Layout.setOnClickListener(new PlayModeListener());
        mode10Layout.setOnClickListener(new PlayModeListener());
    }

    /**
     * 监听的事件
     */
    public class PlayModeListener implements View.OnClickListener {

        /**
         * Resets the play counter and stores the mode matching the tapped row, which
         * onPlaybackComplete and nextIndex read.
         */
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            playCount = 0;//每次选择模式后，先将播放次数清零
            if (v.equals(modeCircleLayout)) {
                playMode = 0;//循环播放模式
                playModeImg.setImageResource(R.drawable.circle_mode);
            } else if (v.equals(modeSingleLayout)) {
                playMode = 1;//单曲循环播放模式
                playModeImg.setImageResource(R.drawable.single_mode);
            } else if (v.equals(mode3Layout)) {
                playMode = 2;//播放3集后停止播放
                playModeImg.setImageResource(R.drawable.play3songs);
            } else if (v.equals(mode5Layout)) {
                playMode = 3;//播放5集后停止播放
                playModeImg.setImageResource(R.drawable.play5songs);
            } else if (v.equals(mode10Layout)) {
                playMode = 4;//播放10集后停止播放
                playModeImg.setImageResource(R.drawable.play10songs);
            }
        }
    }

    /**
     * 展示PopupWindow
     */
    public void showPopupAt(View parent, int xOffest, int yOffest, int gravity) {
        // Shows the popup as a drop-down below parent, then makes it focusable and dismissible by
        // outside touch.
        Log.d("VideoViewPlayer1", "=======");
        popupWindow.showAsDropDown(parent, xOffest, yOffest);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);//点击外部，就消失
        popupWindow.update();
        if (popupWindow.isShowing()) {
        }
    }

    /**
     * Returns true when remote playback must not start: with no network at all, or when the
     * NETWORK_OPEN_CLOSE preference is 0 and the connection is not Wi-Fi.
     */
    boolean shouldBlockPlayback(String url) {
        // With no network, playback is blocked for any URL, but the toast appears only for http or
        // https URLs.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (url.contains("http:") || url.contains("https:"))
                Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
            return true;
        }
        if (PreferenceStore.getInstance().getInt("NETWORK_OPEN_CLOSE", 0) == 0) {
            if (!NetworkUtils.isWifi()) {
                Toast.makeText(context, R.string.no_wifi_tip, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the item after the current one, wrapping the last index to 0, and starts downloading
     * it if it would be streamed.
     */
    void prepareNext() {
        // E.g. with 4 items and playIndex 3, newIndex becomes 4, equal to the size, so it wraps to
        // 0.
        int newIndex = playIndex + 1;
        if (newIndex < 0) {
            newIndex = fileList.size() - 1;
        } else if (newIndex == fileList.size()) {
            newIndex = 0;
        }
        int prevIndex = newIndex - 1;
        int nextIndex = newIndex + 1;
        if (nextIndex == fileList.size()) {
        }
        if (prevIndex < 0) {
            prevIndex = fileList.size() - 1;
        }
        FileModel model = fileList.get(newIndex);
        String path = resolvePath(model);
        // Only remote paths are downloaded; resolvePath has already registered a local file if one
        // was found.
        if (path.contains("http:") || path.contains("https:")) {
            startDownload(newIndex, model.getUrl(), model);
        }
    }

    /**
     * The items that have failed since the last reset; a failure of a new item restarts
     * errorCount.
     */
    List<FileModel> errorModels = new ArrayList<FileModel>();
    int errorCount = 0;
    /**
     * Playback positions in milliseconds sampled by updateProgress, read backwards by playItem to
     * resume after an error.
     */
    List<Integer> positions = new ArrayList<Integer>();

    /**
     * Handles the end of the ad or item, and the error path's give-up. With an ad available it
     * alternates phases: after an item the next index gets its ad, after an ad the same index
     * plays. Without an ad it advances and plays the next item directly.
     */
    void onPlaybackComplete() {
        videoView.stopPlayback();
        // Flipping adShowing makes ad and content alternate; fetchAdUrl is also called here for
        // its side effect of setting currentSong.
        if (fetchAdUrl().length() > 0) {
            adShowing = (!adShowing);
        } else {
            adShowing = false;
            nextIndex();
        }
        // The ad phase advances the index before playSong, so the ad leads into the next item.
        if (adShowing) {
            nextIndex();
            playSong();

        } else {
            positions.clear();
            errorModels.clear();
            // Single-item loop restarts the same item from zero; nextIndex does not move playIndex
            // in this mode.
            if (playMode == 1) {
                savedPosition = 0;
                playItem(1);
            } else {
                // Modes 2, 3 and 4 count each pass here and finish the activity on the 3rd, 5th
                // and 10th pass; e.g. in mode 2 the first two passes play on and the third stops.
                if (playMode == 2) {
                    playCount++;
                    if (playCount == 3) {
                        Toast.makeText(context, "3部播放停止", Toast.LENGTH_LONG).show();
                        videoView.stopPlayback();
                        finish();
                        return; // playItem(1) below must not start the next item after finish()
                    }
                } else if (playMode == 3) {
                    playCount++;
                    if (playCount == 5) {
                        Toast.makeText(context, "5部播放停止", Toast.LENGTH_LONG).show();
                        videoView.stopPlayback();
                        finish();
                        return; // playItem(1) below must not start the next item after finish()
                    }
                } else if (playMode == 4) {
                    playCount++;
                    if (playCount == 10) {
                        Toast.makeText(context, "10部播放停止", Toast.LENGTH_LONG).show();
                        videoView.stopPlayback();
                        finish();
                        return; // playItem(1) below must not start the next item after finish()
                    }
                } else {
                    // The sequential loop mode never stops, so its counter is kept at zero.
                    playCount = 0;
                }
                // The content phase always starts from the beginning here.
                playItem(1);
            }
        }
    }

    /**
     * Syncs isFav and the icon with UserManager's favourite list for the current item.
     */
    void updateFavIcon() {
        FileModel model = currentFile();
        if (UserManager.isFavorite(CommonUtils.toSong(model))) {
            isFav = true;
            favImg.setImageResource(R.drawable.fav_true);
        } else {
            isFav = false;
            favImg.setImageResource(R.drawable.fav_false);
        }
    }

    /**
     * Removes the current item from the favourites; the caller has already updated the icon and
     * flag.
     */
    void removeFav() {
        FileModel model = currentFile();
        UserManager.removeFavorite(CommonUtils.toSong(model));
    }

    /**
     * Makes the two banner containers and the close image invisible and recolours the first
     * container.
     */
    void hideBannerAds() {
        itemDelImg.setVisibility(View.INVISIBLE);
        advLayout.setVisibility(View.INVISIBLE);
        advLayout1.setVisibility(View.INVISIBLE);
        advLayout.setBackgroundColor(getResources().getColor(R.color.banner_bg_gone));
    }

    /**
     * Ads are shown to anonymous users, to users without a VIP time, and to users whose VIP time,
     * read as epoch seconds, is already in the past; e.g. a VIP time one hour ahead returns false.
     */
    boolean shouldShowAd() {
        if (UserManager.getUser() == null) {
            return true;
        } else {
            UserEntity entity = UserManager.getUser();
            if (entity != null && entity.getVip_time() != null && entity.getVip_time().length() > 0) {
                long time = (new Date().getTime() / 1000);
                return Long.parseLong(entity.getVip_time()) >= time ? false : true;
            }
        }
        return true;
    }

    /**
     * Returns the path of the ad clip, or an empty string when no ad song exists. As a side effect
     * it stores the ad as currentSong and shows the web button only when the ad has a non-empty
     * pic_s link.
     */
    String fetchAdUrl() {
        String adPath = "";
        SongEntity entity = SongInfoManager.getInstance().getAdSong(context);
        if (entity != null) {
            currentSong = entity;
            if (currentSong.getPic_s().length() == 0) {
                bannerWebBtn.setVisibility(View.GONE);
            } else {
                bannerWebBtn.setVisibility(View.VISIBLE);
            }
            adPath = SongInfoManager.getInstance().getAdPath(context, entity);
        }
        return adPath;
    }

    /**
     * Throws if playIndex is outside fileList; every index change in this class wraps into range.
     */
    FileModel currentFile() {
        return fileList.get(playIndex);
    }

    /**
     * Starts the banner ad controller only when the isShow preference is 0.
     */
    void showAdBanner() {
        if (PreferenceStore.getInstance().getIntOrZero("isShow") == 0) {
            adHelper = new BannerAdController(this, adViews, itemDelImg);
            adHelper.start();
        }
    }

    /**
     * Advances playIndex with wrap-around, e.g. index 3 of 4 becomes 0, except in single-loop
     * mode; the title is refreshed either way.
     */
    void nextIndex() {
        if (playMode != 1) {
            playIndex++;
            if (playIndex < 0) {
                playIndex = fileList.size() - 1;
            } else if (playIndex == fileList.size()) {
                playIndex = 0;
            }
        }

        FileModel model = currentFile();
        titleText.setText(model.getName().toString());

    }

    /**
     * Shows the proxy's cached percent as the secondary seek progress and loading text; a seek is
     * only allowed up to this point.
     */
    @Override
    public void onCacheAvailable(File file, String url, int percents) {
        seekBar.setSecondaryProgress(percents);
        Log.d("VideoViewPlayer", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percents, file, url));
        if (percents <= 100) {
            loadRateText.setText(percents + "%");
        }

        // On the first 100% for the item, it records the file as downloaded or updates its stored
        // progress, clears the streaming mark and resets all error tracking.
        if (percents == 100 && !cacheDone) {
            PreferenceStore.getInstance().putInt("ischecknum", 0);
            cacheDone = true;
            FileModel model = currentFile();
            if (!AppDataStore.contains(context, model.getUrl())) {
                model.setStates(0);
                model.setProgress(100);
                model.setUpdateTime(new Date().getTime() + "");
                AppDataStore.insert(context, model);
                model.setStatus(6);
                FileModelEvent event = new FileModelEvent();
                event.setFileModel(model);
                event.setTag("2");
                event.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
                // 通知更新
                EventBus.getDefault().post(event);
            } else {
                AppDataStore.updateProgress(context, model.getUrl(), percents);
            }
            CommonUtils.clearStreaming(model, context);
            positions.clear();
            errorModels.clear();
            errorCount = 0;
        }
    }

    /**
     * Stops pending ad tasks, the ad controller, the popup and playback, and detaches the proxy
     * listener so the shared proxy no longer calls into this activity.
     */
    @Override
    public void onDestroy() {
        Log.d("VideoViewPlayer1", "=====onDestroy==");
        uiHandler.removeCallbacks(showAdTask);
        if (adHelper != null) {
            adHelper.stop();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        videoView.stopPlayback();
        MyProxyCacheManager proxy = MyProxyCacheManager.getInstance();
        proxy.setCacheAvailableListener(null);
    }

    /**
     * Saves the position for onResume, stops the ad controller, cancels pending retry and
     * progress-check tasks, and stops ticking.
     */
    @Override
    public void onPause() {
        Log.d("VideoViewPlayer1", "=====onPause==");
        savedPosition = videoView.getCurrentPosition();
        if (adHelper != null) {
            adHelper.stop();
        }
        uiHandler.removeCallbacks(progressCheckTask);
        uiHandler.removeCallbacks(skipAdTask);
        super.onPause();

        progressTicker.stopTicking();
    }

    /**
     * Restarts the video from the saved position only if the user had not paused, then resumes
     * ticking and resumes or stops the banner ads by the current VIP state.
     */
    @Override
    public void onResume() {
        Log.d("VideoViewPlayer1", "=====onResume==");
        if (playing) {
            videoView.seekTo(savedPosition);
            videoView.start();
            cancelHideControls();
            scheduleHideControls();
        }
        super.onResume();
        progressTicker.startTicking();
        if (shouldShowAd()) {
            if (adHelper != null) {
                adHelper.resume();
            }
        } else {
            if (adHelper != null) {
                adHelper.stop();
            }
        }
    }

    /**
     * Touches go to the gesture detector first; the activity's default handling only runs when it
     * does not consume the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

}
