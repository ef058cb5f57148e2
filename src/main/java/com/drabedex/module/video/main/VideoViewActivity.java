/*
 * Full-screen player that plays a list of SongEntity items in a VideoView, opened through the
 * ARouter path in its route annotation. onCreate injects the intent extras, binds views and
 * listeners, then fills the playlist from the presenter or from a list found locally or in
 * videoBundle, and plays the entry whose conid matches conId. Every new item is started through
 * playSong, which resets the progress views, checks VIP access and plays through the proxy cache.
 * ProgressHandler polls the position every 500 ms while the screen is resumed. A main-thread
 * Handler receives the Timer threads' sleep ticks and drives the unlock button, while lock state,
 * sleep settings and currentIndex are shared by the click, completion and lifecycle callbacks.
 */
package com.drabedex.module.video.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.cloud.videocache.CacheListener;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.support.DensityUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.util.LogUtils;
import com.drabedex.module.common.util.MediaTypeUtils;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.video.R;
import com.drabedex.qbvideoplayer.utils.MyProxyCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.SaveCallback;

@Route(path = "/videoview/play")
public class VideoViewActivity extends BaseActivity implements VideoEventListener {
    private ImageView backButton;
    int sleepSongCount;                                              //睡眠模式设定的播放首数
    /**
     * Minutes left in timed sleep mode. It is set from the stored setting, lowered by one on each
     * tick in messageHandler, and set to 0 in the song-count modes.
     */
    int sleepMinutes;
    /**
     * Message codes for showing and hiding the unlock button. The sleep tick (1) and reset tick
     * (2) are sent as plain literals by the timer tasks.
     */
    private final int showLockMessage=3;
    private final int hideLockMessage=4;
    /**
     * Polls playback position only while the screen is resumed. It is started in onResume and
     * stopped in onPause and while the user drags the seek bar.
     */
    private final ProgressHandler progressHandler = new ProgressHandler();
    /**
     * Rebuilt for each minute tick by startSleepTimer. cancelSleepTimer nulls both fields, so
     * calling it again does nothing.
     */
    Timer sleepTimer;
    TimerTask sleepTimerTask;

    /**
     * Started when sleep mode is exited and fires once after 60 s. It is cancelled in onPause and
     * when sleep mode is applied again.
     */
    Timer resetTimer;
    TimerTask resetTimerTask;

    private TextView titleView;
    private Context context;
    private LinearLayout loadingLayout;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private LinearLayout rightLayout;
    private RelativeLayout strokeLayout;
    private RelativeLayout surfaceContainer;
    private ImageView lockImage;
    private ImageView lockRightImage;
    /**
     * screenLocked means the panels are hidden and the video fills its container. lockedByUser
     * marks a lock made with the lock button, which makes taps on the video show the unlock button
     * instead of toggling the layout.
     */
    private boolean screenLocked = false;
    private boolean lockedByUser = false;                    //是否手动锁住
    private VideoView videoView;
    /**
     * Set from intent extras by the generated injector before the loading code in onCreate reads
     * them. type chooses how the playlist is loaded, conId picks the starting item, and
     * isCategoryData picks the list source when type is 3.
     */
    @Autowired
    int type, catId = 0, conId = 0, isCategoryData = 0;
    private Button resetButton;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageView playModeImage;

    private RecyclerView playlistView;
    /**
     * Index in songs of the item shown and played. In list mode it moves on after each completion
     * and wraps to 0 after the last item.
     */
    private int currentIndex = 0;
    private boolean autoResume = true;              //默认程序进入后台或者关闭后回来后自动播放
    /**
     * Position saved in onPause and sought to in onResume. playSong sets it back to 0 for each new
     * item.
     */
    private int savedPosition = 0;
    /**
     * Handed to playlistAdapter, and later loads clear and refill it in place before notifying the
     * adapter.
     */
    private List<SongEntity> songs = new ArrayList<>();
    private PlaylistAdapter playlistAdapter;
    /**
     * 0 plays the list in order and 1 repeats the current item. It is toggled by playModeImage and
     * read by onCompletion.
     */
    private int playMode = 0;
    private SongContract.SongPresenter presenter;
    private int hideLockDelay = 5000; //锁屏显示解锁按钮之后,隐藏解锁按钮前的等待时间
    private UserEntity user;
    private ImageView downloadButton;
    private ImageView songTypeImage;
    private ImageView favImage;
    private ImageView sleepExitImage;
    private RelativeLayout sleepPatternLayout;
    private TextView sleepPatternText;
    /**
     * Last item passed to playSong, which onResume checks before restarting playback. It is null
     * until the first playSong call.
     */
    private SongEntity currentSong;
    private MyProxyCacheManager proxyCacheManager;
    private boolean sleepTimerActive;                      //是否激活的睡眠锁屏
    private int sleepTimerPeriod;                          //睡眠定时器延迟(毫秒)
    private boolean sleepBySongCount;                    //按首数计的睡眠模式
    /**
     * Holds the serialized playlist under "songList" for the type 3 paths with a nonzero
     * isCategoryData. It is null if the extra was absent.
     */
    @Autowired
    Bundle videoBundle;

