/*
 * Base for fragments that need system services. The services, the work database and the "userInfo"
 * preferences are looked up in onViewCreated, and the screen height is measured right after.
 * Because onViewCreated runs before onResume, subclasses can use these fields in resumeWork, while
 * in onCreateView they are still null. The lifecycle then forwards resume, pause and destroy to
 * the three abstract hooks.
 */
package com.hl.mromrs.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.hl.mromrs.db.CellDatabase;
import com.hl.mromrs.util.PreferencesHolder;
import com.hl.mromrs.networkoptimize.R;

public abstract class BaseServiceFragment extends Fragment{
    //其他Fragment需要用到的成员
    protected TelephonyManager telephonyManager;
    protected ConnectivityManager connectivityManager;
    protected InputMethodManager inputMethodManager;
    protected CellDatabase workDb;
    protected SharedPreferences sharedPrefs;
    /**
     * Used only by measureScreen, which is why initServices must run before it.
     */
    private WindowManager windowManager;

    /**
     * Height of the default display in pixels, filled in onViewCreated; it is zero before that.
     */
    protected int screenHeight;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initServices();
        measureScreen();
    }

    void initServices() {
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        workDb = CellDatabase.getInstance(getActivity(), "workparam.db", 1);
        // Opened with the application context and the same "userInfo" name the activity base class
        // uses.
        sharedPrefs = PreferencesHolder.getPreferences(getActivity().getApplicationContext().getApplicationContext(), "userInfo");
    }

    void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWork();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWork();
    }

    public abstract void resumeWork();

    public abstract void pauseWork();

    public abstract void releaseWork();

    /**
     * Needs inputMethodManager, so it works only after onViewCreated; it passes no flags.
     */
    protected void hideKeyboard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void slideInFromRight(FragmentActivity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

}
