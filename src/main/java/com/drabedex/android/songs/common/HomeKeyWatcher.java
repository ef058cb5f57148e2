/*
 * Turns three system broadcasts into the four Listener calls: startWatch registers one receiver
 * for close-dialogs, screen-on and screen-off, onReceive sorts each intent by its action and, for
 * close-dialogs, by its "reason" extra, and stopWatch unregisters it. The watching flag keeps the
 * receiver registered at most once, so repeated start or stop calls do nothing.
 */
package com.drabedex.android.songs.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when the home key is pressed (short: "homekey", long: "recentapps", from the
 * system's close-dialogs broadcast) and when the screen goes on or off, between startWatch and
 * stopWatch.
 */
public class HomeKeyWatcher {
    private final Context context;
    private Listener listener;
    /**
     * Flips only together with a register or unregister call, because unregistering a receiver
     * that is not registered throws.
     */
    private boolean watching;

    public interface Listener {
        void onHomePressed();

        void onHomeLongPressed();

        void onScreenPressed();

        void offScreenPressed();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Checked on each broadcast, so a null listener drops events while the receiver stays
            // registered.
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // A close-dialogs broadcast with any other reason, or none, calls nothing.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    listener.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    listener.onHomeLongPressed();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenPressed();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.offScreenPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
