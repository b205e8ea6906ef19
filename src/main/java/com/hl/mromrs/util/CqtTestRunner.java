package com.hl.mromrs.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.LogSpeechTable;
import com.hl.mromrs.map.PhoneMonitor;
import com.hl.mromrs.model.CellIdentity;
import com.hl.mromrs.ui.CQTTestActivity;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * cqt 调度类
 */

public class CqtTestRunner {
    private Context context;
    private CellIdentity config;
    private CsvRecorder callback;
    private ScheduledExecutorService scheduler;
    private int currentIndex;
    private int retryCount;
    private LogCqtTable cqtTable;
    /**
     * Stays Integer.MAX_VALUE below API 22 or when slot 0 has no active SIM.
     */
    private int subscriptionId = Integer.MAX_VALUE;
    private TelephonyManager telephonyManager;
    private LogSpeechTable speechRecord;
    private Handler handler;
    /**
     * context must be a CQTTestActivity, because dial casts it to one.
     */
    public CqtTestRunner(Context context, LogCqtTable table, CellIdentity config, Handler handler) {
        this.context = context;
        this.cqtTable = table;
        this.config = config;
        this.handler = handler;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo activeSubscription = sm.getActiveSubscriptionInfoForSimSlotIndex(0);
            if (activeSubscription != null) {
                subscriptionId = activeSubscription.getSubscriptionId();
            }
        }
    }

    public void setCallback(CsvRecorder callback) {
        this.callback = callback;
    }

    public void start() {
        scheduleCalls(config);
    }

    private void scheduleCalls(final CellIdentity identity) {
        PhoneMonitor.callCount = 0;
        scheduler = ThreadPools.newScheduledExecutor();
        // The delay is counted from the end of each run, and each run includes the sleep. With
        // getCallTime() at 30 and getCallInterval() at 10, calls start about 45 s apart after a
        // first delay of 1 s.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Dials while PhoneMonitor.callCount is below identity.getCycleNum(); once it is
                // reached, the counter resets, the scheduler stops and message 55 goes to the
                // handler.
                if (PhoneMonitor.callCount< identity.getCycleNum()) {
                    // Each call is its own speech record.
                    speechRecord = new LogSpeechTable();
                    speechRecord.setPhoneNum(identity.getPhoneNum());
                    PhoneMonitor.init(cqtTable, speechRecord, handler,identity.getCycleNum());
                    PhoneMonitor.getInstance(telephonyManager, subscriptionId)
                            .dial((CQTTestActivity) CqtTestRunner.this.context, identity.getPhoneNum(), callback);
                    try {
                        // Holds the call for getCallTime() seconds; this blocks the scheduler's only
                        // thread.
                        Thread.sleep(identity.getCallTime() * 1000);
                        DebugLog.logError("=-=-=-=-=-=-=-=-=-=-=-=-=","-=-=-=-=-=-=-");
                    } catch (InterruptedException e) {
                        DebugLog.logError("打电话失败",e.getMessage());
                        e.printStackTrace();
                    }
                    PhoneMonitor.getInstance(telephonyManager, subscriptionId).hangUp();
                } else {
                    PhoneMonitor.callCount = 0;
                    scheduler.shutdownNow();
                    handler.sendEmptyMessage(55);
                }
            }
        }, 1, identity.getCallInterval() + 5, TimeUnit.SECONDS);
    }

}
