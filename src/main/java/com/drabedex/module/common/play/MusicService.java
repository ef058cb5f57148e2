/*
 * Keeps at most one MediaPlayer, built for each file and released before the next file or on
 * destroy. A "play" start or an action.playmusic broadcast calls play, which prepares the file
 * asynchronously. Until onPrepared sets prepared, seeks, toggles and progress ticks are ignored.
 * The tick runnable reports the position on the main handler while the file plays. Audio focus is
 * requested at each start, and a full or transient loss pauses through setPlaying. startPosition
 * and onStarted are the hooks a subclass can replace.
 */
package com.drabedex.module.common.play;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays one audio file at a time with MediaPlayer. Started with action "play" and the extras path
 * and progress (start position in ms); afterwards driven by the local broadcasts
 * action.playmusic (path), action.playorpause (toggles; callers set isplaying to what they
 * thought the state was before, or not at all) and
 * action.recieve_data (data: seek position in ms). It answers with action.play (started),
 * action.updateplayedtime (duration, playedTime in ms, every 500 ms while playing),
 * action.nextsong (the file ended) and action.playorpausemp3 (play: 1 playing, 2 paused,
 * 3 stopped because another app or a call took the audio).
 */
public class MusicService extends Service {

    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release. It guards every use of player outside
     * play, since player is null after release.
     */
    private boolean prepared;
    /**
     * Kept for onPrepared, which runs later; each play call overwrites it.
     */
    private int startAt;
    private LocalBroadcastManager broadcastManager;
    private AudioManager audioManager;
    /**
     * Created with the service on the main thread, so tick runs there.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.playmusic");
        filter.addAction("action.playorpause");
        filter.addAction("action.recieve_data");
        // Registered on the local broadcast manager, so only broadcasts sent within this app reach
        // the receiver.
        broadcastManager.registerReceiver(controlReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "play".equals(intent.getAction())) {
            play(intent.getStringExtra("path"), startPosition(intent));
        }
        // Not sticky: if the process is killed, the system does not restart the service on its
        // own.
        return START_NOT_STICKY;
    }

    /** Where the file of a "play" start begins, in ms. */
    protected int startPosition(Intent intent) {
        return intent.getIntExtra("progress", 0);
    }

    /** Playback of a new file has begun. */
    protected void onStarted() {
        send(new Intent("action.play"));
    }

    private void play(String path, int from) {
        // Release comes first, so an empty path still stops the previous file and its ticks. In
        // that case no nextsong is sent.
        release();
        if (path == null || path.length() == 0) {
            return;
        }
        startAt = from;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Only positive offsets seek: a progress of 30000 starts 30 s in, and 0 starts
                // from the top.
                if (startAt > 0) {
                    mp.seekTo(startAt);
                }
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                mp.start();
                onStarted();
                // Starts the 500 ms progress reports.
                handler.post(tick);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ticks stop at the end, but prepared stays true, so a toggle restarts the
                // finished file from its beginning.
                handler.removeCallbacks(tick);
                send(new Intent("action.nextsong"));
            }
        });
        try {
            player.setDataSource(path);
            // prepareAsync returns at once; onPrepared follows later on the main thread.
            player.prepareAsync();
        } catch (IOException e) {
            // A file that cannot be opened is released and reported with action.nextsong, as if it
            // had ended.
            release();
            send(new Intent("action.nextsong"));
        }
    }

    private void setPlaying(boolean play, int code) {
        // Does nothing, not even a broadcast, when unprepared or when the player is already in the
        // requested state. A focus loss while paused therefore sends no code 3.
        if (!prepared || play == player.isPlaying()) {
            return;
        }
        if (play) {
            player.start();
            handler.post(tick);
        } else {
            player.pause();
            handler.removeCallbacks(tick);
        }
        send(new Intent("action.playorpausemp3").putExtra("play", code));
    }

    private void release() {
        handler.removeCallbacks(tick);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void send(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (prepared && player.isPlaying()) {
                send(new Intent("action.updateplayedtime")
                        .putExtra("duration", player.getDuration())
                        .putExtra("playedTime", player.getCurrentPosition()));
                // Re-posts itself only while playing; setPlaying and onPrepared post it again
                // after a pause or a new start.
                handler.postDelayed(this, 500);
            }
        }
    };

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.playmusic".equals(action)) {
                play(intent.getStringExtra("path"), 0);
            } else if ("action.playorpause".equals(action)) {
                if (prepared) {
                    // Inverts the current state: playing pauses with code 2, and paused starts
                    // with code 1. The isplaying extra is not read.
                    setPlaying(!player.isPlaying(), player.isPlaying() ? 2 : 1);
                }
            } else if ("action.recieve_data".equals(action)) {
                if (prepared) {
                    // A missing data extra seeks to 0.
                    player.seekTo(intent.getIntExtra("data", 0));
                }
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int change) {
            // Only full and transient losses pause. Ducking losses and a regain do nothing, so
            // playback does not resume by itself.
            if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                setPlaying(false, 3);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receiver is removed first, so no control broadcast arrives while the player is being
        // released.
        broadcastManager.unregisterReceiver(controlReceiver);
        audioManager.abandonAudioFocus(focusListener);
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null; the service is driven only by starts and broadcasts.
        return null;
    }
}
