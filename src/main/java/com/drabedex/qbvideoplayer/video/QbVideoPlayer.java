/*
 * Each startPlayLogic discards the last MediaPlayer and builds a new one for the stored URL. It
 * prepares the new player asynchronously and reports every state change to the VideoCallBack. Two
 * flags tie the asynchronous steps together: paused records a pause that comes before preparation
 * ends, and prepared says whether start may be called. The surface callbacks attach the display
 * whenever a surface and a player both exist, in either order. The lock gates the controls, and
 * the getters hand child views to the host, which wires their clicks.
 */
package com.drabedex.qbvideoplayer.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloud.videocache.CacheListener;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.video.R;
import com.drabedex.qbvideoplayer.listener.VideoCallBack;
import com.drabedex.qbvideoplayer.utils.MyProxyCacheManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;


/**
 * The video player view on Android's MediaPlayer: a surface with its controls, the side
 * playlist and the ad slots. With cacheWithPlay a URL plays through MyProxyCacheManager, which
 * caches it in the given folder while it plays and tells the cache listener the percent. A tap on the picture shows or hides the controls and broadcasts
 * "drabedex_time_show"; full screen on or off posts "toFullScreen" or "toNormalScreen".
 */
public class QbVideoPlayer extends RelativeLayout implements SurfaceHolder.Callback {
    /**
     * Whether the player is in full screen; setfullScreen keeps it, and showControls reads it to
     * choose between the fullscreen button and the side list.
     */
    public boolean isfull;

    private MediaPlayer player;
    private SurfaceHolder holder;
    private VideoCallBack callBack;
    private CacheListener cacheListener;
    private String url;
    private boolean cacheWithPlay;
    private File cacheDir;
    /**
     * Set by onVideoPause and cleared by startPlayLogic or onVideoResume; a prepare that finishes
     * while it is set does not start playback.
     */
    private boolean paused;
    /**
     * False until onPrepared runs for the current player; onVideoResume will not call start before
     * then.
     */
    private boolean prepared;
    private boolean locked;
    private boolean controlsShown = true;

    private ImageView backButton, fullscreenButton, battery, songType, songFav, songLock, songCollection,
            songShare, ktvSong, toPay, advDel, advDelFull;
    private TextView titleTextView, textAd, textAdFull;
    private View topView, adLayout, adLayoutFull;
    private ListView rightListView;
    private LinearLayout advLayout, advLayout1, advLayoutFull, advLayout1Full;
    private ViewGroup advLayout2;
    private View popView;
    private PopupWindow popupWindow;

