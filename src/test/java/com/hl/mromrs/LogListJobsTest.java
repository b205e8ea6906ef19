/*
 * Robolectric tests of the log list (LogActivity) and the screens it leads to. They cover listing
 * the logged-in user's logs, opening each by type, renaming, deleting, the wake lock, a road log
 * saved from TracingActivity and the indoor history view. record() writes CSV rows through
 * CsvRecorder by setting the static AppState fields before each appendLog, and recordLog() then
 * adds a LogTable row pointing at that file; both are static and package-visible. setUp logs in as
 * alice, and tearDown puts the shared static state back.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.CQTDetailActivity;
import com.hl.mromrs.ui.IndoorHistoryActivity;
import com.hl.mromrs.ui.LogActivity;
import com.hl.mromrs.ui.TracingActivity;
import com.hl.mromrs.ui.TrackQueryActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.PreferencesHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The log list (Settings → 系统日志): listing, opening by type, rename, delete; indoor history. */
@RunWith(RobolectricTestRunner.class)
public class LogListJobsTest {

    /**
     * Application context, set in setUp before each test.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The list shows only this user's logs; in the first test, bob's log is left out.
        PreferencesHolder.getPreferences(app, "userInfo").edit().putString("username", "alice").commit();
    }

    @After
    public void tearDown() {
        // The static AppState and AppConstants fields outlive a test, so they are cleared here.
        resetAppState();
        AppConstants.isAgreed = false;
        AppConstants.legendRsrp = null;
        AppConstants.legendSinr = null;
        AppConstants.legendRxlev = null;
    }

    /** A log recorded by CsvRecorder (one row per AppState sample) and saved as a LogTable. */
    static LogTable recordLog(Context c, String user, String name, String type, CsvRecorder.TestType testType,
                              int rows) {
        // The CSV is recorded first so the row's file path names an existing file. The start and
        // end addresses come back in the list as "起点 -> 终点".
        CsvRecorder recorder = record(c, name, testType, rows);
        LogTable log = new LogTable();
        log.setUserName(user);
        log.setName(name);
        log.setType(type);
        log.setStartTime("2024-03-01 10:00");
        log.setStartAddress("起点");
        log.setEndAddress("终点");
        log.setFilePath(recorder.getFilePath());
        log.setUpload(false);
        DbManager.getInstance().saveLogTable(log);
        return log;
    }

    /** Puts back the AppState values the recordings set. */
    static void resetAppState() {
        // clearRecord runs first, then each field record() sets is emptied.
        AppState.clearRecord();
        AppState.mcc = AppState.mnc = AppState.networkTypeName = AppState.bdLatitude = AppState.bdLongitude = "";
        AppState.rsrp = AppState.rsrq = AppState.sinr = AppState.eci = "";
        AppState.lac = AppState.cid = AppState.rxLev = "";
    }

    /** A 4G sample every 10 s, 111 m apart northwards, RSRP -80, -90, ... */
    static CsvRecorder record(Context c, String name, CsvRecorder.TestType testType, int rows) {
        // Each appendLog writes one row from the AppState values set just before it.
        CsvRecorder recorder = new CsvRecorder(c, name, testType);
        AppState.mcc = "460";
        AppState.mnc = "00";
        AppState.networkTypeName = "LTE";
        for (int i = 0; i < rows; i++) {
            // For row i the time is 10*i seconds past 10:00, latitude rises 0.001° and RSRP and
            // SINR each fall by 10. For example, i = 2 gives 10:00:20.000, 37.872, RSRP -100 and
            // SINR 0.
            AppState.logTimestamp = String.format("20240301 10:00:%02d.000", i * 10);
            AppState.bdLatitude = String.valueOf(37.870 + i * 0.001);
            AppState.bdLongitude = "112.550";
            AppState.rsrp = String.valueOf(-80 - i * 10);
            AppState.rsrq = "-10";
            AppState.sinr = String.valueOf(20 - i * 10);
            AppState.eci = "123456";
            recorder.appendLog();
        }
        return recorder;
    }

    private static ListView showList(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_log);
        // Idling runs the work posted to the main looper before the list's children are read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View row(ListView list, String name) {
        // Only laid-out children are searched, so a row is found only if it is on screen; null
        // means no child has that name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_logname)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listShowsTheUsersLogsAndOpensEachByItsType() {
        recordLog(app, "alice", "road1", "road", CsvRecorder.TestType.roadTest, 3);
        LogTable indoor = recordLog(app, "alice", "indoor1", "indoor", CsvRecorder.TestType.indoorTest, 2);
        LogTable cqt = recordLog(app, "alice", "cqt1", "cqt", CsvRecorder.TestType.cqtTest, 1);
        // cqtId is set after the first save and passed through renameLogTable with the unchanged
        // name; the CQT screen later receives 7.
        cqt.setCqtId(7);
        DbManager.getInstance().renameLogTable("cqt1", "cqt1", cqt);
        recordLog(app, "bob", "other", "road", CsvRecorder.TestType.roadTest, 1);

        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView list = showList(activity);
        // Three of the four logs are listed, since bob's is not.
        assertEquals(3, list.getAdapter().getCount());
        View roadRow = row(list, "road1");
        assertEquals("起点 -> 终点", ((TextView) roadRow.findViewById(R.id.tv_address)).getText().toString());

