/*
 * Drives the main tracing screen through Robolectric to check road-test recording from start to
 * save. A location fix is fed to the shadow LocationManager, and the start_trace button starts a
 * recording and, on a second press, stops it. The test reads the working CSV path that the screen
 * stores under "excelPath" in the userInfo preferences. Stopping shows renameDialog, whose buttons
 * either save the file under a new name as a "road" LogTable or delete it, and the saveData flag
 * records whether the last log was dealt with. The main looper is paused, so each step idles it
 * explicitly, and the static track and coordinate state is reset after every test.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.model.TrackCache;
import com.hl.mromrs.model.TransferStats;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.TracingActivity;
import com.hl.mromrs.util.PreferencesHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Road-test recording on the main screen: CSV rows and track, the save dialog, the unsaved log. */
@RunWith(RobolectricTestRunner.class)
public class RoadTestRecordingTest {

    /**
     * Kept so a test can drive the same activity through later lifecycle steps, as the unsaved-log
     * test does with pause, stop and destroy.
     */
    private ActivityController<TracingActivity> controller;

    @After
    public void tearDown() {
        // TransferStats and TrackCache are static and outlive a test; resetting them keeps one
        // test's last fix and track points out of the next test's counts.
        TransferStats.latitude = 0;
        TransferStats.longitude = 0;
        TrackCache.clearAll();
    }

    /** The main screen as LoginActivity starts it, with permissions granted. */
    private TracingActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, so its checks during creation find
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(TracingActivity.class, new Intent(app, TracingActivity.class));
        // setup() runs create, start, resume and visible, so the screen is live and listening for
        // locations when it returns.
        return controller.setup().get();
    }

    private static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The shadow hands the fix to registered listeners; idling the main looper then runs
        // whatever they posted.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleSeconds(int s) {
        // Advances the paused main looper clock by s seconds and runs each task that falls due;
        // with 0 it runs only tasks already due, such as the row written at once on start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private static SharedPreferences prefs() {
        // The screen keeps its recording state in this store: "excelPath" for the current CSV and
        // "saveData" for whether the last log was dealt with.
        return PreferencesHolder.getPreferences(RuntimeEnvironment.getApplication(), "userInfo");
    }

    private static List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(path).toPath());
    }

    private static void clickDialog(TracingActivity activity, String name, int button) {
        // renameDialog must already be showing; the name is typed before the button is pressed, so
        // the chosen button reads the entered text.
        EditText edit = activity.renameDialog.findViewById(R.id.dialog_Edit);
        edit.setText(name);
        activity.renameDialog.findViewById(button).performClick();
    }

    @Test
    public void recordsRowsAndTrackThenSavesTheLog() throws Exception {
        TracingActivity activity = start();
        fix(30.5, 114.3);
        activity.findViewById(R.id.start_trace).performClick();
        // Read right after starting, so it is this recording's working CSV, which is later checked
        // to be gone once the log is saved under its new name.
        String csv = prefs().getString("excelPath", "");
        fix(30.501, 114.301);
        idleSeconds(3);
        fix(30.502, 114.302);
        idleSeconds(3);
        // header + one row at once and one per 3 s (the default rate)
        assertEquals(4, lines(csv).size());
        // The track ends with four points, the same count as the file's lines.
        assertEquals(4, TrackCache.points.size());

        // A second click on the same button stops recording and opens the rename dialog.
        activity.findViewById(R.id.start_trace).performClick();
        assertTrue(activity.renameDialog.isShowing());
        clickDialog(activity, "route1", R.id.dialog_sure);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        LogTable table = DbManager.getInstance().findLogTableByName("route1", LogTable.class);
        assertNotNull(table);
        // Saving records the log as type "road" with a path ending in the chosen name plus ".csv";
        // that file keeps all four lines while the working copy is removed.
        assertEquals("road", table.getType());
        assertTrue(table.getFilePath().endsWith("/route1.csv"));
        assertEquals(4, lines(table.getFilePath()).size());
        assertFalse(new File(csv).exists());
        assertTrue(prefs().getBoolean("saveData", false));
    }

    @Test
    public void saveDialogRefusesEmptyAndUsedNamesAndCancelDeletesTheLog() throws Exception {
        // A log named "used" exists before the screen starts, so the dialog later meets a name
        // clash.
        LogTable used = new LogTable();
        used.setName("used");
        used.setType("road");
        DbManager.getInstance().saveLogTable(used);
        TracingActivity activity = start();
        fix(30.5, 114.3);
        activity.findViewById(R.id.start_trace).performClick();
        String csv = prefs().getString("excelPath", "");
        // Runs the immediate row without letting a timed sample fire.
        idleSeconds(0);
        activity.findViewById(R.id.start_trace).performClick();
        // An empty name and a taken name each raise a message and leave both the dialog and the
        // working CSV in place.
        clickDialog(activity, "", R.id.dialog_sure);
        assertEquals("请命名文件", ShadowToast.getTextOfLatestToast());
        clickDialog(activity, "used", R.id.dialog_sure);
        assertEquals("存在同名文件", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.renameDialog.isShowing() && new File(csv).exists());
        // Cancel closes the dialog and deletes the working CSV, yet saveData is still set to true.
        clickDialog(activity, "x", R.id.dialog_cancel);
        assertFalse(activity.renameDialog.isShowing());
        assertFalse(new File(csv).exists());
        assertTrue(prefs().getBoolean("saveData", false));

        // a second recording starts its track with its own start point, not at the last one's end
        idleSeconds(5);
        fix(31.0, 115.0);
        activity.findViewById(R.id.start_trace).performClick();
        idleSeconds(0);
        assertEquals(2, TrackCache.points.size());
    }

    @Test
    public void unsavedLogIsOfferedForSavingAtTheNextStart() throws Exception {
        TracingActivity first = start();
        fix(30.5, 114.3);
        first.findViewById(R.id.start_trace).performClick();
        String csv = prefs().getString("excelPath", "");
        idleSeconds(0);
        // Tearing the screen down mid-recording leaves saveData false, marking the log as not yet
        // saved.
        controller.pause().stop().destroy();
        assertFalse(prefs().getBoolean("saveData", true));

        // A new screen over the same preferences finds that flag and opens the dialog with the
        // leftover-log text.
        TracingActivity next = start();
        assertTrue(next.renameDialog.isShowing());
        assertEquals("保存上次未保存记录",
                ((TextView) next.renameDialog.findViewById(R.id.dialog_text)).getText().toString());
        clickDialog(next, "left over", R.id.dialog_sure);
        LogTable table = DbManager.getInstance().findLogTableByName("left over", LogTable.class);
        assertEquals("road", table.getType());
        // Header plus the single row written at start gives two lines, since the clock was never
        // advanced.
        assertEquals(2, lines(table.getFilePath()).size());
        assertFalse(new File(csv).exists());
    }
}
