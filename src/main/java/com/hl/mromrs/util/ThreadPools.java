/*
 * Supplies the app's shared cached thread pool and fresh single-thread schedulers.
 */
package com.hl.mromrs.util;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPools {
    private static ExecutorService executor;

    /**
     * Created on first use and reused by every later caller.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized ("lock") {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    /**
     * Each call returns a new one-thread scheduler, so its tasks run one at a time and the caller
     * must shut it down.
     */
    public static ScheduledExecutorService newScheduledExecutor() {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        SoftReference<ScheduledExecutorService> reference = new SoftReference<>(executor);
        executor = reference.get();
        return executor;
    }
}
