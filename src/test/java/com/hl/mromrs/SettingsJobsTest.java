/*
 * Exercises the settings screen row by row, and the screens its rows open, under Robolectric. Each
 * test builds SettingActivity, taps a list row with clickRow, and reads the next started intent,
 * dialog or toast. Tests that talk to a server start a LocalServer through TestEnv, seed it with
 * cells or a release, and wait for the background job's toast. Static login, agreement, session,
 * legend and SIM state in AppConstants, AppState and TelephonyUtil is set by the tests and cleared
 * in reset(). The database singletons are cleared before the work-parameter test so that it opens
 * its own file.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hl.mromrs.db.CellDatabase;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.CellEntry;
import com.hl.mromrs.model.DetailInfo;
import com.hl.mromrs.model.UserItem;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.service.UploadService;
import com.hl.mromrs.ui.AboutActivity;
import com.hl.mromrs.ui.LogActivity;
import com.hl.mromrs.ui.SettingActivity;
import com.hl.mromrs.ui.SettingLegendActivity;
import com.hl.mromrs.ui.SettingRateActivity;
import com.hl.mromrs.ui.SystemInfoActivity;
import com.hl.mromrs.ui.VipCenterActivity;
import com.hl.mromrs.ui.WorkParamsActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.TelephonyUtil;
import com.signalsite.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Settings: its rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The Robolectric application of the current test, used for system services, broadcasts and
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that need a server, so reset() stops it only when one was started.
     */
    private LocalServer server;

    @After
    public void reset() {
        // These statics outlive a test, so each is returned to its default before the next one
        // runs.
        AppConstants.isLogging = false;
        AppConstants.isAgreed = false;
        AppConstants.sessionId = null;
        AppConstants.legendRsrp = null;
        AppConstants.legendSinr = null;
        AppConstants.legendRxlev = null;
        AppState.networkLabel = "";
        TelephonyUtil.simInfo = null;
        TelephonyUtil.refreshCallback = null;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void rowsOpenTheirScreensAndVipRowsStayLocked() throws Exception {
        SettingActivity settings = settings();
        ListView list = settings.findViewById(R.id.lv_item);
        // The list holds ten rows. Rows 0 to 3 open without login, 4 and 5 need it, 6 checks for
        // updates, 7 toggles auto upload, 8 opens About and 9 exits.
        assertEquals(10, list.getCount());
        Class<?>[] opens = {SystemInfoActivity.class, VipCenterActivity.class, LogActivity.class,
                WorkParamsActivity.class};
        for (int i = 0; i < opens.length; i++) {
            assertEquals(opens[i].getName(), clickRow(settings, i).getComponent().getClassName());
        }
        // While isLogging is false, rows 4 and 5 start nothing and show the login-and-VIP message.
        for (int row : new int[]{4, 5}) {
            assertNull(clickRow(settings, row));
            assertEquals("请确保已经登录并加入VIP会员", ShadowToast.getTextOfLatestToast());
        }
        AppConstants.isLogging = true;
        assertEquals(SettingLegendActivity.class.getName(), clickRow(settings, 4).getComponent().getClassName());
        assertEquals(SettingRateActivity.class.getName(), clickRow(settings, 5).getComponent().getClassName());
        Intent about = clickRow(settings, 8);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Each opened screen is also built and set up with its intent, so a crash during its
        // creation fails this test.
        for (Intent it : new Intent[]{new Intent(settings, VipCenterActivity.class),
                new Intent(settings, LogActivity.class), about}) {
            Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class),
                    it).setup();
        }
        // Row 9 starts no activity; instead it adds a dialog fragment tagged "exitdialog".
        clickRow(settings, 9);
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("exitdialog"));
    }

    @Test
    public void systemInfoShowsDeviceAndBatteryPagesWithTabsInStep() {
        mainScreenSim();
        // Extras describe a charging, USB-powered battery at level 80 and 3850 mV, with a
        // temperature of 285 tenths of a degree, the unit BatteryManager uses.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 285)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // A sticky broadcast is delivered at once to any receiver registered for it later, so the
        // info screen gets it when it registers.
        app.sendStickyBroadcast(battery);
        Intent open = clickRow(settings(), 0);
        SystemInfoActivity info = Robolectric.buildActivity(SystemInfoActivity.class, open).setup().get();
        idle();
        ListView rows = info.findViewById(R.id.lv_phoneinfo);
        // The device page shows four rows, the second being Build.MODEL, plus the IMEI, operator
        // and network type from the SIM set up by mainScreenSim.
        assertEquals(4, rows.getCount());
        assertEquals(android.os.Build.MODEL, ((DetailInfo) rows.getAdapter().getItem(1)).getData());
        assertEquals("861234567890123", text(info, R.id.tv_imei));
        assertEquals("中国移动", text(info, R.id.tv_opertor));
        assertEquals("LTE", text(info, R.id.tv_network));

        ViewPager pager = info.findViewById(R.id.vp_sysinfo);
        // Clicking the second tab moves the pager to page 1, the battery page.
        info.findViewById(R.id.rbtn_extrainfo).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("正在充电", text(info, R.id.tv_batterystat));
        assertEquals("80", text(info, R.id.tv_batterypower));
        assertEquals("USB充电", text(info, R.id.tv_chargetype));
        assertEquals("状态良好", text(info, R.id.tv_batteryrunstat));
        assertEquals("3850mV", text(info, R.id.tv_batteryvol));
        // 285 tenths of a degree is shown as 28.5.
        assertEquals("28.5", text(info, R.id.tv_batterytem));
        assertEquals("Li-ion", text(info, R.id.tv_batterytype));
        // Moving the pager back checks the first tab, so the tabs follow the pager in both
        // directions.
        pager.setCurrentItem(0);
        idle();
        assertTrue(((RadioButton) info.findViewById(R.id.rbtn_baseinfo)).isChecked());
    }

    @Test
    public void workParamsDownloadTickedNetworksIntoTheMapDbAndDeleteThem() throws Exception {
        freshCellDb();
        mainScreenSim();
        // The server serves files from this folder; one 4G cell and one 3G cell are added to it.
        server = TestEnv.startServer(new File("target/settings-server"));
        server.addCell("12345", "17", "LTE_A", "4G", "1", "38950", "101", "120", "30", "6",
                "116.30", "39.90", "116.31", "39.91", "0", "F");
        server.addCell("4660", "9001", "WCDMA_B", "3G", "1", "10713", "7.0", "90", "25", "4",
                "116.32", "39.92", "116.33", "39.93", "1", "D");
        // no session: offline
        WorkParamsActivity params = workParams();
        assertEquals("中国移动", text(params, R.id.operator));
        // Without a session, the update button only shows the offline message.
        params.findViewById(R.id.tv_update).performClick();
        assertEquals("当前处于离线使用状态", ShadowToast.getTextOfLatestToast());

        // Opening a session on the server makes the next update go online.
        AppConstants.sessionId = server.openSession("tester");
        // Ticking the 3G box adds 3G to the download; the asserts below find both the 4G cell and
        // the 3G cell.
        params.findViewById(R.id.cb_3g).performClick();
        params.findViewById(R.id.tv_update).performClick();
        // The download runs off the main thread, so the test waits up to 10 s for the success
        // toast.
        assertTrue(TestEnv.waitFor(() -> "工参导入成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        CellDatabase db = CellDatabase.getInstance(app, "workparam.db", 1);
        // The 4G cell is looked up with an empty first key and its cell identity, eNodeB times 256
        // plus cell id: 12345 × 256 + 17 = 3160337. The 3G cell is found by its two fields, 4660
        // and 9001.
        CellEntry lte = db.findCell("移动4G", "", String.valueOf(12345 * 256 + 17));
        assertNotNull(lte);
        assertTrue(db.getTableNames().contains("移动4G"));
        assertNotNull(db.findCell("移动3G", "4660", "9001"));
        assertEquals(1, db.countRows("移动3G"));

        // a new visit deletes what an earlier one downloaded
        params.finish();
        WorkParamsActivity again = workParams();
        // Delete clears the downloaded tables in the same database: the 4G cell is gone and the 3G
        // table is empty.
        again.findViewById(R.id.tv_delete).performClick();
        assertEquals("本地清除工参完成", ShadowToast.getTextOfLatestToast());
        assertNull(db.findCell("移动4G", "", String.valueOf(12345 * 256 + 17)));
        assertEquals(0, db.countRows("移动3G"));
    }

    @Test
    public void updateCheckDownloadsTheNewApkAndHandsItToTheInstaller() throws Exception {
        // Mounted external storage lets the update save its download there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestEnv.startServer(new File("target/settings-server"));
        // A release with version code 25 and no file; the check reports that the app is already
        // current.
        server.setRelease(25, "3.5.1", false, null);
        SettingActivity settings = settings();
        clickRow(settings, 6);
        assertTrue(TestEnv.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));

        File apk = new File("target/settings-server/new.apk");
        // 300 KB of zeros with one byte set, so the final byte comparison checks real content.
        byte[] bytes = new byte[300 * 1024];
        bytes[7] = 7;
        Files.write(apk.toPath(), bytes);
        server.setRelease(26, "3.6.0", false, apk);
        // The path where the download is expected: updateAPK under external storage, named by the
        // version name plus a fixed suffix.
        String saved = Environment.getExternalStorageDirectory() + "/updateAPK/3.6.0示例团队.apk";
        // the package manager reads the download as this app, signed by the same certificate
        PackageManager pm = app.getPackageManager();
        Signature cert = new Signature(new byte[]{1, 2, 3, 4});
        // The installed package and the archive at the download path get the same package name and
        // signature, so a check comparing them passes.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{cert};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{cert};
        shadowOf(pm).setPackageArchiveInfo(saved, archive);

        clickRow(settings, 6);
        // The update check runs in the background; the test waits until the new-version prompt
        // shows.
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：v3.6.0", shadowOf(prompt).getTitle().toString());
        // The positive button starts the download and shows a dialog holding the update_progress
        // bar.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.update_progress);
        // A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] install = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept on the first poll that returns
        // one.
        assertTrue(TestEnv.waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null, 15000));
        assertEquals(100, bar.getProgress());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent passes the file through the app's FileProvider authority and grants
        // read access on it.
        assertEquals("com.hl.mromrs.networkoptimize.fileprovider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(new File(saved).toPath())));
    }

    @Test
    public void updateWithAForeignApkIsRefusedAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestEnv.startServer(new File("target/settings-server"));
        File apk = new File("target/settings-server/other.apk");
        // Plain text bytes, and unlike the previous test no archive info is registered for the
        // saved path.
        Files.write(apk.toPath(), "not this app".getBytes());
        server.setRelease(26, "3.6.1", false, apk);
        SettingActivity settings = settings();
        clickRow(settings, 6);
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> "下载apk发生错误,版本更新失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // No install is started, and the downloaded file is removed.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/updateAPK/3.6.1示例团队.apk").exists());
    }

    @Test
    public void autoUploadNoStopsTheServiceAndYesStartsIt() {
        AppConstants.isAgreed = true; // as the main screen reads it from the preferences
        SettingActivity settings = settings();
        ListView list = settings.findViewById(R.id.lv_item);
        // Row 7 shows a dialog; button() presses one of its buttons.
        clickRow(settings, 7);
        button(DialogInterface.BUTTON_NEGATIVE);
        // The negative button stops UploadService, relabels row 7 with autoup_n and clears
        // isAgreed; the positive button then starts the service, relabels the row with autoup_y
        // and sets the flag.
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.autoup_n), ((UserItem) list.getAdapter().getItem(7)).getLabel());
        assertFalse(AppConstants.isAgreed);
        clickRow(settings, 7);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.autoup_y), ((UserItem) list.getAdapter().getItem(7)).getLabel());
        assertTrue(AppConstants.isAgreed);
    }

    // ---- helpers ----

    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    private WorkParamsActivity workParams() {
        return Robolectric.buildActivity(WorkParamsActivity.class, new Intent(app, WorkParamsActivity.class))
                .setup().get();
    }

    /** Taps a settings row and returns the screen it starts (or null). */
    private static Intent clickRow(SettingActivity settings, int row) {
        ListView list = settings.findViewById(R.id.lv_item);
        // The row's view, position and id are passed as a real tap would; idle() then runs what
        // the click posted.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        // Returns and removes the next started intent, or null if the tap started none.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static void button(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The SIM as the main screen has read it: China Mobile on LTE. */
    private void mainScreenSim() {
        // READ_PHONE_STATE is granted so that reading the device id and network details is
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        org.robolectric.shadows.ShadowTelephonyManager sim = shadowOf(tm);
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        // Operator code 46000 and its name, the LTE network type and the device id become what the
        // system info and work-parameter screens show.
        sim.setNetworkOperator("46000");
        sim.setNetworkOperatorName("中国移动");
        sim.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        sim.setDeviceId("861234567890123");
        // collectInfo reads the shadow manager into TelephonyUtil.simInfo; a no-op refresh
        // callback is set first, and reset() clears both.
        TelephonyUtil.setRefreshCallback(() -> { });
        TelephonyUtil.collectInfo(tm);
    }

    /** workparam.db is a singleton over the first test's file: open this test's own. */
    private static void freshCellDb() throws Exception {
        for (Class<?> c : new Class<?>[]{CellDatabase.class, com.hl.mromrs.db.AppDbHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // With the static cleared, the next getInstance opens workparam.db anew.
            f.set(null, null);
        }
    }
}
