/*
 * Initializes app-wide state once per process in onCreate: it records the screen width, starts
 * LitePal, loads the band config, copies the FTP server database from assets when its table is
 * missing, seeds any missing default legends and registers an SDKReceiver for three broadcast
 * actions. LitePal is initialized before any legend lookup or save.
 */
package com.hl.mromrs.application;

import android.app.Application;
import android.content.IntentFilter;

import com.hl.mromrs.broadcast.SDKReceiver;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CellBandConfig;
import com.hl.mromrs.util.FtpServerDb;

import org.litepal.LitePal;

/**
 * 应用入口：初始化数据库、频段表、FTP服务器列表和默认图例
 */
public class AppAplication extends Application {

    /**
     * 屏幕宽度(像素)
     */
    public static int screenWidth;

    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        LitePal.initialize(this);
        CellBandConfig.getInstance(this);
        if (!FtpServerDb.tableExists("ftpServers")) {
            FtpServerDb.copyDatabaseFromAssets(getAssets());
        }
        // 首次安装时保存默认图例，rxlev 使用第二套颜色
        DbManager legendStore = DbManager.getInstance();
        // Each of the first three indicator names is checked separately, so a legend already
        // stored is kept as it is and only missing ones are written; thresholdsByType is indexed
        // the same way as indicatorNames.
        for (int i = 0; i < 3; i++) {
            if (legendStore.findLegendByType(AppConstants.indicatorNames[i], Legend.class) == null) {
                legendStore.saveLegend(new Legend(AppConstants.indicatorNames[i], AppConstants.thresholdsByType[i],
                        i == 2 ? AppConstants.colorsSecondary : AppConstants.colorsPrimary));
            }
        }
        // The receiver is registered with the application context, so it stays registered for the
        // life of the process.
        IntentFilter filter = new IntentFilter("permission check error");
        filter.addAction("permission check ok");
        filter.addAction("network error");
        registerReceiver(new SDKReceiver(), filter);
    }
}