    public QbVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qb_video_player, this, true);
        SurfaceView surface = (SurfaceView) findViewById(R.id.qb_surface);
        // The player needs the surface to show pictures; surfaceCreated and surfaceDestroyed below
        // keep holder in step with it.
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the controls; while locked, showControls refuses to show them, so taps
                // cannot bring them back.
                showControls(!controlsShown);
            }
        });
        backButton = (ImageView) findViewById(R.id.qb_back);
        fullscreenButton = (ImageView) findViewById(R.id.qb_fullscreen);
        battery = (ImageView) findViewById(R.id.qb_battery);
        songType = (ImageView) findViewById(R.id.qb_song_type);
        songFav = (ImageView) findViewById(R.id.qb_song_fav);
        songLock = (ImageView) findViewById(R.id.qb_song_lock);
        songCollection = (ImageView) findViewById(R.id.qb_song_collection);
        songShare = (ImageView) findViewById(R.id.qb_song_share);
        ktvSong = (ImageView) findViewById(R.id.qb_ktv_song);
        toPay = (ImageView) findViewById(R.id.qb_to_pay);
        titleTextView = (TextView) findViewById(R.id.qb_title);
        topView = findViewById(R.id.qb_top);
        rightListView = (ListView) findViewById(R.id.qb_right_list);
        adLayout = findViewById(R.id.qb_ad_layout);
        adLayoutFull = findViewById(R.id.qb_ad_layout_full);
        advLayout = (LinearLayout) findViewById(R.id.qb_adv_layout);
        advLayout1 = (LinearLayout) findViewById(R.id.qb_adv_layout1);
        advLayoutFull = (LinearLayout) findViewById(R.id.qb_adv_layout_full);
        advLayout1Full = (LinearLayout) findViewById(R.id.qb_adv_layout1_full);
        textAd = (TextView) findViewById(R.id.qb_text_ad);
        textAdFull = (TextView) findViewById(R.id.qb_text_ad_full);
        advDel = (ImageView) findViewById(R.id.qb_adv_del);
        advDelFull = (ImageView) findViewById(R.id.qb_adv_del_full);
        advLayout2 = (ViewGroup) findViewById(R.id.qb_adv_layout_2);
        songShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.videoShare();
                }
            }
        });
        songLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking hides the controls and unlocking shows them again, with the icon
                // switched to match.
                locked = !locked;
                songLock.setImageResource(locked ? R.drawable.video_player_lock : R.drawable.video_player_unlock);
                showControls(!locked);
            }
        });
    }

    private void showControls(boolean show) {
        // While locked only hiding goes through; a request to show is ignored without any change
        // or broadcast.
        if (locked && show) {
            return;
        }
        controlsShown = show;
        topView.setVisibility(show ? VISIBLE : INVISIBLE);
        // Shown controls include the fullscreen button only at normal size and the side list only
        // in full screen; hidden controls hide both.
        fullscreenButton.setVisibility(show && !isfull ? VISIBLE : GONE);
        rightListView.setVisibility(show && isfull ? VISIBLE : GONE);
        // Sent on every call, hide or show, so receivers of drabedex_time_show stay in step with
        // the controls.
        getContext().sendBroadcast(new Intent("drabedex_time_show").putExtra("time_show", show));
    }

    public void setVideoCallBack(VideoCallBack callBack) {
        this.callBack = callBack;
    }

    public void setVideoCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    /**
     * Only stores the source and settings and updates the title; nothing plays until
     * startPlayLogic. A null or empty title leaves the old one in place.
     */
    public void setUp(String url, boolean cacheWithPlay, File cacheDir, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.cacheDir = cacheDir;
        if (title != null && title.length() > 0) {
            titleTextView.setText(title);
        }
        if (callBack != null) {
            callBack.videoNormal();
        }
    }

    public void startPlayLogic() {
        // Releasing first means at most one MediaPlayer exists at a time and a second call
        // restarts from scratch.
        releasePlayer();
        String source = url;
        // Caching needs both the flag and a folder; without a folder an http URL falls through to
        // the plain resolve below.
        if (cacheWithPlay && cacheDir != null) {
            MyProxyCacheManager cache = MyProxyCacheManager.getInstance();
            // The cache manager is shared, so the listener is set just before each request to
            // point its percent reports at this player's listener.
            cache.setCacheAvailableListener(cacheListener);
            source = cache.getProxyUrl(cacheDir, url);
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            source = HttpRequest.resolve(url);
        }
        // Reset for the new player, so a pause on the old one does not hold back the new start.
        paused = false;
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The surface may exist before the player or after it; whichever comes second
                // attaches the display.
                if (holder != null) {
                    mp.setDisplay(holder);
                }
                // A pause that arrived during preparation wins: the player is left prepared but
                // stopped, and onVideoResume starts it later.
                if (!paused) {
                    mp.start();
                    if (callBack != null) {
                        callBack.videoPlaying();
                    }
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callBack != null) {
                    callBack.videoAutoComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The failed player is released before the callback, so isPlaying reports false
                // inside it; returning true keeps the completion callback from also firing.
                releasePlayer();
                if (callBack != null) {
                    callBack.videoError();
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && callBack != null) {
                    callBack.videoBufferingStart();
                }
                return false;
            }
        });
        try {
            player.setDataSource(source);
            // prepareAsync returns at once; playback starts in onPrepared.
            player.prepareAsync();
            if (callBack != null) {
                callBack.videoPrepareing();
            }
        } catch (Exception e) {
            // A bad source or a player in the wrong state ends here: the player is released and
            // the host hears videoError instead of videoPrepareing.
            releasePlayer();
            if (callBack != null) {
                callBack.videoError();
            }
        }
    }

    public void onVideoPause() {
        // The flag is set even when nothing is playing, so a pause during preparation is
        // remembered.
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
            if (callBack != null) {
                callBack.videoPause();
            }
        }
    }

    public void onVideoResume() {
        // Does nothing unless a pause is pending; a resume before preparation only clears the
        // flag, and onPrepared then starts playback itself.
        if (player != null && paused) {
            paused = false;
            if (!prepared) {
                return;
            }
            player.start();
            if (callBack != null) {
                callBack.videoPlaying();
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void releasePlayer() {
        if (player != null) {
            // A released MediaPlayer cannot be used again, so the field is cleared, and the
            // methods that touch it check for null first.
            player.release();
            player = null;
        }
    }

    public void release() {
        // Stops the shared cache's running fetch too, which also ends a fetch another player
        // started.
        MyProxyCacheManager.getInstance().stop();
        releasePlayer();
    }

    public void setfullScreen(boolean full) {
        // The event goes out only on a real change, while the controls are redrawn on every call.
        if (isfull != full) {
            EventBus.getDefault().post(new MessageEvent(full ? "toFullScreen" : "toNormalScreen"));
        }
        isfull = full;
        // Reapplies the current shown state so the fullscreen button and side list swap to suit
        // the new size.
        showControls(controlsShown);
    }

    public void othersLayoutGone() {
        // Hides only the side list; the next showControls call sets it again from isfull.
        rightListView.setVisibility(GONE);
    }

    public boolean isLock() {
        return locked;
    }

    /** 0 list loop, 1 single, 2 random. */
    public void setSongFav(int mode) {
        songFav.setImageResource(mode == 2 ? R.drawable.play_mode_random
                : mode == 1 ? R.drawable.play_mode_single : R.drawable.play_mode_list);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player built later can attach to it in onPrepared.
        this.holder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        // Detached here because the holder stops being valid once this callback returns.
        if (player != null) {
            player.setDisplay(null);
        }
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getTopView() {
        return topView;
    }

    public ImageView getBattery() {
        return battery;
    }

    public ListView getRightListView() {
        return rightListView;
    }

    public View getSongType() {
        return songType;
    }

    public View getSongFav() {
        return songFav;
    }

    public ImageView getSongLock() {
        return songLock;
    }

    public ImageView getSongCollection() {
        return songCollection;
    }

    public View getSongShare() {
        return songShare;
    }

    public View getIv_ktv_song() {
        return ktvSong;
    }

    public View getTo_pay() {
        return toPay;
    }

    public View getAdLayout() {
        return adLayout;
    }

    public View getAdLayoutFull() {
        return adLayoutFull;
    }

    public LinearLayout getAdvLayout() {
        return advLayout;
    }

    public LinearLayout getAdvLayout1() {
        return advLayout1;
    }

    public LinearLayout getAdvLayoutFull() {
        return advLayoutFull;
    }

    public LinearLayout getAdvLayout1Full() {
        return advLayout1Full;
    }

    public TextView getTextAd() {
        return textAd;
    }

    public TextView getTextAdFull() {
        return textAdFull;
    }

    public ImageView getAdvDel() {
        return advDel;
    }

    public ImageView getAdvDelFull() {
        return advDelFull;
    }

    /** The play-mode popup's content (rows rel1..rel5); the host shows it. */
    public View getPopView() {
        // Built once on first request and reused; getPopupWindow calls this so the window exists
        // too.
        if (popView == null) {
            popView = LayoutInflater.from(getContext()).inflate(R.layout.listview_pop, null);
            popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        return popView;
    }

    public PopupWindow getPopupWindow() {
        getPopView();
        return popupWindow;
    }

    /** The slot of a feed ad above the banner row. */
    public ViewGroup getAdv_layout_2() {
        return advLayout2;
    }
}
