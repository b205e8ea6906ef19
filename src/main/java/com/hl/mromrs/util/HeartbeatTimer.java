/*
 * Calls the listener's onAction at once and then every five minutes through one lazily created
 * shared instance. The Handler binds to the looper of the thread that first calls getInstance, and
 * every tick runs there.
 */
package com.hl.mromrs.util;

import android.os.Handler;

import com.hl.mromrs.map.ActionCallback;

/**
 * define Timer delay 5 Minutes
 */

public class HeartbeatTimer {

    private static HeartbeatTimer instance;
    private Handler handler = new Handler();
    private ActionCallback tickListener;

    private HeartbeatTimer() {
    }

    public static HeartbeatTimer getInstance() {
        if (instance == null) {
            synchronized (HeartbeatTimer.class) {
                if (instance == null) {
                    instance = new HeartbeatTimer();
                }
            }
        }
        return instance;
    }

    public void setTickListener(ActionCallback tickListener) {
        this.tickListener = tickListener;
    }

    /**
     * Each run reposts itself 5 * 60 * 1000 = 300000 ms later, so ticks continue until stop;
     * setTickListener must come before the first tick.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tickListener.onAction();
            handler.postDelayed(tickTask, 5 * 60 * 1000);
        }
    };

    public void start() {
        // Clears any pending tick first, so repeated start calls leave one chain, not several.
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
    }

    public void stop() {
        // Releases the handler, task and listener and clears the singleton, so the next
        // getInstance builds a fresh timer.
        if (tickTask != null) {
            handler.removeCallbacks(tickTask);
            tickTask = null;
            handler = null;
            tickListener = null;
            instance = null;
        }
    }

    public void startAfter(long delayMillis) {
        handler.postDelayed(tickTask, delayMillis);
    }
}