    /**
     * 取消隐藏解锁按钮的消息
     */
    private void removeHideLockMessage() {
        messageHandler.removeMessages(hideLockMessage);
    }


    /**
     * 开启睡眠定时器
     */
    private void startSleepTimer() {
        // A fresh Timer is made each time because a cancelled Timer cannot schedule again. The
        // task runs on the timer thread, so it only posts a what=1 tick carrying sleepMinutes for
        // the main thread to act on.
        sleepTimer = new Timer();
        sleepTimerTask=new TimerTask() {
            @Override
            public void run() {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = sleepMinutes;
                messageHandler.sendMessage(msg);
            }
        };
        // One-shot schedule; messageHandler calls startSleepTimer again after each tick until the
        // countdown ends.
        sleepTimer.schedule(sleepTimerTask, sleepTimerPeriod);
    }

    /**
     * 关闭睡眠定时器
     */
    private void cancelSleepTimer() {
        // Does nothing when no timer is running, which lets applySleepSetting, sleep exit and
        // onDestroy call it in any order.
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer=null;
        }
        if(sleepTimerTask!=null) {
            sleepTimerTask.cancel();
            sleepTimerTask=null;
        }
    }
    /**
     * 关闭重置定时器
     */
    private void cancelResetTimer() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer=null;
        }
        if(resetTimerTask!=null) {
            resetTimerTask.cancel();
            resetTimerTask=null;
        }
    }
    /**
     * 计划隐藏解锁按钮
     * 等待hideLockDelay毫秒后隐藏
     */
    private void scheduleHideLock() {
        // Callers remove any pending hide message first, so each tap restarts the 5000 ms
        // countdown instead of adding a second one.
        messageHandler.sendEmptyMessageDelayed(hideLockMessage, hideLockDelay);
    }
    /**
     * 开启睡眠设置
     */
    private void applySleepSetting() {
        // Shows the closed-lock icon and hides the panels at once, then stops both timers before
        // starting a new countdown from the saved preference.
        sleepExitImage.setImageResource(R.drawable.sleep_lock);
        lockScreen();//第一时间锁屏
        cancelSleepTimer();         //如果之前设置过睡眠定时器,先关闭掉
        cancelResetTimer();         //关闭复位定时器
        sleepPatternLayout.setVisibility(View.VISIBLE);
        sleepTimerActive = true;
        // The stored label chooses the mode. Minute labels start the per-minute countdown, and
        // song-count labels set sleepBySongCount for onCompletion to count. An unset or empty
        // value means 15 minutes.
        String setTime = PreferenceStore.getInstance().getStringOrNull("SETTING_SLEEP_TIME");
        if (setTime == null || setTime.equals("") || setTime.equals("15分")) {//默认15分钟
            sleepMinutes = 15;
            // 60000 ms: the timer fires once a minute and carries the minutes left in arg1;
            // messageHandler counts down and starts the next tick.
            sleepTimerPeriod = 60000;
            startSleepTimer();
        }else if (setTime.equals("30分")) {
            sleepMinutes = 30;
            sleepTimerPeriod = 60000;
            startSleepTimer();
        } else if (setTime.equals("45分")) {
            sleepMinutes = 45;
            sleepTimerPeriod = 60000;
            startSleepTimer();
        } else if (setTime.equals("60分")) {
            sleepMinutes = 60;
            sleepTimerPeriod = 60000;
            startSleepTimer();
        } else if (setTime.equals("3首")) {
            sleepMinutes = 0;
            sleepSongCount = 3;
            sleepBySongCount = true;
        } else if (setTime.equals("5首")) {
            sleepMinutes = 0;
            sleepSongCount = 5;
            sleepBySongCount = true;
        } else if (setTime.equals("10首")) {
            sleepMinutes = 0;
            sleepSongCount = 10;
            sleepBySongCount = true;
        }
        // For example, the 30-minute label shows "30分钟后停止播放". In song-count modes sleepMinutes is
        // 0, so the count text is used instead.
        if (sleepMinutes > 0) {
            sleepPatternText.setText(sleepMinutes + "分钟后停止播放");
        } else if (sleepSongCount > 1) {
            sleepPatternText.setText(sleepSongCount + "首播放完后停止播放");
        }

    }

    /**
     * Count carried in the reset tick's arg1. It is set back to 15 in onResume and when sleep mode
     * is exited.
     */
    private int resetCountdown = 15;//复位计数
    /**
     * 锁屏自动重置
     */
    private void startResetTimer() {
        // One-shot timer that fires once 60000 ms after scheduling and posts a what=2 message with
        // the current resetCountdown.
        resetTimer = new Timer();
        resetTimerTask=new TimerTask() {
            @Override
            public void run() {
                Message msg = messageHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = resetCountdown;
                messageHandler.sendMessage(msg);
            }
        };
        resetTimer.schedule(resetTimerTask, 60000);
    }
    /**
     * 全屏锁屏
     */
    private void lockScreen() {
        // Hides all four panels and gives surfaceContainer full-parent params with no margins.
        // unlockScreen reverses both steps.
        screenLocked = true;
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        strokeLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceContainer.setLayoutParams(layoutParams);
    }
    /**
     * 解锁屏幕
     */
    private void unlockScreen() {
        screenLocked = false;
        strokeLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        // Restores the margins of 18, 73, 161 and 17 dp (left, top, right, bottom) that leave room
        // for the panels around the video.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(DensityUtils.dp2px(context, 18), DensityUtils.dp2px(context, 73), DensityUtils.dp2px(context, 161), DensityUtils.dp2px(context, 17));
        surfaceContainer.setLayoutParams(layoutParams);
    }
    /**
     * 视频播放方式
     *
     * @param mode 播放模式
     */
    private void updatePlayModeIcon(int mode) {
        // Only mode 1 shows the single-item icon; any other value shows the loop icon.
        if (mode == 1) {
            playModeImage.setImageResource(R.drawable.play_single);
        } else {
            playModeImage.setImageResource(R.drawable.play_circulation);
        }
    }
    /**
     * Acts on the unlock-button messages and the sleep timer's minute ticks. It runs on the main
     * thread, which is why the Timer tasks send their messages through it.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Other codes, including the reset tick 2, fall through untouched. Returning false
            // lets Handler's own handleMessage run too, and that method is empty by default.
            switch (msg.what) {
                case 1:
                    // arg1 is the minutes left when the tick fired; the last one stops playback.
                    if (msg.arg1 <= 1) {
                        cancelSleepTimer();
                        videoView.pause();
                        sleepPatternText.setText("停止播放，休息一下!");
                    } else {
                        // Example for 15 minutes: the first tick arrives with arg1 15, lowers the
                        // count to 14 and schedules the next tick. The fifteenth tick arrives with
                        // arg1 1 and pauses playback.
                        sleepMinutes--;
                        sleepPatternText.setText(sleepMinutes + "分钟后停止播放");
                        startSleepTimer();
                    }
                    break;
                case hideLockMessage:
                    lockRightImage.setVisibility(View.GONE);
                    break;
                case showLockMessage:
                    lockRightImage.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    /**
     * Self-rescheduling loop in which each message 0 updates progress and queues the next one 500
     * ms later. Removing message 0 breaks the chain.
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
            updateProgress();
            sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        // Maps the position onto the seek bar's 0–100 scale. For example, 30000 ms into a 120000
        // ms video gives 25.
        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();

        // A duration that is not positive, as before the media is ready, leaves the views as they
        // are and avoids dividing by zero.
        if (duration > 0) {
            int progress = (100 * currentPosition) / duration;
            seekBar.setProgress(progress);
            currentTimeView.setText(MediaTypeUtils.formatTime(currentPosition));
            totalTimeView.setText(MediaTypeUtils.formatTime(duration));
        }
    }

    /**
     * Completed items counted in song-count sleep mode. It is set back to 0 when sleep mode is
     * exited.
     */
    private int sleepCounter=0;                                 //睡眠计数

    /**
     * Required by VideoEventListener; this screen needs no action when playback starts or stops.
     */
    @Override
    public void onPlaybackStart() {
    }

    @Override
    public void onPlaybackStop() {
    }

    /**
     * Binds every view the other methods use. It must run after setContentView and before
     * setListeners, which attaches to these fields. The seek bar is fixed at 0–100 to match
     * updateProgress and the seek math.
     */
    public void initViews() {
        backButton = (ImageView)findViewById(R.id.back);
        titleView = (TextView)findViewById(R.id.title);
        lockImage = findViewById(R.id.lock_img);
        lockRightImage = findViewById(R.id.iv_lock_right);
        strokeLayout = findViewById(R.id.rl_stroke);
        videoView = (VideoView)findViewById(R.id.videoView);
        topLayout = findViewById(R.id.layout_top);
        bottomLayout = findViewById(R.id.layout_bottom);
        rightLayout = findViewById(R.id.layout_right);
        downloadButton = findViewById(R.id.iv_btn_download);
        songTypeImage = findViewById(R.id.song_type_img);
        favImage = findViewById(R.id.song_fav_img);
        resetButton = findViewById(R.id.btn_reset);
        totalTimeView = findViewById(R.id.total);
        currentTimeView = findViewById(R.id.current);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setMax(100);
        playModeImage = findViewById(R.id.iv_play_mode);
        surfaceContainer = findViewById(R.id.surface_container2);
        loadingLayout = findViewById(R.id.lin_loading);
        playlistView = findViewById(R.id.qb_listview);
        sleepExitImage = findViewById(R.id.image_sleep_exit);
        sleepPatternLayout = findViewById(R.id.relative_sleep_pattern);
        sleepPatternText = findViewById(R.id.text_sleep_pattern);
    }

    public void setListeners() {
        // Lock by hand: hide the panels, show the unlock button and start its 5000 ms hide
        // countdown.
        lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockedByUser = true;
                lockScreen();
                lockRightImage.setVisibility(View.VISIBLE);
                removeHideLockMessage();
                scheduleHideLock();
            }
        });
        // Clears both pending button messages so a late show or hide cannot change the button
        // after the panels return.
        lockRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockedByUser = false;
                messageHandler.removeMessages(showLockMessage);
                removeHideLockMessage();
                unlockScreen();
                lockRightImage.setVisibility(View.GONE);
            }
        });
        // Queues only the current item. The item is first saved to the database, then handed to
        // the download manager once the save succeeds.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songs != null && songs.size() > 0) {
                    ToastUtils.show("下载中...");
                    List<SongEntity> list = new ArrayList<>();
                    boolean isVip = false;
                    // One item with vip_type 1 or 4 is enough to put the whole list through the
                    // VIP check below.
                    for (SongEntity songEntity : songs) {
                        int vipType = StringUtils.toInt(songEntity.getVip_type());
                        if (vipType == 1 || vipType == 4) {
                            isVip = true;
                            break;

                        }
                    }
                    if (isVip) {
                        // With no signed-in user, isVip stays true, so the dialog appears and
                        // nothing is queued.
                        if (user == null) {
                            showVipDialog();
                        } else {
                            list.clear();
                            // A user whose vip value parses to 0 gets the message and the handler
                            // returns without queuing anything.
                            if (StringUtils.toInt(user.getVip()) == 0) {
                                for (SongEntity songEntity : songs) {
                                    int vipType = StringUtils.toInt(songEntity.getVip_type());
                                    if (vipType == 1 || vipType == 4) {
                                        continue;
                                    }
                                    list.add(songEntity);
                                }
                                ToastUtils.show("您还不是vip会员，不能下载vip内容...");
                                return;

                            } else {
                                list.addAll(songs);
                            }
                            // isVip drops to false only when there is something to download, which
                            // lets the queuing step run.
                            if (list.size() > 0) {
                                isVip = false;
                            }
                        }

                    } else {
                        list.clear();
                        list.addAll(songs);
                        isVip = false;
                    }

                    if (!isVip) {
                        ToastUtils.show("下载中...");
                        // Checks currentIndex against the list size before reading the current
                        // item.
                        if (songs.size() > currentIndex) {
                            List<SongEntity> saveList = new ArrayList<>();
                            SongEntity songEntity = songs.get(currentIndex);
                            final SongEntity queuedEntity = songEntity;
                            // The converted entity is what gets saved, while queuedEntity keeps
                            // the item as it was in the playlist.
                            songEntity = UserManager.toDownSongEntity(songEntity);
                            Log.e("=========", "====md50111==" + songEntity.getMd5());
                            saveList.add(songEntity);
                            // The save is asynchronous. The callback runs after the write, and a
                            // failed save queues nothing.
                            DataSupport.saveAllAsync(saveList).listen(new SaveCallback() {
                                @Override
                                public void onFinish(boolean success) {
                                    if (success) {
                                        // The queued entry is the song that was current when
                                        // the download was requested.
                                        DownloadManager.getInstance().
                                                addTask(queuedEntity);
                                        DownloadManager.getInstance().selectNextTask();
                                    }
                                }
                            });

                        }
                    }
                }
            }
        });
        songTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters sleep mode with the stored sleep setting.
                applySleepSetting();
            }
        });
        sleepExitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示开锁图标,500ms后退出睡眠模式
                sleepExitImage.setImageResource(R.drawable.sleep_lock_open);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Leaves sleep mode fully. It clears both sleep flags and the song
                        // counter, stops the countdown, restores the panels and starts the 60 s
                        // reset timer with a count of 15.
                        sleepPatternLayout.setVisibility(View.GONE);
                        sleepTimerActive = false;//关闭睡眠定时
                        sleepBySongCount = false;//关闭按首数计的睡眠模式
                        sleepCounter=0;
                        cancelSleepTimer();
                        unlockScreen();
                        resetCountdown=15;
                        startResetTimer();
                    }
                }, 500);

            }
        });
        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only items with a positive conid can be favourited, and currentIndex is checked
                // against the list size first.
                if (songs != null && songs.size() > 0) {
                    if (currentIndex < songs.size()) {
                        SongEntity songEntity = songs.get(currentIndex);
                        if (songEntity != null && songEntity.getConid() > 0) {
                            toggleFavorite(songEntity);
                        }
                    }

                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown after a playback error; it hides itself and starts the current item again
                // from the beginning.
                resetButton.setVisibility(View.GONE);
                playSong(songs.get(currentIndex));
            }
        });

        surfaceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockedByUser) {                             //手动锁住时显示解锁按钮,并重新计时隐藏
                    removeHideLockMessage();
                    scheduleHideLock();
                    messageHandler.removeMessages(showLockMessage);
                    // Clearing the queued show message and posting a new one 1 ms later leaves at
                    // most one pending show, however fast the taps come.
                    messageHandler.sendEmptyMessageDelayed(showLockMessage, 1);
                } else {
                    // Without a hand lock, taps switch between the full-screen and framed layouts.
                    if (screenLocked) {
                        screenLocked = false;
                        unlockScreen();
                    } else {
                        screenLocked = true;
                        lockScreen();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playModeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between list (0) and single-item (1) playback and updates the icon to
                // match.
                if (playMode == 0) {
                    ToastUtils.showLong("单曲播放");
                    playMode = 1;
                    updatePlayModeIcon(playMode);
                } else {
                    ToastUtils.showLong("列表播放");
                    playMode = 0;
                    updatePlayModeIcon(playMode);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags seek, because updateProgress also triggers this callback with
                // fromUser false. For example, 40 on a 200000 ms video seeks to 80000 ms.
                if (fromUser) {
                    LogUtils.d("====bar==" + bar.getSecondaryProgress() + "==progress==" + progress);
                    int duration = videoView.getDuration();
                    int newPosition = (duration * progress) / 100;
                    videoView.seekTo(newPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Polling pauses during a drag so updateProgress does not move the thumb under the
                // finger, and it resumes on release.
                progressHandler.stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                progressHandler.startProgressUpdates();
            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the loading overlay that playSong showed, once the media is ready.
                loadingLayout.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In song-count mode each completion raises sleepCounter, and once it reaches
                // sleepSongCount no further item starts. For example, with 3 the third completion
                // stops. Outside that mode the counter is left alone.
                if (sleepBySongCount && ++sleepCounter >= sleepSongCount) {
                    sleepPatternText.setText("停止播放，休息一下!");
                    return;
                }
                // List mode moves to the next item and wraps from the end to 0, while single mode
                // replays the same index.
                if (playMode == 0) {
                    currentIndex++;
                    if (currentIndex >= songs.size()) {
                        currentIndex = 0;
                    }
                }
                playSong(songs.get(currentIndex));
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clears the hand lock and its button messages and restores the panels so the
                // retry button can be reached. Returning true marks the error as handled, so
                // VideoView shows no error dialog of its own.
                lockedByUser = false;
                messageHandler.removeMessages(showLockMessage);
                removeHideLockMessage();
                lockRightImage.setVisibility(View.GONE);
                unlockScreen();
                loadingLayout.setVisibility(View.GONE);
                resetButton.setVisibility(View.VISIBLE);
                return true;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);
        context = this;
        // Injection must come before the loading code below, which reads type, catId, conId,
        // isCategoryData and videoBundle.
        ARouter.getInstance().inject(this);
        initViews();
        onViewsBound();
        setListeners();
        proxyCacheManager = MyProxyCacheManager.getInstance();
        // May be null when no one is signed in, and the VIP checks treat that as no access.
        // onResume reads it again.
        user = UserManager.getUser();

        updatePlayModeIcon(playMode);
        // songs is handed to the adapter, and each load refills it in place and calls
        // notifyDataSetChanged.
        playlistAdapter = new PlaylistAdapter(context, songs, R.layout.item_play);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setAdapter(playlistAdapter);
        playlistAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, SongEntity entity) {
                // A tapped row becomes the current item and plays from the start.
                currentIndex = position;
                playSong(songs.get(currentIndex));
            }
        });
        // Types 1, 2 and 4 and the fallback load through the presenter, while type 3 builds the
        // list here and plays it directly.
        presenter = new SongPresenterImpl(this);
        if (type == 1) {
            presenter.loadSongs(catId);
        } else if (type == 2) {
            presenter.loadSongs(catId);
        } else if (type == 3) {

            List<SongEntity> list = null;
            // With isCategoryData 0 the stored songs for catId are read, and with 1 to 4 or 6
            // "songList" is read from videoBundle. Any other value leaves list null, so nothing
            // plays.
            if (isCategoryData == 0) {
                list = UserManager.getSongsByCatid(this.catId);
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


            // A missing or empty list returns before anything plays.
            if (list == null || list.isEmpty()) {
                return;
            }
            // Picks the item whose conid equals conId. With duplicates the last match wins, and
            // with no match currentIndex keeps its value, initially 0.
            for (int i = 0; i < list.size(); i++) {
                if (conId == list.get(i).getConid()) {
                    currentIndex = i;
                }
            }
            songs.clear();
            songs.addAll(list);
            playlistAdapter.notifyDataSetChanged();
            playSong(songs.get(currentIndex));
        } else if (type == 4) {
            // Type 4 looks up the item by conId and loads the list given by its playurl_h value
            // parsed as an int. A conId of 0 or an unknown item loads nothing.
            if (conId != 0) {
                SongEntity songEntity = UserManager.findSongByConid(conId);
                if (songEntity != null) {
                    int catId = StringUtils.toInt(songEntity.getPlayurl_h());
                    presenter.loadSongs(catId);

                }
            }
        } else {
            // Any other type loads a fixed catId.
            catId = 3434;
            presenter.loadSongs(catId);
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending lock-button and sleep-tick messages so they do not reach views after the
        // activity is gone.
        messageHandler.removeMessages(showLockMessage);
        removeHideLockMessage();
        cancelSleepTimer();
        messageHandler.removeMessages(1);
        // Releases the player last, after the messages and timers that could touch it are gone.
        videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        // The position is read before super.onPause so onResume can seek back to it. Progress
        // polling and the reset timer also stop here.
        savedPosition = videoView.getCurrentPosition();
        super.onPause();
        progressHandler.stopProgressUpdates();
        cancelResetTimer();
    }

    @Override
    public void onResume() {
        // The user is read again because sign-in or VIP status may have changed while the screen
        // was away.
        UserEntity curUser = UserManager.getUser();
        user = curUser;
        int isVip = 0;
        if (curUser != null) {
            isVip = StringUtils.toInt(curUser.getVip());
        }
        // Playback restarts only when an item has been played and autoResume is on. Items with
        // vip_type "1" resume only for a user whose vip value is nonzero.
        if (currentSong != null) {
            if (autoResume) {
                if (!"1".equals(currentSong.getVip_type())) {//如果正在播放的页面不是vip内容,继续播放
                    videoView.seekTo(savedPosition);
                    videoView.start();
                } else {
                    if (isVip != 0) {
                        videoView.seekTo(savedPosition);
                        videoView.start();
                    }
                }
            }
        }
        super.onResume();
        // Resets the count and restarts progress polling each time the screen returns.
        resetCountdown=15;
        progressHandler.startProgressUpdates();
    }
    @Override
    public void setPresenter(SongContract.SongPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSongsLoaded(List<SongEntity> list) {
        // Same steps as the type 3 path in onCreate: pick the index from conId, refill songs in
        // place, then play that item. A null or empty list is ignored.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (conId == list.get(i).getConid()) {
                    currentIndex = i;
                }
            }
            songs.clear();
            songs.addAll(list);
            playlistAdapter.notifyDataSetChanged();
            playSong(list.get(currentIndex));
        }
    }

    /**
     * Runs in a fixed order: reset position and progress views, show title and selection, stop the
     * previous stream and show loading, check VIP access, then play through the proxy and record
     * history.
     */
    void playSong(SongEntity songEntity) {
        try {
            currentSong = songEntity;
            savedPosition = 0;
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
            seekBar.setProgress(0);
            String path = songEntity.getPlayurl();
            titleView.setText(songEntity.getTitle());
            playlistAdapter.setSelectedPosition(currentIndex);
            videoView.stopPlayback();
            resetButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            updateFavoriteIcon(songEntity);
            // vip_type 1 or 4 needs a signed-in user. Only vip_type "1" also needs a nonzero vip
            // value, so type 4 plays for any signed-in user.
            int vipType = StringUtils.toInt(songEntity.getVip_type());
            if (vipType == 1 || vipType == 4) {
                if (user == null) {
                    showVipDialog();
                    return;
                } else {
                    int isVip = StringUtils.toInt(user.getVip());
                    if ("1".equals(songEntity.getVip_type()) && isVip == 0) {
                        showVipDialog();
                        return;
                    }
                }
            }


            // Mirrors the cached percentage into the seek bar's secondary progress, which shares
            // the 0–100 scale.
            proxyCacheManager.setCacheAvailableListener(new CacheListener() {
                @Override
                public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                    seekBar.setSecondaryProgress(percentsAvailable);
                }
            });
            LogUtils.d("====path==" + path);
            // Plays the proxy URL from the cache manager rather than the raw path.
            String proxyUrl = proxyCacheManager.getProxyUrl(context, path);
            videoView.setVideoPath(proxyUrl);
            videoView.start();
            // After starting, the play count goes up by one and the item is stamped with the
            // current time before it is saved to history.
            songEntity.setPlayHits(songEntity.getPlayHits() + 1);
            songEntity.setCreateDate(TimeUtils.now());
            UserManager.saveHistory(songEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-null while a VIP dialog is open. showVipDialog does nothing until a button clears it, so
     * repeated blocked items do not stack dialogs.
     */
    AlertDialog.Builder vipDialogBuilder = null;

    private void showVipDialog() {
        if (vipDialogBuilder == null) {
            vipDialogBuilder = new AlertDialog.Builder(context);
            vipDialogBuilder.setTitle("VIP 提示");
            vipDialogBuilder.setMessage("小朋友,你还不是VIP,加入VIP观看更多精彩内容哦!");
            // Not cancelable, so only the two buttons close it, and each one resets the builder.
            vipDialogBuilder.setCancelable(false);
            vipDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    vipDialogBuilder = null;
                }
            });
            vipDialogBuilder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    vipDialogBuilder = null;
                    // The confirm button also opens the VIP center route.
                    ARouter.getInstance().build("/user/vipCenter").navigation();
                }
            });
            vipDialogBuilder.create();
            vipDialogBuilder.show();
        }

    }

    /**
     * Flips the stored favourite state and sets the icon to the new state, checking the stored
     * state rather than the icon.
     */
    void toggleFavorite(SongEntity entity) {
        if (UserManager.isFavorite(entity)) {
            favImage.setImageResource(R.drawable.fav_false);
            UserManager.removeFavorite(entity);
            ToastUtils.show("取消收藏");
        } else {
            favImage.setImageResource(R.drawable.fav_true);
            UserManager.addFavorite(entity);
            ToastUtils.show("收藏成功");
        }
    }

    /**
     * Called by playSong so the icon follows each new item.
     */
    void updateFavoriteIcon(SongEntity entity) {
        if (UserManager.isFavorite(entity)) {
            favImage.setImageResource(R.drawable.fav_true);
        } else {
            favImage.setImageResource(R.drawable.fav_false);
        }

    }
}
