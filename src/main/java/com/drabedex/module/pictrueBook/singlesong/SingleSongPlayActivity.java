/*
 * Plays a list of songs through a separate music service and mirrors its state on a spinning
 * cover, a seek bar and the control icons. The list comes either from a serialized list in the
 * routed bundle or, failing that, from a category loader whose showSongs callback generates
 * numbered episodes. Both paths end in prepareSongs, which picks the current song and starts the
 * service. After that, the activity and service talk mostly through local broadcasts. The service
 * reports playback start, progress, completion and interruptions, and the activity sends
 * play/pause, seek and track-change requests. Play mode, favorites, downloads, ads and call
 * handling all work from the shared currentIndex and isPlaying state.
 */
package com.drabedex.module.pictrueBook.singlesong;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdController;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.play.MusicService;
import com.drabedex.module.common.support.DownloadPathUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.ClickImageView;
import com.drabedex.module.pictrueBook.R;
import com.drabedex.module.share.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.SaveCallback;

/**
 * Serves as the callback target of the category loader: showSongs receives the loaded list, and
 * the loader itself is kept in the field named presenter.
 */
public class SingleSongPlayActivity extends BaseActivity implements View.OnClickListener, CategoryContract.Presenter {
    //路由传入的参数
    String catPic = "";
    /**
     * Number of episodes that the type-0 path of prepareSongs generates.
     */
    int songNum = 0;
    /**
     * Category id handed to the loader when the bundle carries no usable song list.
     */
    int catId = 0;
    /**
     * Starting index as a string; only the bundle-list path (type 1) parses it.
     */
    String currentSong = "";
    /**
     * May carry a serializable List<SongEntity> under the key singleSongList.
     */
    Bundle extras;

    /**
     * Replaced on every showBanner call, with the previous controller stopped first.
     */
    BannerAdController banner;

