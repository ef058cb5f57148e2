/*
 * Shows a picture book page by page in a FlipView and plays each page's audio through
 * MultiMusicService. initData picks a book from the list passed in the launching intent, and
 * presenter.load fetches it. The result arrives in showAges, which builds one SongEntity per page
 * and starts playback at page 0. Page changes from flips, the seek bar or the "action.nextsong"
 * broadcast update pageIndex and currentPath. The flags playing, navState, autoState and
 * serviceIdle are shared by the click handlers, the broadcast receiver and the phone listener;
 * they decide whether the service is started, told to play a path, or toggled. Past the last page,
 * the next book in bookList (wrapping to the first) is loaded after 3 seconds.
 */
package com.drabedex.module.pictrueBook.multisongs;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdController;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.play.MultiMusicService;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.flipview.FlipView;
import com.drabedex.module.common.widget.flipview.OverFlipMode;
import com.drabedex.module.pictrueBook.R;
import com.drabedex.module.pictrueBook.multisongs.model.adapter.SongAdapter;
import com.drabedex.module.share.ShareDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PicturePlayActivity extends BaseActivity implements View.OnClickListener, FlipView.OnFlipListener, FlipView.OnOverFlipListener, SongsContract.SongsView, SongAdapter.ItemListener {
    RelativeLayout topLayout;
    RelativeLayout playLayout;
    ImageView playImg;
    ImageView pageImg;
    ImageView shareImg;
    ImageView likeImg;
    ImageView backImg;
    ImageView tipImage;
    TextView pageText;
    TextView messageText;
    SeekBar seekBar;
    ProgressBar progressBar;
    LinearLayout tipLayout;
    Animation rightToLeftAnim;
    private LocalBroadcastManager broadcastManager;
    private Timer tipTimer;
    private TimerTask tipTask;

    private FlipView flipView;
    LinearLayout advLayout;
    LinearLayout advLayout1;
    ImageView itemDelImg;
    BannerAdController adBanner;
    private SongAdapter pageAdapter;

    UserEntity user;
    /**
     * Counts forward over-flips on the last page so that only the first one schedules the next
     * book. The delayed task resets it to 0.
     */
    private int overFlipCount=0;
    /**
     * One entry per page of the current book, rebuilt in showAges. pageIndex, the seek bar and the
     * flip adapter all index into it.
     */
    private List<SongEntity> pageSongs = new ArrayList<>();
    /**
     * Books passed in by the caller; bookIndex selects the one being shown and is advanced
     * cyclically at the end of a book.
     */
    private List<SongEntity> bookList = new ArrayList<>();
    SongsPresenterImpl presenter;
    SongEntity currentSong = new SongEntity();
    private String currentPath = "";//当前正在播放 的音乐文件
    private String currentSid="";
    private String highPlayUrl = "";
    private String bigPic = "";
    private int bookIndex = 0;
    private long playedTime = 0;

    private String smallPic="";

    Intent serviceIntent = null;
    /**
     * Goes false once startService has been called and back to true after stopService. While true,
     * play requests start the service; otherwise they are sent as local broadcasts.
     */
    private boolean serviceIdle = true; //服务是否闲置
    /**
     * Set when "action.nextsong" arrives in manual page mode. It lets the page-mode button and
     * page taps re-arm the auto-flip tip, and it is cleared by the play button and by seek-bar
     * dragging.
     */
    private boolean timedFlip = false; //是否触发定时翻页
    private int pageIndex = 0;
    private boolean playing = false;
    /**
     * Set when the player reports stop code 3 while playing; the phone listener then resumes
     * playback once a call ends.
     */
    private boolean stoppedByUser = false;
    private boolean inCall = false;

    private Handler handler = new Handler();
    /**
     * Each handled message calls onTick(0) and sends another message 500 ms later, so a single
     * message starts a repeating tick.
     */
    final TickHandler tickHandler = new TickHandler();

    /**
     * Values used: 0 for no pending page change; 1 after the user or the flip view changed the
     * page, so the next togglePlayback plays the new path; 2 after a manual-mode
     * "action.nextsong", which makes the next play-button press skip the broadcast.
     */
    int navState = 0;
    /**
     * 1 after togglePlayback toggled the player with playorpause, 0 after it started a path. While
     * it is 1 (or navState is 1), an auto-mode "action.nextsong" moves the page without playing
     * it.
     */
    int autoState = 0;

    int screenWidth = 0;
    int screenHeight = 0;

    //	用于切换回来的保存数据
    SharedPreferences prefs = null;
    SharedPreferences secondaryPrefs = null;
    List<View> adViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_play);
        // Result code 2 is set for the caller up front, so it is delivered whenever the activity
        // finishes.
        setResult(2, new Intent());
        // The order matters: initData sets pageImg's icon, so the views must exist first, and
        // initServices registers receivers through broadcastManager, which initData creates.
        initViews();
        initData();
        initServices();
        // After 3 seconds this puts the window into full screen through setFullScreen(false).
        scheduleControlsHide();
    }

    protected void initViews() {
        tipLayout = findViewById(R.id.tip_layout);
        advLayout1 = findViewById(R.id.adv_layout_1);
        advLayout = findViewById(R.id.adv_layout);
        itemDelImg = findViewById(R.id.item_del_img);
        topLayout = findViewById(R.id.multi_song_top_layout);
        playLayout = findViewById(R.id.multi_song_play_layout);
        playImg = findViewById(R.id.multi_song_play_img);
        pageImg = findViewById(R.id.multi_song_page_img);
        backImg = findViewById(R.id.multi_song_back_img);
        shareImg = findViewById(R.id.multi_song_share_img);
        likeImg = findViewById(R.id.multi_song_like_img);
        tipImage = findViewById(R.id.tip_image);
        pageText = findViewById(R.id.multi_song_page_tv);
        messageText = findViewById(R.id.tv_message);
        seekBar = findViewById(R.id.multi_song_seekbar);
        progressBar = findViewById(R.id.progress);
        flipView = findViewById(R.id.flip_view);
        playImg.setOnClickListener(this);
        pageImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        likeImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                navState = 1;
                updatePlayIcon(playing);
                scheduleControlsHide();
                if (pageSongs != null && pageSongs.size() > 0) {
                    currentPath = pageSongs.get(pageIndex).getPlayurl();
                }
                if (playing) {
                    playCurrentSong();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.setVisibility(View.GONE);
                        playLayout.setVisibility(View.GONE);
                    }
                }, 3000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging cancels any pending auto-flip tip and its timer, and keeps the control
                // bars visible while the thumb moves.
                timedFlip = false;
                cancelTimers();
                topLayout.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress values at or beyond pageSongs.size() are ignored, because the
                    // end-of-book handlers set the bar to size() as a marker. With 10 pages,
                    // dragging to 9 flips to the tenth page and shows "10/10", while 10 does
                    // nothing.
                    if (progress < pageSongs.size()) {
                        flipView.flipTo(progress);
                        pageIndex = progress;
                        pageText.setText((progress+1) + "/" + pageSongs.size());
                    }
                }
            }
        });
    }

    protected void initData() {
        user = UserManager.getUser();
        updatePageModeIcon();
        // 获取屏幕尺寸
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        presenter = new SongsPresenterImpl(this);
        // The launching intent must carry a "picsList" bundle; the book list comes from its
        // "bookPicList" entry.
        if (getIntent().getBundleExtra("picsList").getSerializable("bookPicList") != null) {
            bookList = (List<SongEntity>) getIntent().getBundleExtra("picsList").getSerializable("bookPicList");
        }
        if (bookList != null && bookList.size() > 0) {
            // bookPos defaults to 0 when absent, and it must be a valid index into bookList
            // because it is used directly below.
            if (String.valueOf(getIntent().getIntExtra("bookPos",0))!=null) {
                bookIndex = getIntent().getIntExtra("bookPos",0);
            }
            bigPic=bookList.get(bookIndex).getPic_b();
            highPlayUrl = bookList.get(bookIndex).getPlayurl_h();
            // Loading is asynchronous; the page data comes back through showAges.
            presenter.load(highPlayUrl);
        }
        // 动画定义
        rightToLeftAnim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        rightToLeftAnim.setInterpolator(new AccelerateInterpolator(2.0f));
        // The tip animation repeats until cancelTimers clears it from tipImage.
        rightToLeftAnim.setRepeatCount(Animation.INFINITE);
        rightToLeftAnim.setRepeatMode(Animation.RESTART);
    }

    @Override
    protected void initServices() {
        // 注册播放控制器广播
        registerReceivers();
        // 监听来电挂断去电等
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state listening stays active until onDestroy sets LISTEN_NONE.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // 初始化广告
        if (shouldShowAds()) {
            initBanner();
        }
    }

    /**
     *  广告条初始化
     */
    void initBanner() {
        // Only advLayout is handed to the banner controller; tapping the delete icon leads to the
        // remove-ads screen (request 8), or to login first (request 7) when no user is signed in.
        adViews.add(advLayout);
        adBanner = new BannerAdController(this, adViews,itemDelImg);
        adBanner.setVisible(true);
        adBanner.restart();

        itemDelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    ARouter.getInstance().build("/me/removeads").navigation(PicturePlayActivity.this, 8);
                } else {
                    ToastUtils.show("请先登录...");
                    ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1).navigation(PicturePlayActivity.this, 7);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is re-read on every result because login or the remove-ads screen may have
        // changed it.
        user = UserManager.getUser();
        // After login returns, a signed-in user is sent straight on to the remove-ads screen;
        // after that screen returns, the banner is stopped if ads are no longer due.
        if (requestCode == 7) {
            if (user != null) {
                ARouter.getInstance().build("/me/removeads").navigation(this, 8);
            }
        } else if (requestCode == 8) {
            if (user != null) {
                if (!shouldShowAds()) {
                    // 把banner隐藏掉
                    if (adBanner != null) {
                        adBanner.stop();
                    }
                }
            }
        }
    }

    /**
     * 是否决定显示 banner ad
     */
    boolean shouldShowAds() {
        // Ads show when no user is signed in, or when vip parses to 0 and vip_time is below
        // TimeUtils.now() divided by 1000. For example, vip "0", vip_time "100" and a divided now
        // of 200 give true; any non-zero vip gives false.
        boolean showAds = false;
        if (user != null) {
            if (StringUtils.toLong(user.getVip()) == 0 && StringUtils.toLong(user.getVip_time()) < (TimeUtils.now() / 1000)) {
                showAds = true;
            }
        } else {
            showAds = true;
        }
        return showAds;
    }

    /**
     * Posted by scheduleControlsHide; it only switches the window to full screen and leaves the
     * bars to their own delayed hides.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setFullScreen(false);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                tipLayout.setBackgroundResource(R.color.black_alpha40);
                tipImage.setVisibility(View.VISIBLE);
                tipImage.startAnimation(rightToLeftAnim);
            }
        }
    };

    private void scheduleControlsHide() {
        // Each call posts another run; earlier posts are not removed, so repeated taps queue
        // several runs.
        handler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * true replaces every window flag with FLAG_TRANSLUCENT_STATUS, which also drops
     * FLAG_FULLSCREEN and shows the status bar. false ORs in FLAG_FULLSCREEN and adds
     * FLAG_LAYOUT_NO_LIMITS.
     */
    private void setFullScreen(boolean judge) {
        if (judge) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void registerReceivers() {
        IntentFilter playbackFilter = new IntentFilter();
        playbackFilter.addAction("action.nextsong");
        playbackFilter.addAction("action.play");
        playbackFilter.addAction("action.next");
        playbackFilter.addAction("action.updateplayedtime");
        playbackFilter.addAction("action.songcatid");
        playbackFilter.addAction("action.page");
        playbackFilter.addAction("action.playorpausemp3");
        playbackFilter.addAction("action.errorplay");
        // The player actions arrive only as local broadcasts.
        broadcastManager.registerReceiver(playbackReceiver, playbackFilter);
        // The noisy-audio action uses the same receiver and is handled apart from the player
        // actions. It is a system broadcast, which never arrives on LocalBroadcastManager.
        IntentFilter audioFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(playbackReceiver, audioFilter);
    }

    /**
     * Stores the current sid and page index in the private "music" preferences. commit() writes
     * synchronously before returning.
     */
    void savePlaybackState() {
        prefs = getSharedPreferences("music", Context.MODE_PRIVATE);
        //实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = prefs.edit();
        //用putString的方法保存数据
        editor.putString("sid", currentSid);
        editor.putInt("playmusic_current_position", pageIndex);
        //提交当前数据
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is bound only between onResume and onPause.
        BasePresenter.get(this).bind(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePresenter.get(this).unbind();
        // Leaving the screen drops any pending auto-flip tip.
        cancelTimers();
    }

    private final class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onTick(0);
            sendEmptyMessageDelayed(0, 500);
        }
    }

    private void onTick(int time) {

    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled and
     * scheduleAutoFlip builds new ones. The tip view and its background are reset as well, so this
     * must run on the main thread.
     */
    private void cancelTimers() {
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }

        if (tipTask != null) {
            tipTask.cancel();
            tipTask = null;
        }

        tipImage.clearAnimation();
        tipImage.setVisibility(View.GONE);
        tipLayout.setBackgroundResource(0);
    }

    /**
     * Shows the tip once, 10 seconds after the call, by posting message 2 to tipHandler. A
     * TimerTask can be scheduled only once, so each caller runs cancelTimers() first.
     */
    private void scheduleAutoFlip() {
        if (tipTimer == null) {
            tipTimer = new Timer();
        }
        if (tipTask == null) {
            tipTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = tipHandler.obtainMessage();
                    msg.what = 2;
                    tipHandler.sendMessage(msg);
                }
            };
        }
        tipTimer.schedule(tipTask, 10 * 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner is hidden in landscape and shown again in portrait only while shouldShowAds
        // still holds.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (adBanner != null) {
                adBanner.setVisible(false);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adBanner != null) {
                if (shouldShowAds()) {
                    adBanner.setVisible(true);
                }
            }
        }
    }

    @Override
    public void onItemClick() {
        cancelTimers();
        if (PreferenceStore.getInstance().getIntOrZero("switchmode") == 1) {
            if (playing) {
                if (timedFlip) {
                    scheduleAutoFlip();
                }
            }
        }
        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
        } else {
            // Showing the bars also shows the status bar; it returns to full screen after 3
            // seconds, while the bars hide after 2.
            setFullScreen(true);
            topLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            scheduleControlsHide();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    topLayout.setVisibility(View.GONE);
                    playLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public void onLoadingComplete2() {
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled2() {
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed2() {
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
    }

    private void togglePlayback() {
        // While the service is idle (not started yet, or stopped), a call starts it with path and
        // page. Other calls go by broadcast: the new page's path is played when a page was just
        // changed (navState 1) and playback is stopped; otherwise the player is toggled with
        // playorpause and autoState becomes 1.
        if (serviceIdle == true) {
            serviceIntent = new Intent(this, MultiMusicService.class);
            serviceIntent.setPackage("com.drabedex.module.common.play");
            serviceIntent.setAction("play");
            serviceIntent.putExtra("path", currentPath);
            serviceIntent.putExtra("progress", pageIndex);
            startService(serviceIntent);
            serviceIdle = false;//启动成功
            autoState = 0;
        } else {
            // This branch runs only when navState is 1 and playing is false. It plays the new
            // page's path and leaves the player untoggled. With navState 1 and playing true, or
            // navState 0, control goes to the playorpause branch instead.
            if (navState == 1 && (navState != 1 || playing == false)) {
                if (navState == 1 && playing == false) {
                    navState = 0;
                    autoState = 0;//on
                    Intent intent = new Intent();
                    intent.setPackage("com.drabedex.module.common.play");
                    intent.setAction("action.playmusic");
                    intent.putExtra("path", currentPath);
                    broadcastManager.sendBroadcast(intent);
                    serviceIdle = false;
                }
            } else {
                autoState = 1;//off
                if (navState == 1) {
                    navState = 0;
                }
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.module.common.play");
                intent.setAction("action.playorpause");
                broadcastManager.sendBroadcast(intent);
                serviceIdle = false;
            }
        }
    }

    private void updatePlayIcon(boolean isPlaying) {
        if (isPlaying == true) {
            playImg.setImageResource(R.drawable.mp3playback_icon_suspend);
        } else {
            playImg.setImageResource(R.drawable.mp3playback_icon_play);
        }
    }

    @Override
    public void onPageFlipped(FlipView view, int position, long id) {
        cancelTimers();
        navState = 1;
        updatePlayIcon(playing);
        Log.e("111---","888--------");
        seekBar.setProgress(position);
        pageIndex = position;
        // get() runs before the range check below, so position must already be a valid page here.
        currentPath = pageSongs.get(pageIndex).getPlayurl();
        pageText.setText((position+1) + "/" + pageSongs.size());
        flipView.flipTo(position);
        if (position < 0 || position >= pageSongs.size()) {
            autoState = 0;
        } else {
            if (playing) {
                playCurrentSong();
            }
        }
    }

    @Override
    public void onOverFlip(FlipView view, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {
        Log.e("onOverFlip", "-----111------" + pageIndex);
        Log.e("onOverFlip", "-----222------" + (pageSongs.size() - 1));
        if (pageIndex == pageSongs.size()-1) {
            seekBar.setProgress(pageSongs.size());
            Log.e("overFlippingPrevious","-----------"+overFlippingPrevious);
            Log.e("overFlipDistance","-----------"+overFlipDistance);
            if (!overFlippingPrevious&&overFlipDistance>0) {
                overFlipCount=overFlipCount+1;
                if (overFlipCount==1) {
                    cancelTimers();
                    ToastUtils.show("已是最后一页，即将进入下一首");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            overFlipCount=0;
                            if (bookIndex < bookList.size()-1) {
                                bookIndex = bookIndex + 1;
                            } else {
                                bookIndex = 0;
                            }
                            bigPic = bookList.get(bookIndex).getPic_b();
                            highPlayUrl = bookList.get(bookIndex).getPlayurl_h();
                            presenter.load(highPlayUrl);
                        }
                    }, 3000);
                }
            }
        }
    }

    @Override
    public void showAges(List<AgeEntity> ageslist) {
        pageSongs.clear();
        pageIndex = 0;
        if (ageslist!=null) {
            // Only the first AgeEntity is used; its contents seed the page list.
            pageSongs.addAll(ageslist.get(0).getCat_contents());
        }
        if (pageSongs != null && pageSongs.size() > 0) {
            // Only the loaded entries get song type 1; the pages generated below set just a
            // picture and a play URL.
            for (SongEntity songEntity : pageSongs) {
                songEntity.setSongType(1);
            }
            currentSong = pageSongs.get(pageIndex);
            currentPath=currentSong.getPlayurl();
            smallPic=currentSong.getPic_s();
            currentSid=currentSong.getConid()+"";

            seekBar.setProgress(0);
            // pic_bh of the first entry gives the page count and must parse as an integer. It sets
            // the seek bar maximum, the "1/n" text and the loop bound below.
            seekBar.setMax(Integer.valueOf(pageSongs.get(0).getPic_bh()));
            pageText.setText("1" + "/" + pageSongs.get(0).getPic_bh());
            // The like state and the like button both refer to the first entry, which stands for
            // the whole book.
            updateLikeIcon(pageSongs.get(0));
            String firstPic=pageSongs.get(0).getPic_s();
            String firstTxt=pageSongs.get(0).getPlayurl();
            // Pages 2..n are derived by cutting the last 5 characters from the first entry's URLs
            // and appending the page number and extension. For example, "book/1.jpg" and
            // "book/1.mp3" give "book/2.jpg" and "book/2.mp3" for i = 1.
            for (int i = 1; i < Integer.valueOf(pageSongs.get(0).getPic_bh()); i++) {
                SongEntity songEntity=new SongEntity();
                String picPrefix = firstPic.substring(0,firstPic.length()-5);
                String audioPrefix=firstTxt.substring(0,firstTxt.length()-5);
                songEntity.setPic_s(picPrefix+ (i + 1) +".jpg");
                songEntity.setPlayurl(audioPrefix+ (i + 1) +".mp3");
                pageSongs.add(songEntity);
            }
            pageAdapter = new SongAdapter(this, pageSongs);
            pageAdapter.setListener(this);
            flipView.setAdapter(pageAdapter);
            flipView.setOnFlipListener(this);
            flipView.setOverFlipMode(OverFlipMode.GLOW);
            flipView.setEmptyView(findViewById(R.id.empty_view));
            flipView.setOnOverFlipListener(this);
            // A pic_b value of "1" requests landscape; anything else, including null, gives
            // portrait. The same value chooses the share dialog's big-picture mode.
            if (bigPic!=null&&bigPic.equals("1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // A newly loaded book starts playing from page 0 right away. togglePlayback() is
            // given a stopped state with a page change, so it plays the new path instead of
            // toggling the old book's audio; `playing` is set after it.
            playing = false;
            navState = 1;
            togglePlayback();
            navState = 0;
            playing = true;
            updatePlayIcon(playing);
            // The control bars are hidden 2 seconds after a book starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    topLayout.setVisibility(View.GONE);
                    playLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void clearSongs() {

    }

    void updateLikeIcon(SongEntity songEntity) {
        if (UserManager.isFavorite(songEntity)) {
            likeImg.setImageResource(R.drawable.picture_book_single_song_play_collect);
        } else {
            likeImg.setImageResource(R.drawable.picture_book_single_song_play_notcollect);
        }
    }

    void updatePageModeIcon() {
        int switchMode = PreferenceStore.getInstance().getIntOrZero("switchmode");
        if (switchMode == 1) {
            pageImg.setImageResource(R.drawable.picture_book_multi_song_page_manual);
        } else {
            pageImg.setImageResource(R.drawable.picture_book_multi_song_page_auto);
        }
    }

    /**
     * Playback resumes after a call only if the player reported stop code 3 while audio was
     * playing. That code also stopped the service, so togglePlayback starts it again with
     * currentPath and pageIndex.
     */
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) { // 电话打进来了
                inCall = true;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) { // 电话已被接起
                inCall = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) { // 电话回到空闲状态
                if (inCall == true) {
                    inCall = false;
                    if (stoppedByUser == true) {
                        togglePlayback();
                        stoppedByUser = false;
                    }
                }
            }
        }
    };


    /**
     * One receiver serves both registrations. Each branch updates the shared flags and the play
     * icon so the UI follows the player.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.nextsong")) {
                // switchmode 0 is automatic paging: the next page is shown and played. Mode 1 only
                // marks a timed flip and arms the 10-second tip.
                if (PreferenceStore.getInstance().getIntOrZero("switchmode") == 0) {
                    if (pageIndex < pageSongs.size() - 1) {
                        pageIndex = pageIndex + 1;
                        seekBar.setProgress(pageIndex);
                        flipView.flipTo(pageIndex);
                        pageText.setText((pageIndex+1) + "/" + pageSongs.size());
                        // The page audio is skipped while a page change is pending (navState 1) or
                        // the player was last toggled (autoState 1).
                        if (navState == 1 || autoState == 1) {
                        } else {
                            playCurrentSong();
                        }
                    } else if (pageIndex == pageSongs.size() - 1) {
                        autoState = 0;
                        seekBar.setProgress(pageSongs.size());
                        playing = false;
                        updatePlayIcon(playing);
                        navState = 1;
                        ToastUtils.show("已是最后一页，即将进入下一首");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                overFlipCount=0;
                                if (bookIndex < bookList.size()-1) {
                                    bookIndex = bookIndex + 1;
                                } else {
                                    bookIndex = 0;
                                }
                                bigPic = bookList.get(bookIndex).getPic_b();
                                highPlayUrl = bookList.get(bookIndex).getPlayurl_h();
                                presenter.load(highPlayUrl);
                            }
                        }, 3000);
                    }
                } else {
                    timedFlip = true;
                    playing = true;
                    navState = 2;
                    updatePlayIcon(playing);
                    cancelTimers();
                    scheduleAutoFlip();
                }
            } else if (action.equals("action.play")) {
                // togglePlayback() runs before `playing` is flipped, as with the play button in
                // onClick.
                togglePlayback();
                if (playing) {
                    playing = false;
                } else {
                    playing = true;
                }
                updatePlayIcon(playing);
            } else if (action.equals("action.next")) {

            } else if (action.equals("action.updateplayedtime")) {

            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (playing) {
                    togglePlayback();
                    playing = false;
                }
                updatePlayIcon(playing);
            }
            // This is a separate if rather than part of the chain above, so the "play" extra is
            // read only for this action. Codes 1 and 2 set and clear playing. Code 3 also saves
            // the state and stops the service, after which serviceIdle makes the next play request
            // start it again.
            if (action.equals("action.playorpausemp3")) {
                int mp3Play = intent.getIntExtra("play", 0);
                if (mp3Play == 1) {
                    if (playing == false) {
                        playing = true;
                        updatePlayIcon(playing);
                        Log.e("111---","555--------");
                    }
                } else if (mp3Play == 2) {
                    if (playing) {
                        playing = false;
                        updatePlayIcon(playing);
                        Log.e("111---","666--------");
                    }
                } else if (mp3Play == 3) {
                    if (playing) {
                        playing = false;
                        stoppedByUser = true;
                        updatePlayIcon(playing);
                        Log.e("111---","777--------");
                    }
                    savePlaybackState();
                    if (serviceIntent != null) {
                        stopService(serviceIntent);
                        serviceIdle = true;
                    }
                }
            }
        }
    };

    @Override
    public void setPresenter(SongsContract.SongsPresenter presenter) {
        // The presenter must be a SongsPresenterImpl; any other implementation fails the cast.
        this.presenter = (SongsPresenterImpl) presenter;
    }

    @Override
    public void onClick(View view) {
        // When navState is 2, the press does not reach the player: it only sets navState to 1 and
        // flips the icon state. The next press then plays the current page through togglePlayback
        // if playing is false.
        if (view.getId() == R.id.multi_song_play_img) {
            timedFlip = false;
            cancelTimers();
            if (navState != 2) {
                togglePlayback();
            } else {
                navState = 1;
            }
            if (playing) {
                playing = false;
            } else {
                playing = true;
            }
            updatePlayIcon(playing);
        } else if (view.getId() == R.id.multi_song_page_img) {
            cancelTimers();
            // The button switches between automatic (0) and manual (1) paging. Switching to manual
            // with a timed flip pending re-arms the tip; switching back to automatic plays the
            // current page at once if a timed flip was pending during playback.
            if (PreferenceStore.getInstance().getIntOrZero("switchmode") == 0) {
                if (playing) {
                    if (timedFlip) {
                        scheduleAutoFlip();
                    }
                }
                ToastUtils.show("手动翻书");
                pageImg.setImageResource(R.drawable.picture_book_multi_song_page_manual);
                PreferenceStore.getInstance().putInt("switchmode", 1);
            } else {
                ToastUtils.show("自动翻书");
                pageImg.setImageResource(R.drawable.picture_book_multi_song_page_auto);
                PreferenceStore.getInstance().putInt("switchmode", 0);
                if (playing) {
                    if (timedFlip) {
                        playCurrentSong();
                    }
                }
            }
        } else if (view.getId() == R.id.multi_song_share_img) {
            if (pageSongs != null && pageSongs.size() > 0) {
                boolean bigDraw=bigPic.equals("1");
                // The share title comes from the first entry and the link is the current page's
                // audio URL. On success the user is re-read, and the share task reward is only
                // reported for a signed-in user.
                new ShareDialog(this,this,bigDraw,R.mipmap.icon,pageSongs.get(0).getTitle(),pageSongs.get(pageIndex).getPlayurl()).setShareListener(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtils.show("分享成功啦");
                        UserEntity user= UserManager.getUser();
                        if (user!=null){
                            ServerSync.rewardShareTask(user);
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
        } else if (view.getId() == R.id.multi_song_like_img) {
            if (pageSongs != null && pageSongs.size() > 0) {
                if (!UserManager.isFavorite(pageSongs.get(0))) {
                    likeImg.setImageResource(R.drawable.picture_book_single_song_play_collect);
                    ToastUtils.show("收藏成功");
                    UserManager.addFavorite(pageSongs.get(0));
                } else {
                    likeImg.setImageResource(R.drawable.picture_book_single_song_play_notcollect);
                    ToastUtils.show("取消收藏");
                    UserManager.removeFavorite(pageSongs.get(0));
                }
            }
        } else if (view.getId() == R.id.multi_song_back_img) {
            onBackPressed();
        }
    }

    /**
     * 播放音乐
     */
    void playCurrentSong() {
        if (pageSongs != null && pageSongs.size() > 0) {
            currentSong = pageSongs.get(pageIndex);
            if (currentSong != null) {
                currentPath = currentSong.getPlayurl();
            }
            if (serviceIdle == true) {
                serviceIntent = new Intent(this, MultiMusicService.class);
                serviceIntent.setPackage("com.drabedex.module.common.play");
                serviceIntent.setAction("play");
                serviceIntent.putExtra("path", currentPath);
                startService(serviceIntent);
                serviceIdle = false;//启动成功
            } else {
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.module.common.play");
                intent.setAction("action.playmusic");
                intent.putExtra("path", currentPath);
                broadcastManager.sendBroadcast(intent);
                serviceIdle = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // State is saved before teardown. The receiver is unregistered from both the local manager
        // and the context because it was registered with each, and the service is stopped if this
        // activity started it.
        savePlaybackState();
        cancelTimers();
        broadcastManager.unregisterReceiver(playbackReceiver);
        unregisterReceiver(playbackReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIdle = true;
        }
        finish();
    }
}