        // Road logs open TrackQueryActivity by name, indoor logs open IndoorHistoryActivity by CSV
        // path, and CQT logs open CQTDetailActivity with the cqt id and CSV path.
        roadRow.findViewById(R.id.log_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackQueryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("road1", next.getStringExtra("name"));

        row(list, "indoor1").findViewById(R.id.log_layout).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndoorHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(indoor.getFilePath(), next.getStringExtra("path"));

        row(list, "cqt1").findViewById(R.id.log_layout).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CQTDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("cqtId", 0));
        assertEquals(cqt.getFilePath(), next.getStringExtra("logCsvFile"));
    }

    @Test
    public void roadLogSavedByTheMainScreenIsListedAndOpensItsReplay() {
        // A recording left unsaved: saveData false and its path in excelPath make TracingActivity
        // offer the save dialog as it starts.
        CsvRecorder unsaved = record(app, "LOG_unsaved", CsvRecorder.TestType.roadTest, 2);
        PreferencesHolder.getPreferences(app, "userInfo").edit().putBoolean("saveData", false)
                .putString("excelPath", unsaved.getFilePath()).putString("startAddress", "起点").commit();
        shadowOf((Application) app).grantPermissions(AppConstants.requiredPermissions);
        ActivityController<TracingActivity> main = Robolectric.buildActivity(TracingActivity.class).setup();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.dialog_Edit)).setText("trip");
        save.findViewById(R.id.dialog_sure).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The main screen is destroyed before the list opens, and the list then finds the log
        // under its new name, trip.
        main.destroy();

        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        row(showList(activity), "trip").findViewById(R.id.log_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackQueryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("trip", next.getStringExtra("name"));
    }

    @Test
    public void cqtLogWithoutRecordsIsNotOpened() {
        // A CQT log with zero rows.
        recordLog(app, "alice", "cqt0", "cqt", CsvRecorder.TestType.cqtTest, 0);
        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        row(showList(activity), "cqt0").findViewById(R.id.log_layout).performClick();
        // No screen starts; a toast reports the log as unreadable instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("读取LOG异常,请检查LOG文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameChecksTheNameAndMovesTheFile() {
        LogTable a = recordLog(app, "alice", "a", "road", CsvRecorder.TestType.roadTest, 1);
        recordLog(app, "alice", "b", "road", CsvRecorder.TestType.roadTest, 1);
        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView list = showList(activity);
        // the long press is consumed, so lifting the finger opens no replay
        assertTrue(row(list, "a").findViewById(R.id.log_layout).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.dialog_Edit);

        // A name already in use is refused with a toast, and an empty name fails; in both cases
        // the dialog stays open.
        edit.setText("b");
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("命名重复，请重新命名", ShadowToast.getTextOfLatestToast());
        edit.setText("");
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A valid name closes the dialog and refreshes the list. It also moves the CSV in the same
        // folder, so .../a.csv becomes .../c.csv, and removes the row under the old name.
        edit.setText("c");
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(list, "c"));
        LogTable c = DbManager.getInstance().findLogTableByName("c", LogTable.class);
        assertEquals(new File(new File(a.getFilePath()).getParent(), "c.csv").getPath(), c.getFilePath());
        assertTrue(new File(c.getFilePath()).exists());
        assertFalse(new File(a.getFilePath()).exists());
        assertNull(DbManager.getInstance().findLogTableByName("a", LogTable.class));
    }

    @Test
    public void screenStaysBrightOnlyWhileItIsStarted() {
        // The lock is held after setup, released after pause and stop, held again after restart
        // and resume, and released after destroy.
        ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        screen.pause().stop();
        assertFalse(lock.isHeld());
        screen.restart().resume();
        assertTrue(lock.isHeld());
        screen.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void deleteRemovesRowAndFile() {
        LogTable a = recordLog(app, "alice", "a", "road", CsvRecorder.TestType.roadTest, 1);
        recordLog(app, "alice", "b", "road", CsvRecorder.TestType.roadTest, 1);
        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView list = showList(activity);
        // The delete button removes the row from the adapter and the database and deletes its CSV,
        // while the other log stays.
        row(list, "a").findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertNull(DbManager.getInstance().findLogTableByName("a", LogTable.class));
        assertFalse(new File(a.getFilePath()).exists());
        assertNotNull(row(list, "b"));
    }

    @Test
    public void indoorHistoryShowsThePlanSavedBesideTheLog() throws Exception {
        LogTable indoor = recordLog(app, "alice", "floor1", "indoor", CsvRecorder.TestType.indoorTest, 2);
        // Strips the extension, so .../floor1.csv gives .../floor1 and the plan is saved as
        // .../floor1.jpg beside the log.
        String base = indoor.getFilePath().substring(0, indoor.getFilePath().lastIndexOf('.'));
        // A 40x30 white plan with one red pixel, saved at quality 100.
        Bitmap plan = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        plan.eraseColor(Color.WHITE);
        plan.setPixel(10, 10, Color.RED);
        try (FileOutputStream out = new FileOutputStream(base + ".jpg")) {
            plan.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        Intent intent = new Intent(app, IndoorHistoryActivity.class).putExtra("path", indoor.getFilePath());
        Activity activity = Robolectric.buildActivity(IndoorHistoryActivity.class, intent).setup().get();
        // Given only the path, the screen titles itself floor1 and shows the plan at its own
        // 40-pixel width.
        assertEquals("floor1", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview)).getDrawable())
                .getBitmap();
        assertEquals(40, shown.getWidth());
    }
}