    Toolbar toolbar;
    private LocalBroadcastManager localBroadcastManager;
    private DownloadReceiver downloadReceiver;
    private CategoryContract.View2 presenter;
    /**
     * Track length in milliseconds as last reported by the service. It maps seek-bar percent to a
     * position and back.
     */
    private int duration;
    /**
     * Drives a 500 ms progress refresh loop, which is paused while the user drags the seek bar.
     */
    final ProgressHandler progressHandler = new ProgressHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_song_play);
        // Result code 2 is set for the caller up front, so it is returned for every exit.
        setResult(2, new Intent());
        // Injection has to come before initData, which reads extras, catId, currentSong and
        // songNum.
        ARouter.getInstance().inject(this);
        // Views are bound first because the listener and data setup dereference them.
        initViews();
        initListeners();
        initData();
        // Runs after initData because registerReceivers uses localBroadcastManager, which initData
        // creates.
        initService();

    }
    @Override
    protected void initViews() {
        // Binds every view field that later methods use without null checks.
        advLayoutOne=(LinearLayout)findViewById(R.id.adv_layout_1);
        advLayout=(LinearLayout)findViewById(R.id.adv_layout);
        deleteImage=(ImageView)findViewById(R.id.item_del_img);
        currentTimeView = (TextView)findViewById(R.id.single_song_current_time);
        totalTimeView=(TextView)findViewById(R.id.single_song_count_time);

        toolbar = (Toolbar) findViewById(R.id.single_song_toolbar);
        seekBar=(SeekBar)findViewById(R.id.single_song_seekbar);
        faceImage=(ImageView)findViewById(R.id.single_song_face_img);
        faceBackground=(ImageView)findViewById(R.id.single_song_face_bg);
        shareImage=(ClickImageView)findViewById(R.id.single_song_img_share);
        downloadImage=(ClickImageView)findViewById(R.id.single_song_img_download);
        downloadedImage=(ImageView)findViewById(R.id.single_song_img_downloaded);
        collectImage=(ClickImageView)findViewById(R.id.single_song_img_collect);
        lastImage=(ClickImageView)findViewById(R.id.single_song_img_last);
        playImage=(ClickImageView)findViewById(R.id.single_song_img_play);
        nextImage=(ClickImageView)findViewById(R.id.single_song_img_next);
        modeImage=(ClickImageView)findViewById(R.id.single_song_img_mode);
        titleView=(TextView)findViewById(R.id.single_song_title);
    }

    @Override
    protected void initListeners() {
        downloadImage.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        lastImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        modeImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // This is the only place the refresh loop starts. Before the first drag, the
                // displayed progress comes only from action.updateplayedtime broadcasts.
                progressHandler.startProgressUpdates();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops the refresh loop so that handler-driven setProgress calls do not move the
                // thumb under the user's finger.
                progressHandler.stopProgressUpdates();
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek. setProgress calls from updateProgress arrive with
                // fromUser false, so they are not echoed back to the service.
                if (fromUser) {
                    bar.getSecondaryProgress();
                    // Converts percent to milliseconds by multiplying first to keep integer
                    // precision; for example, 25 on a 200000 ms track gives 50000.
                    int value = progress*duration/100;
                    Intent intent = new Intent();
                    intent.setPackage("com.drabedex.module.common.play");
                    intent.setAction("action.recieve_data");
                    intent.putExtra("data", value);
                    // The service reads the target position from the data extra.
                    localBroadcastManager.sendBroadcast(intent);
                }
            }
        });

    }
    protected void initData() {
        seekBar.setPadding(20,0,14,0);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The cached user decides whether ads show; onActivityResult refreshes it after login or
        // ad removal.
        user= UserManager.getUser();
        // A non-empty serialized list is used as is (type 1). Otherwise the category is loaded and
        // showSongs later calls prepareSongs with type 0.
        if (extras != null &&extras.getSerializable("singleSongList")!=null&&((List<SongEntity>) extras.getSerializable("singleSongList")).size()>0) {
            prepareSongs((List<SongEntity>) extras.getSerializable("singleSongList"),1);
        } else {
            Log.e("getData","---------------else");
            // The loader is given this activity, and it reports back through showSongs.
            presenter = new CategoryPresenter(this);
            presenter.loadCategory(catId);
        }
    }

    /**
     * Builds songList, selects the current song, sets up the cover and its rotation, then starts
     * playback. Type 0 generates songNum episodes from the first category entry, and type 1 takes
     * the given list with the index parsed from currentSong. After the branch, songList must be
     * non-empty and currentIndex in range, because get(currentIndex) runs unconditionally.
     */
    protected void prepareSongs(List<SongEntity> catContents,int type) {
        songList=new ArrayList<>();
        allSongs=new ArrayList<>();
        if(type==0){
            currentIndex = 0;
            List<SongEntity> allList = new ArrayList<>();
            String episodeUrl = "";

            for (int i = 0; i < songNum; i++) {
                SongEntity episode = new SongEntity();
                // Every episode reuses the first entry's pictures and high-quality URL; only
                // title, conid and play URL vary per episode.
                episode.setPic_s(catContents.get(0).getPic_s());
                episode.setPlayurl_h(catContents.get(0).getPlayurl_h());
                episode.setPic_bh(catContents.get(0).getPic_bh());
                episode.setSongType(1);
                String title = "";
                // With one entry, each title is the text before the first 第 plus the episode
                // number, so i = 2 gives base + 第3集. With several entries, episode 0 gets the bare
                // base and episode i takes entry i's own title, so the list then needs at least
                // songNum entries.
                if (catContents.size() == 1) {
                    title = catContents.get(0).getTitle().split("第")[0] + "第" + (i + 1) + "集";
                } else {
                    if (i == 0) {
                        title = catContents.get(0).getTitle().split("第")[0];
                    } else {
                        title = catContents.get(i).getTitle();
                    }
                }
                episode.setTitle(title);
                // Conids run consecutively from the first entry's; for example, 500 gives 500,
                // 501, 502.
                episode.setConid(catContents.get(0).getConid() + i);
                Log.e("getData","-----------"+catContents.get(0).getTitle().split("第")[0] + "第" + (i + 1) + "集");
                //按集数替换地址末尾的四位编号
                String playurl = catContents.get(0).getPlayurl();
                // The last 8 characters of the base URL (four digits plus .mp3) are dropped and
                // replaced by the episode number zero-padded to four digits. For example, episode
                // 7 gives ...0007.mp3 and episode 42 gives ...0042.mp3.
                if(i+1<10){
                    episodeUrl = playurl.substring(0, playurl.length() - 8)+"000"+(i+1)+".mp3";
                }else if(i+1<100){
                    episodeUrl = playurl.substring(0, playurl.length() - 8)+"00"+(i+1)+".mp3";
                }else if(i+1<1000){
                    episodeUrl = playurl.substring(0, playurl.length() - 8)+"0"+(i+1)+".mp3";
                }else if(i<10000){
                    episodeUrl = playurl.substring(0, playurl.length() - 8)+(i+1)+".mp3";
                }
                episode.setPlayurl(episodeUrl);
                // downloadTask looks up existing download records by this md5.
                episode.setMd5(StringUtils.md5(episode.getPlayurl()));
                allList.add(episode);
            }
            allSongs.addAll(allList);
            // Both lists hold the same episodes, but songList is the one every other method
            // indexes.
            songList.addAll(allSongs);
        }else if(type==1){
        // This index goes straight into catContents, so the routed value has to be a valid
        // position in that list.
        currentIndex = StringUtils.toInt(currentSong);
            songList.addAll(catContents);
        }
        currentSid="" + songList.get(currentIndex).getConid();
        playedTime=0;
        currentUrl =songList.get(currentIndex).getPlayurl();
        currentEntity=songList.get(currentIndex);

        // A downloaded copy, if one is found, replaces the remote URL as the path sent to the
        // service.
        String localPath = findLocalPath(currentEntity);
        if(!StringUtils.isEmpty(localPath)){
            currentUrl=localPath;
        }
        // The cover always comes from the routed catPic, whatever the song's own picture fields
        // hold.
        currentPicUrl=catPic;
        currentTitle=songList.get(currentIndex).getTitle();

        titleView.setText(currentTitle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) faceImage.getLayoutParams();
        lp.height = dm.heightPixels * 5 / 6;
        lp.width = dm.widthPixels * 5 / 6;
        lp.gravity = Gravity.CENTER;
        faceImage.setLayoutParams(lp);
        resizeImage(faceImage, faceBackground);
        // Shows the play icon until the service reports action.play, which switches it to the
        // pause icon.
        playImage.setImageResource(R.drawable.mp3playback_icon_play);
        // One full turn every 20 s, linear and endless. setPlaying(true) starts it, and each pause
        // re-ranges it from the current angle so the disc resumes where it stopped.
        rotateAnimator = ObjectAnimator.ofFloat(faceImage, "rotation", 0, 360);
        rotateAnimator.setDuration(20000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadFaceImage(currentIndex, catPic);
        // The download badge reflects finished download records; the favorite icon is refreshed
        // later, on action.play.
        updateDownloadIcon(currentEntity);
        updatePlayModeIcon();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts the service with this song's path; the UI switches to playing only when the
        // service broadcasts action.play.
        startPlay();
    }
    UserEntity user;
    LinearLayout advLayoutOne,advLayout;
    ImageView deleteImage;
    List<View> bannerViews = new ArrayList<>();
    /**
     * Ads show for anonymous users. For a logged-in user, they show only when vip parses to 0 and
     * vip_time is below TimeUtils.now()/1000. For example, vip 0 with vip_time 0 shows ads, while
     * any nonzero vip hides them regardless of time.
     */
    boolean shouldShowAd(){
        boolean isShowAd=false;
        if(user!=null){
            if(StringUtils.toInt(user.getVip())==0&&StringUtils.toInt(user.getVip_time())<TimeUtils.now()/1000){
                isShowAd=true;
            }
        }else{
            isShowAd=true;
        }
        return isShowAd;
    }
    void showBanner(){
        Log.e("getVipTimeShowBanner", "----------getVipTimeShowBanner");
        // Every call stops the previous controller and builds a new one. It is called on each
        // action.play.
        if (!bannerViews.contains(advLayout)) {
            bannerViews.add(advLayout);
        }
        if (banner != null) {
            banner.stop();
        }
        banner = new BannerAdController(this, bannerViews, deleteImage);
        banner.setVisible(true);
        banner.start();
        // The close icon goes to remove-ads (request 8) for a logged-in user, or to login first
        // (request 7); onActivityResult continues the flow from either request.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user != null){
                    ARouter.getInstance().build("/me/removeads").navigation(SingleSongPlayActivity.this, 8);
                }else{
                    ToastUtils.show("请先登录...");
                    ARouter.getInstance().build("/userCenter/login")
                            .withInt("videoType", 1)
                            .navigation(SingleSongPlayActivity.this, 7);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        user = UserManager.getUser();
        if (requestCode == 7) {
            if (user != null) {
                ARouter.getInstance().build("/me/removeads").navigation(SingleSongPlayActivity.this, 8);
            }
        }else if (requestCode == 8) {
            if (user != null&&!shouldShowAd()) {
                if (banner != null)
                    banner.stop();
            }
        }
    }
    /**
     * Gives the cover a 750 by 610 box scaled to the screen width. For example, a 1080 px screen
     * gives scale 1.44 and 1080 by 878.
     */
    private void resizeImage(ImageView mFaceImg, ImageView mFaceBg) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float mWidth = 750.0f;
        float mHeight = 610.0f;
        float scale = dm.widthPixels / mWidth;
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams((int) (mWidth * scale), (int) (mHeight * scale));
        mFaceImg.setLayoutParams(mParams);
    }
    List<SongEntity> songList;
    List<SongEntity> allSongs;

     /**
      * Looks in each download directory for a file named md5(playurl) plus the URL's extension. It
      * returns that file's path, or an empty string when none exists. The loop does not stop
      * early, so if several directories hold the file, the last one listed wins.
      */
     String findLocalPath(SongEntity songEntity) {
        String mDownPath="";
        List<String> mDownList = DownloadPathUtils.getDownloadPaths(this);
        for (String path : mDownList) {
            String extension = StringUtils.getExtension(songEntity.getPlayurl());
            String mDownName = StringUtils.md5(songEntity.getPlayurl()) + extension;
            File mLocalFile = new File(path, mDownName);
            if (mLocalFile.exists()) {
                mDownPath = mLocalFile.getPath();
            }
        }
        return mDownPath;
    }
    /**
     * A song counts as downloaded when some record with progress 100 and status 7 has the same
     * playurl. Status 7 is the value the download broadcast reports on completion. All such
     * records are queried on every call.
     */
    public boolean isDownloaded(DownSongEntity songEntity) {
        boolean isDown=false;
        List<DownSongEntity> entityOldList = DataSupport
                .where("progress = ? and status = ?", String.valueOf(100), String.valueOf(7)).order("down_time asc, star desc")
                .find(DownSongEntity.class);
        for (int i = 0; i < entityOldList.size(); i++) {
            if (entityOldList.get(i).getPlayurl().equals(songEntity.getPlayurl())) {
                isDown = true;
                break;
            }
        }
        return isDown;
    }
    void updateDownloadIcon(SongEntity songEntity) {
        DownSongEntity entity = UserManager.toDownSongEntity(songEntity);
            // The badge is shown or hidden on every call, so switching songs also clears it.
            if (isDownloaded(entity)) {
                downloadedImage.setVisibility(View.VISIBLE);
            } else {
                downloadedImage.setVisibility(View.GONE);
            }

    }

    void updatePlayModeIcon() {
        // Mode 1 is single-song repeat and 2 is random. Anything else, including an unset value
        // read as 0, is list loop. onSongCompleted and the mode button use the same codes.
        if (PreferenceStore.getInstance().getIntOrZero("playmode") == 1) {
            modeImage.setImageResource(R.drawable.mp3playback_icon_single);
        } else if (PreferenceStore.getInstance().getIntOrZero("playmode") == 2) {
            modeImage.setImageResource(R.drawable.mp3playback_icon_random);
        } else {
            modeImage.setImageResource(R.drawable.mp3playback_icon_loop);
        }
    }
    boolean isCollected = false;
    void updateCollectIcon(SongEntity songEntity) {
        // Mirrors UserManager's favorite state in both the icon and isCollected.
        final boolean collect = UserManager.isFavorite(songEntity);
        if (collect) {
            collectImage.setImageResource(R.drawable.picture_book_single_song_play_collect);
            isCollected = true;
        } else {
            collectImage.setImageResource(R.drawable.picture_book_single_song_play_notcollect);
            isCollected = false;
        }
    }
    boolean isReady = true;
    void loadFaceImage(int position, String picUrl) {
        if (String.valueOf(position) != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half resolution in RGB_565 and skips the memory cache, which reduces
            // memory for a large cover image; the disk cache still avoids refetching.
            options.inSampleSize = 2;
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                    .cacheOnDisk(true).decodingOptions(options).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.NONE).build();
            ImageLoader.getInstance().displayImage(picUrl, faceImage, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The circular crop makes the cover look like a disc while rotateAnimator
                    // spins it.
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), loadedImage);
                    roundedBitmapDrawable.setCircular(true);
                    faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    faceImage.setImageDrawable(roundedBitmapDrawable);
                    // Resets the rotation range to 0 to 360 for the newly shown image.
                    rotateAnimator.setFloatValues(0, 360);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });
        } else {
            faceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_background_image));
        }
    }
    /**
     * Set when the service has been stopped (interruption or destroy). The next play request then
     * starts the service again instead of broadcasting to it.
     */
    private boolean needStartService = false;
    SharedPreferences preferences = null;
    Intent serviceIntent = null;
    private String cachedPath="";
    private String currentTitle="";
    private String currentPicUrl="";
    ClickImageView shareImage, downloadImage, collectImage, lastImage, playImage, nextImage, modeImage;
    ImageView faceImage, faceBackground,downloadedImage;
    TextView titleView,currentTimeView,totalTimeView;
    SeekBar seekBar;
    ObjectAnimator rotateAnimator;
    /**
     * Song whose path was last handed to the service.
     */
    SongEntity currentEntity = new SongEntity();
    private String currentUrl="";
    /**
     * Index into songList shared by navigation, UI refresh, downloads, favorites and sharing.
     */
    private int currentIndex = 0;
    private String cachedUrl = "";
    @Override
    protected void initService() {
        registerReceivers();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     *  开始播放新音频
     */
    void startPlay(){
        // Plays only with a non-empty path, and sends no progress extra, so the service starts
        // from the beginning.
        if (currentUrl != null && !currentUrl.equals("")) {
            if (currentEntity != null) {
                serviceIntent = new Intent(this, MusicService.class);
                serviceIntent.setPackage("com.drabedex.module.common.play");
                serviceIntent.setAction("play");
                serviceIntent.putExtra("path", currentUrl);
                startService(serviceIntent);
                needStartService = false;
            }
        }
    }
    private String currentSid="";
    /**
     * Static, so the 500 ms next/previous debounce carries across instances of this activity.
     */
    private static long lastClickTime;
    /**
     * If the service was stopped, starts it again at the position savePlayState stored. Otherwise
     * it asks the running service for the opposite of isPlaying. Callers update isPlaying
     * themselves afterwards, so it must still hold the old state when this runs.
     */
    private void togglePlay() {
        //如果需要重新启动service
        if (needStartService) {
            preferences = getSharedPreferences("music", Context.MODE_PRIVATE);
            if (preferences != null) {
                // Reads the same key that savePlayState writes, defaulting to the start of the
                // track.
                playedTime = preferences.getInt("playmusic_current_time_system", 0);
            }
            serviceIntent = new Intent(this, MusicService.class);
            serviceIntent.setPackage("com.drabedex.module.common.play");
            serviceIntent.setAction("play");
            serviceIntent.putExtra("path", currentUrl);
            //告知服务中的音乐播放器它应该从什么位置开始播放音乐
            serviceIntent.putExtra("progress", playedTime);
            startService(serviceIntent);
            needStartService = false;
        } else {
            Intent intent = new Intent();
            intent.setPackage("com.drabedex.module.common.play");
            intent.setAction("action.playorpause");
            intent.putExtra("isplaying", !isPlaying);
            localBroadcastManager.sendBroadcast(intent);
            needStartService = false;
        }
    }
    /**
     *  注册广播接收器
     */
    private void registerReceivers() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("action.nextsong");
        intentfilter.addAction("action.play");
        intentfilter.addAction("action.next");
        intentfilter.addAction("action.updateplayedtime");
        intentfilter.addAction("action.songcatid");
        intentfilter.addAction("action.page");
        intentfilter.addAction("action.playorpausemp3");
        intentfilter.addAction("action.errorplay");
        // One receiver handles both the local service events and the system noisy-audio broadcast,
        // so onDestroy has to unregister it from both.
        localBroadcastManager.registerReceiver(playbackReceiver, intentfilter);
        // Headphone unplugging is a system broadcast, which never arrives on LocalBroadcastManager.
        IntentFilter mFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(playbackReceiver, mFilter);
    }
    /**
     * 1 once the service has reported action.play, and 0 after a completion or a next/previous
     * tap. The play button is ignored while it is 0.
     */
    int musicStartFlag=0;
    /**
     * 接收广播
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sent when a track finishes. The spin stops at its angle, then onSongCompleted
            // chooses the next song by play mode.
            if (action.equals("action.nextsong")) {
                musicStartFlag = 0;
                 if(rotateAnimator!=null) {
                 rotateAnimator.cancel();
                // Cancel, then re-range from the current angle so the next start continues
                // smoothly. For example, stopping at 90 gives 90 to 450.
                float currentValue = (float) rotateAnimator.getAnimatedValue();
                rotateAnimator.setFloatValues(currentValue, currentValue + 360);
                 }
                onSongCompleted();
                Log.e("completeReceiver","-------------action.nextsong");
            } else if (action.equals("action.play")) {
                Log.e("completeReceiver","-------------action.play");
                // The service confirmed playback. This refreshes the title, cover, favorite and
                // download icons and the spin, then shows ads if they apply.
                if (songList != null && songList.size() > 0) {
                    musicStartFlag = 1;
                    currentTimeView.setText("00:00");
                currentPicUrl = songList.get(currentIndex).getPic_s();
                currentTitle= songList.get(currentIndex).getTitle();
                titleView.setText(currentTitle);
                isPlaying=true;
                loadFaceImage(currentIndex, catPic);
                updateCollectIcon(songList.get(currentIndex));
                updateDownloadIcon(currentEntity);
                playImage.setImageResource(R.drawable.mp3playback_icon_suspend);
                setPlaying(isPlaying);
                //中间加入广告的一系列逻辑
                if (shouldShowAd()) {
                    showBanner();
                }
                }
            }else if (action.equals("action.next")) {//下一首
                playNext();
            } else if (action.equals("action.updateplayedtime")) {
                // Both values arrive in milliseconds, the unit formatTime expects.
                duration = intent.getIntExtra("duration", 0);
                playedTime = intent.getIntExtra("playedTime", 0);
                updateProgress(duration);
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                //音频输出即将变为外放（如耳机拔出）时暂停
                Log.e("completeReceiver","---isplaying-777--"+isPlaying);
                // Pauses through togglePlay only when playing, then records the paused state
                // locally so the icon and spin update below.
                if (isPlaying) {
                    togglePlay();
                    isPlaying=false;
                }
                if (isPlaying) {
                    playImage.setImageResource(R.drawable.mp3playback_icon_suspend);
                } else {
                    if(rotateAnimator!=null) {
                        rotateAnimator.cancel();
                        float currentValue = (float) rotateAnimator.getAnimatedValue();
                        rotateAnimator.setFloatValues(currentValue, currentValue + 360);
                    }
                    playImage.setImageResource(R.drawable.mp3playback_icon_play);
                }
            }
            // Service-reported state change: 1 play, 2 pause, 3 interruption. Each case checks
            // isPlaying first so a repeated report does not redo the UI work.
            if (action.equals("action.playorpausemp3")) {//播放暂停
                int play = intent.getIntExtra("play", 0);
                Log.e("completeReceiver","---play--999-"+play);
                Log.e("completeReceiver","---isplaying-999--"+isPlaying);
                switch (play) {
                    case 1://播放
                        if (!isPlaying) {
                            isPlaying=true;
                            playImage.setImageResource(R.drawable.mp3playback_icon_suspend);
                        }
                        break;
                    case 2://暂停
                        if (isPlaying) {
                            if(rotateAnimator!=null) {
                                rotateAnimator.cancel();
                                float currentValue = (float) rotateAnimator.getAnimatedValue();
                                rotateAnimator.setFloatValues(currentValue, currentValue + 360);
                            }
                            isPlaying=false;
                            playImage.setImageResource(R.drawable.mp3playback_icon_play);
                        }
                        break;
                    case 3://中断播放
                        if (isPlaying) {
                            if(rotateAnimator!=null) {
                                rotateAnimator.cancel();
                                float currentValue = (float) rotateAnimator.getAnimatedValue();
                                rotateAnimator.setFloatValues(currentValue, currentValue + 360);
                            }
                            isPlaying=false;
                            // Only an interruption that found the song playing marks it for
                            // automatic resume when the call ends.
                            pausedByCall=true;
                            playImage.setImageResource(R.drawable.mp3playback_icon_play);
                        }
                        // Stores the position that togglePlay reads when it starts the stopped
                        // service again.
                        savePlayState();
                        if (serviceIntent != null) {
                            stopService(serviceIntent);
                            // From now on, play requests restart the service rather than
                            // broadcasting to it.
                            needStartService = true;
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };
    private boolean autoPlayNext = true;
    private boolean isFinished=false;

    private void setPlaying(boolean playing) {
        // Starting requires rotateAnimator, which prepareSongs creates. Stopping re-ranges from
        // the current angle so the spin resumes where it paused.
        if(playing) {
            rotateAnimator.start();
            playImage.setImageResource(R.drawable.mp3playback_icon_suspend);
        }else{
            if(rotateAnimator!=null) {
                rotateAnimator.cancel();
                float currentValue = (float) rotateAnimator.getAnimatedValue();
                rotateAnimator.setFloatValues(currentValue, currentValue + 360);
            }
            playImage.setImageResource(R.drawable.mp3playback_icon_play);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Download events are handled only between onResume and onPause.
        registerDownloadReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
    }
    /**
     * Runs downloadTask 100 ms after a download tap.
     */
    private Handler handler = new Handler();
    /**
     * Status 6 toasts a download error. Status 7 re-checks the database for the current song and
     * shows its badge if that song is now complete.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null ||!action.equals("com.aspsine.multithreaddownload.demo:action_download_broad_cast")){
                return;
            }
            int status = intent.getIntExtra("extra_status_info", 0);
            int progress = intent.getIntExtra("extra_progress_info", 0);
            String url = intent.getStringExtra("extra_url_info");
            if(url==null){//目标播放地址
                return;
            }
            switch (status) {
                case 6:
                    try {
                        ToastUtils.show("下载错误");
                    } catch (Exception e) {
                    }
                    break;
                case 7:
                    try {
                        if (songList != null && songList.size() > 0) {
                            // Any completed download triggers this check, but the badge appears
                            // only when the current song has a finished record.
                            if (isDownloaded(UserManager.toDownSongEntity(songList.get(currentIndex)))) {
                                ToastUtils.show("下载完成");
                                downloadedImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private void registerDownloadReceiver() {
        // A fresh receiver is created on each resume; onPause unregisters the latest one, keeping
        // registrations paired.
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.aspsine.multithreaddownload.demo:action_download_broad_cast");
        localBroadcastManager.registerReceiver(downloadReceiver, intentfilter);
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloadReceiver);
        }
    }
    /**
     * Looks up a download record by songType 1 and the current song's md5. A record with a
     * positive conid is queued as is. Otherwise the song is converted, saved asynchronously and
     * queued. Both paths call selectNextTask after adding the task.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            if (songList != null && songList.size() > 0) {
                ToastUtils.show("已加入下载队列");
                // Captured before the asynchronous query, so the callback saves the song that was
                // current at tap time even if the index changes meanwhile.
                final SongEntity song = songList.get(currentIndex);
                DataSupport.where("songType = ? and md5 = ?", "1", songList.get(currentIndex).getMd5()).findFirstAsync(DownSongEntity.class).listen(new FindCallback() {
                    @Override
                    public <T> void onFinish(T t_downSongInfo) {
                        DownSongEntity entity = (DownSongEntity) t_downSongInfo;
                        if (entity != null && entity.getConid() > 0) {
                            DownloadManager.getInstance().addTask(entity);
                            DownloadManager.getInstance().selectNextTask();
                        } else {
                            DownSongEntity downSongInfo = UserManager.toDownSongEntity(song);
                            downSongInfo.saveAsync().listen(new SaveCallback() {
                                @Override
                                public void onFinish(boolean success) {

                                }
                            });
                            // Queued without waiting for the asynchronous save to finish.
                            DownloadManager.getInstance().addTask(downSongInfo);
                            DownloadManager.getInstance().selectNextTask();

                        }
                    }
                });
            }

        }
    };
    /**
     * Stores the current conid and position in the music preferences. commit writes synchronously,
     * so the values are stored before the caller stops the service.
     */
    void savePlayState() {
        preferences = getSharedPreferences("music", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sid", currentSid);
        editor.putInt("playmusic_current_time_system", playedTime);
        editor.commit();
    }
    /**
     * The activity's view of the service state, starting as true. The play button, receiver events
     * and completion handling all change it.
     */
    private boolean isPlaying = true;
    private int playedTime=0;
    private boolean pausedByCall = false;
    private boolean inCall = false;
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Ringing or off-hook only marks that a call is in progress; pausing itself comes
                // from the service's interruption event.
                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle reports that do not follow a call are ignored, so nothing resumes
                    // without an earlier ringing or off-hook state.
                    if (inCall) {
                        inCall = false;
                        if (pausedByCall) {
                            // Since the interruption stopped the service, togglePlay starts it
                            // again from the saved position.
                            togglePlay();
                            pausedByCall = false;
                        }
                    }
                    break;
            }
        }
    };
    private String lastSid = "";
    /**
     * Uses message 0 only. Each message refreshes the display and schedules the next one 500 ms
     * later, until removeMessages clears the queue.
     */
    private final class ProgressHandler extends Handler {

        public void startProgressUpdates() {
            sendEmptyMessage(0);
        }

        public void stopProgressUpdates() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            updateProgress(duration);
            sendEmptyMessageDelayed(0, 500);
        }
    }
    private void updateProgress(int duration) {
        // Update timestamps
        String currentTime = formatTime(playedTime);
        currentTimeView.setText(currentTime);
        String countTime = formatTime(duration);
        totalTimeView.setText(countTime);
        // Skipped when duration is 0, which avoids dividing by zero before the service reports a
        // length.
        if (duration > 0) {
            // Percent of the track. For example, 45000 of 180000 ms gives 25.
            int progress = (int) (playedTime * 100 / duration);
            seekBar.setProgress(progress);
            if(lastSid!=currentSid&&currentUrl!=null&&!currentUrl.equals("")){//判断播放进度是否要更新
            }
        }
    }
    /**
     * Formats milliseconds as mm:ss with each part padded to two digits. For example, 125000 gives
     * 02:05 and 6000000 gives 100:00.
     */
    private String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        String minutesText, secondsText;
        minutesText = minutes + "";
        if (minutesText.length() < 2) {
            minutesText = "0" + minutesText;
        }
        secondsText = seconds + "";
        if (secondsText.length() < 2) {
            secondsText = "0" + secondsText;
        }
        return minutesText + ":" + secondsText;
    }
    /**
     * 切换为下一首歌曲
     */
    private void playNext() {
        long currentTime = System.currentTimeMillis();
        // Ignores taps within 500 ms of the previous next or previous tap; the step wraps from the
        // last song to the first.
        if (currentTime - lastClickTime >= 500) {
            if (songList != null && songList.size() > 0) {
                int size = songList.size();
                if (currentIndex + 1 < size) {
                    currentIndex = currentIndex + 1;
                } else {
                    currentIndex = 0;
                }
                updateDownloadIcon(songList.get(currentIndex));
                currentTitle=songList.get(currentIndex).getTitle();
            }
            Log.e("nextSongclick", "------playmusic_position-----" + currentIndex);
            titleView.setText(currentTitle);
            // Only the title and download badge change here; the rest of the UI waits for the
            // service's action.play broadcast.
            playSongAt(currentIndex);
            lastClickTime = currentTime;
        }
    }
    /**
     * Plays songList at currentIndex, which callers set before passing it in, and prefers a
     * downloaded file. It starts a stopped service with the path, or else broadcasts
     * action.playmusic with the path to the running service.
     */
    void playSongAt(int position) {
        if( songList!=null&&songList.size()>0){
            currentEntity=songList.get(currentIndex);
            if (currentEntity != null) {
                currentUrl = currentEntity.getPlayurl();
                String localPath = findLocalPath(currentEntity);
                if (!StringUtils.isEmpty(localPath)) {
                    currentUrl = localPath;
                }
                currentTitle=currentEntity.getTitle();
                currentSid="" + currentEntity.getConid();
            }
            if (needStartService) {
                serviceIntent = new Intent(this, MusicService.class);
                serviceIntent.setPackage("com.drabedex.module.common.play");
                serviceIntent.setAction("play");
                serviceIntent.putExtra("path", currentUrl);
                startService(serviceIntent);
                needStartService = false;
                Log.e("startmusic", "------if-----");
            } else {
                Log.e("startmusic", "------else-----");
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.module.common.play");
                intent.setAction("action.playmusic");
                intent.putExtra("isplaying", true);
                intent.putExtra("path", currentUrl);
                localBroadcastManager.sendBroadcast(intent);
                needStartService = false;
            }
    }
    }
    private void onSongCompleted() {
        if (autoPlayNext) {
            // Mode 1 keeps the same index and resets it to 0 only if it lies past the end. Mode 0
            // advances with wrap-around.
            if (PreferenceStore.getInstance().getIntOrZero("playmode") == 1){
                if (songList != null && songList.size() > 0) {
                    int size = songList.size();
                    if (currentIndex > songList.size()-1) {
                        currentIndex = 0;
                    }
                }
            } else if (PreferenceStore.getInstance().getIntOrZero("playmode") == 0) {
                if (songList != null && songList.size() > 0) {
                    int size = songList.size();
                    if (currentIndex + 1 < size) {
                        currentIndex = currentIndex + 1;
                    } else {
                        currentIndex = 0;
                    }
                }
            } else {
                if (songList != null && songList.size() > 0) {
                    int size = songList.size();
                    Random r = new Random();
                    // Any index from 0 to size - 1, possibly the song that just ended; for
                    // example, size 5 gives 0 to 4.
                    currentIndex = r.nextInt(size);
                }
            }
            playSongAt(currentIndex);
        } else {
            isPlaying=false;
            autoPlayNext = true;
            if(rotateAnimator!=null) {
                rotateAnimator.cancel();
                float currentValue = (float) rotateAnimator.getAnimatedValue();
                rotateAnimator.setFloatValues(currentValue, currentValue + 360);
            }
            playImage.setImageResource(R.drawable.mp3playback_icon_play);
        }
    }
    /**
     * 切换为上一首歌曲
     */
    private void playPrevious() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= 500) {
            if (songList != null && songList.size() > 0) {
                int size = songList.size();
                if (currentIndex != 0) {
                    currentIndex = currentIndex - 1;
                } else {
                    currentIndex = size - 1;
                }
                updateDownloadIcon(songList.get(currentIndex));
                currentTitle=songList.get(currentIndex).getTitle();
            }
            titleView.setText(currentTitle);
            playSongAt(currentIndex);
            lastClickTime = currentTime;
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.single_song_img_last) {
            if(rotateAnimator!=null) {
                // Stops the spin, and musicStartFlag is set to 0 so the play button waits for the
                // new song's action.play.
                rotateAnimator.cancel();
            }
            playPrevious();
            musicStartFlag = 0;
        } else if (v.getId() == R.id.single_song_img_play) {
            Log.e("onClick", "-------musicStartFlag----" +musicStartFlag);
            // Toggles only after the service has confirmed playback, so a tap while a song is
            // still starting sends nothing.
            if(musicStartFlag==1) {
                togglePlay();
                // Flipped after togglePlay, which needed the old value to request the opposite
                // state.
                if (isPlaying) {
                    isPlaying=false;
                } else {
                    isPlaying=true;
                }
                setPlaying(isPlaying);
            }
        } else if (v.getId() == R.id.single_song_img_next) {
            if(rotateAnimator!=null) {
                rotateAnimator.cancel();
            }
            playNext();
            musicStartFlag = 0;
        } else if (v.getId() == R.id.single_song_img_share) {
            if (songList != null && songList.size() > 0) {
                // Shares the current song's title and its remote play URL, not a local download
                // path.
                ShareDialog shareDialog = new ShareDialog(this, this, false,
                        R.mipmap.icon, songList.get(currentIndex).getTitle(),songList.get(currentIndex).getPlayurl());
                shareDialog.setShareListener(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtils.show("分享成功啦");
                        UserEntity u = UserManager.getUser();
                        if (u != null) {
                            // A successful share by a logged-in user is reported through
                            // ServerSync.rewardShareTask.
                            ServerSync.rewardShareTask(u);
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

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }
                });
            }
        } else if (v.getId() == R.id.single_song_img_download) {
            if (songList != null && songList.size() > 0) {
                // Finished downloads only get a toast. Other songs go through downloadTask after
                // the 100 ms delay.
                if (isDownloaded(UserManager.toDownSongEntity(songList.get(currentIndex)))) {
                    ToastUtils.show("已下载");
                } else {
                    handler.postDelayed(downloadTask, 100);
                }
            }
        } else if (v.getId() == R.id.single_song_img_collect) {
            if (songList != null && songList.size() > 0) {
                // Reads the favorite state fresh from UserManager rather than trusting
                // isCollected.
                boolean collected = UserManager.isFavorite(songList.get(currentIndex));
                if (!collected) {
                    collectImage.setImageResource(R.drawable.picture_book_single_song_play_collect);
                    ToastUtils.show("收藏成功");
                    isCollected = true;
                    Log.e("savePicture-111-",songList.size()+"");
                    Log.e("savePicture-111-",currentIndex+"");
                    UserManager.addFavorite(songList.get(currentIndex));
                } else {
                    collectImage.setImageResource(R.drawable.picture_book_single_song_play_notcollect);
                    ToastUtils.show("取消收藏");
                    isCollected = false;
                    UserManager.removeFavorite(songList.get(currentIndex));
                }
            }
        } else if (v.getId() == R.id.single_song_img_mode) {
            // Cycles the stored mode 0 to 1 to 2 and back to 0; onSongCompleted reads the new
            // value at the next track end.
            if (PreferenceStore.getInstance().getIntOrZero("playmode") == 2) {
                modeImage.setImageResource(R.drawable.mp3playback_icon_loop);
                ToastUtils.show("已切换到列表循环");
                PreferenceStore.getInstance().putInt("playmode", 0);
            } else if (PreferenceStore.getInstance().getIntOrZero("playmode") == 1) {
                modeImage.setImageResource(R.drawable.mp3playback_icon_random);
                ToastUtils.show("已切换到随机播放");
                PreferenceStore.getInstance().putInt("playmode", 2);
            } else {
                modeImage.setImageResource(R.drawable.mp3playback_icon_single);
                ToastUtils.show("已切换到单曲循环");
                PreferenceStore.getInstance().putInt("playmode", 1);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The position is saved before the service is stopped, so a later togglePlay restart can
        // resume from it.
        savePlayState();
        localBroadcastManager.unregisterReceiver(playbackReceiver);
        unregisterReceiver(playbackReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        progressHandler.stopProgressUpdates();
        // The service is stopped along with the screen, so playback does not continue after the
        // activity is destroyed.
        if (serviceIntent != null) {
            stopService(serviceIntent);
            needStartService = true;
        }
        finish();
    }
    @Override
    public void showSongs(List<AgeEntity> categoryList) {
        // The first category's contents seed type-0 episode generation, so the callback needs at
        // least one category.
        prepareSongs(categoryList.get(0).getCat_contents(),0);
    }


    @Override
    public void showContent() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void setPresenter(CategoryContract.View2 v) {
        presenter=v;
    }
}
