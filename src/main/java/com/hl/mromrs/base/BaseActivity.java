/*
 * Sets up shared state that subclasses read through protected fields. By the time super.onCreate
 * returns, the preferences, service handles, work database and HTTP helper are all assigned. A
 * single wake lock is taken in onCreate, and isHeld checks keep its acquire and release calls
 * balanced across start, stop and destroy. Subclasses implement the three abstract hooks and may
 * call the two slide helpers around activity transitions.
 */
package com.hl.mromrs.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.hl.mromrs.db.CellDatabase;
import com.hl.mromrs.util.PreferencesHolder;
import com.hl.mromrs.util.HttpManager;
import com.hl.mromrs.networkoptimize.R;

/**
 * Base for activities: fetches system services and the "userInfo" preferences in onCreate, keeps
 * the screen bright while the activity is started, and routes resume, pause and destroy to
 * refreshData, saveData and releaseResources.
 */
public abstract class BaseActivity  extends FragmentActivity {

    protected FragmentManager fragmentManager;
    protected WindowManager windowManager;
    protected ConnectivityManager connectivityManager;
    protected InputMethodManager inputMethodManager;
    protected TelephonyManager telephonyManager;
    protected LocationManager locationManager;
    protected SubscriptionManager subscriptionManager;

    /**
     * Opened as "workparam.db" at version 1 in initServices; the fragment base class asks for the
     * same name and version.
     */
    protected CellDatabase workDb;
    protected HttpManager httpManager;
    //默认SIM卡订阅id
    protected int subscriptionId = Integer.MAX_VALUE;
    //用户信息保存文件
    protected SharedPreferences sharedPrefs;
    /**
     * Created once in onCreate; after that, onStart, onStop and onDestroy touch it only through
     * isHeld checks.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first, ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //获取组件实例
        sharedPrefs = PreferencesHolder.getPreferences(getApplicationContext(), "userInfo");
        //进行各种手机服务初始化
        initServices();
        //屏幕常亮
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; it is held from onCreate,
        // released while the activity is stopped and taken again when it starts.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "屏幕高亮显示");
        //保持常亮
        mWakeLock.acquire();
    }

    /**
     * Called only from onCreate. Every field here except subscriptionManager is set
     * unconditionally.
     */
    void initServices() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        fragmentManager = getSupportFragmentManager();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        workDb = CellDatabase.getInstance(this, "workparam.db", 1);
        // SubscriptionManager exists from API 22, so on older devices subscriptionManager stays
        // null and callers must check it before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = (SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
        }
        httpManager = HttpManager.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A wake lock is reference-counted by default, so a second acquire would need two
        // releases. On first launch onCreate already holds the lock, and this check skips the
        // extra acquire.
        if (!mWakeLock.isHeld())
            mWakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing a lock that is not held throws, hence the check. Once released, the screen can
        // dim while the activity is in the background.
        if (mWakeLock.isHeld())
            mWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first, so subclasses should expect
        // refreshData to repeat; portrait orientation is also requested again each time.
        refreshData();
//        屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, which always comes before onStop and onDestroy, so subclasses get
        // to persist changes before the wake lock or resources are released.
        saveData();
    }

    /**
     * 释放电源锁,如果不释放,app退到后台，仍然会保持唤醒状态
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Runs after releaseResources; the lock is still held if onStop has not run.
        if (mWakeLock.isHeld())
            mWakeLock.release();
    }

    public abstract void releaseResources();

    public abstract void refreshData();

    /**
     * Affects only the transition that is pending, so it must be called right after startActivity
     * or finish.
     */
    protected void slideInFromRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    protected void slideInFromLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public abstract void saveData();

}
