/*
 * Robolectric tests that drive IndoorDotActivity, the indoor walk test on a floor plan, through
 * its screen. A plan arrives as a gallery, camera or Downloads pick, points are tapped onto it,
 * sampling runs on the main looper's simulated clock, and logs are saved as a CSV, a JPEG and a
 * LogTable row. open() must come first in every test: it fills the static legends and AppState
 * network values the activity reads, and it sets the controller and a fields that the other
 * helpers use. Time moves only when idle() advances the paused main looper, so row counts depend
 * on the milliseconds passed to it.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.IndoorDotActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.PreferencesHolder;
import com.hl.mromrs.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The indoor dot test (IndoorDotActivity) on floor plans the tests make. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorDotJobsTest {

    /**
     * Kept so a test can drive the lifecycle (pause, resume) of the activity built by open().
     */
    private ActivityController<IndoorDotActivity> controller;
    /**
     * The activity under test; replaced each time open() runs, as in the two-network colour test.
     */
    private IndoorDotActivity a;

    /**
     * Runs after every test and also mid-test before a second open(). The legends and network
     * strings are static and the userInfo preferences persist, so without this one test's values
     * would reach the next.
     */
    @After
    public void reset() {
        AppConstants.legendRsrp = AppConstants.legendSinr = AppConstants.legendRxlev = null;
        AppState.networkLabel = AppState.networkTypeName = AppState.rsrp = AppState.sinr = AppState.rxLev = "";
        PreferencesHolder.getPreferences(RuntimeEnvironment.getApplication(), "userInfo").edit().clear().commit();
    }

    @Test
    public void galleryPlanIsStoredAndAsksForTheMode() throws Exception {
        open("移动4G", "LTE");
        File plan = planFile(1600, 1200, true);
        // The returned dialog is the mode choice shown once the plan has loaded; in these tests
        // NEGATIVE leads to the preset-route mode and NEUTRAL to manual mode.
        AlertDialog mode = importFromGallery(plan);
        // The large noisy plan is copied into the img directory, and exactly one file must land
        // there.
        File[] imgs = new File(indoorDir(), "img").listFiles();
        assertEquals(1, imgs.length);
        assertEquals(View.GONE, a.findViewById(R.id.tv_warn).getVisibility());
        // Choosing the preset-route mode turns tv_up into the undo button for tapped points.
        choose(mode, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("撤销", text(R.id.tv_up));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_up).getVisibility());
    }

    @Test
    public void cameraPlanGoesThroughFileProviderInExternalCache() throws Exception {
        open("移动4G", "LTE");
        a.findViewById(R.id.add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        // Robolectric records the capture intent instead of opening a camera; its EXTRA_OUTPUT is
        // where the activity expects the photo.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.hl.mromrs.networkoptimize.fileprovider", out.getAuthority());
        // Plays the camera's part: a 400x300 JPEG is written through the FileProvider URI, then
        // RESULT_OK is delivered with no data Intent.
        try (OutputStream os = a.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        // a small photo is used where the camera put it: nothing new in the plan folder
        assertEquals(0, new File(indoorDir(), "img").listFiles().length);
        assertEquals(a.getExternalCacheDir(), lastPhoto().getParentFile());
        // Once a plan is loaded, add_pic is hidden but keeps its layout space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, a.findViewById(R.id.add_pic).getVisibility());
    }

    @Test
    public void defaultPlanNeedsMarkedPointsBeforeStart() throws Exception {
        open("移动4G", "LTE");
        // With no plan yet, Start only shows a toast.
        a.findViewById(R.id.start_btn).performClick();
        assertEquals("请先导入平面图", ShadowToast.getTextOfLatestToast());
        // Tapping the warning writes the default plan to img/default.jpg and shows the mode
        // dialog.
        a.findViewById(R.id.tv_warn).performClick();
        assertTrue(new File(indoorDir(), "img/default.jpg").length() > 0);
        choose((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        a.findViewById(R.id.start_btn).performClick();
        assertEquals("请在图片上预设测试轨迹", ShadowToast.getTextOfLatestToast());
        // One tapped point is enough for Start to open the recording panel.
        tap(-40, 0);
        a.findViewById(R.id.start_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_layout).getVisibility());
    }

    @Test
    public void presetRouteRecordsOneRowPerIntervalAndSavesTheLog() throws Exception {
        // Written before open() so the activity reads this interval choice while it is set up;
        // with it, 3000 ms of looper time give three rows.
        PreferencesHolder.getPreferences(RuntimeEnvironment.getApplication(), "userInfo").edit()
                .putInt("rate2", R.id.rb_indoor2).commit();
        open("移动4G", "LTE");
        choose(importFromGallery(planFile(1600, 1200, true)), DialogInterface.BUTTON_NEGATIVE);
        // p0 and p1 are kept in plan-bitmap pixels to check the coordinates later written to the
        // CSV.
        float[] p0 = tap(-100, -40);
        float[] p1 = tap(100, 40);
        tap(0, 60);
        a.findViewById(R.id.tv_up).performClick(); // undo the third point
        a.findViewById(R.id.start_btn).performClick();
        controller.pause().resume(); // e.g. back from another app: still one sampler
        idle(3000);
        // While recording, the only CSV sits directly in the indoor folder; saving moves it.
        File csv = onlyCsv();
        assertEquals(3, rows(csv).size());
        a.findViewById(R.id.record_btn2).performClick(); // next node = the route's end
        assertEquals("保存记录", text(R.id.record_btn2));
        // At the route's end sampling stops, so two more seconds add no rows.
        idle(2000);
        assertEquals(3, rows(csv).size());
        // The second press opens the save dialog.
        a.findViewById(R.id.record_btn2).performClick();
        save("一楼");
        File log = new File(indoorDir(), "log/一楼.csv");
        // Saving moves the working CSV to log/<name>.csv, so the old file is gone.
        assertFalse(csv.exists());
        // Columns 5 and 6 hold x and y. The first row is the route start p0 and the third is its
        // end p1, each checked within 0.5 pixel after doubling.
        List<String[]> rows = rows(log);
        // plan 1280x960 decoded at half size: the CSV holds full-size plan pixels
        assertEquals(p0[0] * 2, Double.parseDouble(rows.get(0)[5]), 0.5);
        assertEquals(p0[1] * 2, Double.parseDouble(rows.get(0)[6]), 0.5);
        assertEquals(p1[0] * 2, Double.parseDouble(rows.get(2)[5]), 0.5);
        assertEquals(p1[1] * 2, Double.parseDouble(rows.get(2)[6]), 0.5);
        // The save also stores a LogTable row of type indoor that points at the moved CSV.
        LogTable row = DbManager.getInstance().findLogTableByName("一楼", LogTable.class);
        assertEquals("indoor", row.getType());
        assertEquals(log.getPath(), row.getFilePath());
        // The plan JPEG saved beside the log is 640 pixels wide, the half-size bitmap shown on
        // screen.
        assertEquals(640, BitmapFactory.decodeFile(new File(indoorDir(), "log/一楼.jpg").getPath()).getWidth());
    }

    @Test
    public void pauseStopsRowsAndContinueResumes() throws Exception {
        open("移动4G", "LTE");
        // A plain 600x400 plan keeps the file small; two points make a route.
        choose(importFromGallery(planFile(600, 400, false)), DialogInterface.BUTTON_NEGATIVE);
        tap(-60, 0);
        tap(60, 0);
        a.findViewById(R.id.start_btn).performClick();
        idle(1000);
        // record_btn1 pauses the recording, so no rows are added during the next 2000 ms.
        a.findViewById(R.id.record_btn1).performClick();
        File csv = onlyCsv();
        int before = rows(csv).size();
        idle(2000);
        assertEquals(before, rows(csv).size());
        assertEquals("继续测试", text(R.id.record_btn2));
        // record_btn2 resumes and its label turns back to the next-node text; one second later the
        // file holds two more rows.
        a.findViewById(R.id.record_btn2).performClick();
        assertEquals("下一个节点", text(R.id.record_btn2));
        idle(1000);
        assertEquals(before + 2, rows(csv).size());
    }

    @Test
    public void pointsTakeLegendColoursAndTheSwitchRepaints() throws Exception {
        // Set before open() so it holds from the activity's first sample.
        AppConstants.useTenthDbmScale = false;
        open("移动4G", "LTE");
        AppState.rsrp = "-95";
        AppState.sinr = "25";
        choose(importFromGallery(planFile(600, 400, false)), DialogInterface.BUTTON_NEUTRAL);
        float[] p = tap(0, 0); // manual mode: the first tap is coloured from the live values
        // The pixel under the tap, read in the displayed bitmap, carries the RSRP legend colour
        // for -95.
        assertEquals(NetworkUtils.colorForValue(AppConstants.legendRsrp, -95), pixel(p));
        // tv_rsrp switches the shown indicator to SINR. The dot already drawn is repainted with
        // the SINR colour for 25, and the legend header and tv6 follow.
        a.findViewById(R.id.tv_rsrp).performClick();
        assertEquals("SINR", text(R.id.tv_rsrp));
        assertEquals(NetworkUtils.colorForValue(AppConstants.legendSinr, 25), pixel(p));
        assertEquals("SINR≥", text(R.id.tv_name));
        assertEquals(AppConstants.legendSinr.getValues()[0], text(R.id.tv6));
        // Finishing and calling reset() let the same test open a fresh activity for a 2G network.
        a.finish();
        reset();

        open("移动2G", "GSM"); // other networks: the RXLEV legend
        AppState.rxLev = "-70";
        // A non-4G network shows the RXLEV legend (legend1) and hides the RSRP/SINR switch.
        assertEquals(View.VISIBLE, a.findViewById(R.id.legend1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_rsrp).getVisibility());
        choose(importFromGallery(planFile(600, 400, false)), DialogInterface.BUTTON_NEUTRAL);
        // The taps are two seconds apart in looper time. The colour is checked at the second tap,
        // which is painted from the RXLEV legend at -70.
        idle(1000);
        tap(-50, 0);
        idle(2000);
        p = tap(50, 0);
        assertEquals(NetworkUtils.colorForValue(AppConstants.legendRxlev, -70), pixel(p));
        // the network turns 4G while the screen is open: only the 4G legend shows
        AppState.networkLabel = "移动4G";
        // One second of looper time is enough for the activity to notice the new label and swap
        // the legends.
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.legend).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.legend1).getVisibility());
    }

    @Test
    public void floorsUpAndDownSaveEachFloorUnderItsName() throws Exception {
        open("移动4G", "LTE");
        choose(importFromGallery(planFile(600, 400, false)), DialogInterface.BUTTON_NEUTRAL);
        // Moving up a floor before the current one is saved is refused with a toast.
        a.findViewById(R.id.tv_up).performClick();
        assertEquals("请先保存LOG", ShadowToast.getTextOfLatestToast());
        tap(-50, 0);
        idle(1000);
        tap(50, 0);
        // In manual mode this press opens the save dialog for the points so far.
        a.findViewById(R.id.record_btn2).performClick();
        save("B");
        a.findViewById(R.id.tv_up).performClick(); // saved: straight to the next floor
        // The next floor takes the saved name with (+1) appended.
        assertEquals("B(+1)", text(R.id.tv_floor));
        tap(-50, 0);
        idle(1000);
        tap(50, 0);
        a.findViewById(R.id.tv_down).performClick(); // not saved: saved as B(+1), then down
        // The label returns to B only after that floor is saved, so the test waits up to five
        // seconds.
        assertTrue(TestEnv.waitFor(() -> "B".equals(text(R.id.tv_floor)), 5000));
        assertTrue(new File(indoorDir(), "log/B(+1).csv").exists());
        assertTrue(new File(indoorDir(), "log/B(+1).jpg").exists());
        assertNotNull(DbManager.getInstance().findLogTableByName("B(+1)", LogTable.class));
        // Exactly two rows exist: B and B(+1).
        assertEquals(2, DbManager.getInstance().findAll(LogTable.class).size());
    }

    @Test
    public void saveDialogRefusesEmptyNameAndCancelDeletesTheCsv() throws Exception {
        open("移动4G", "LTE");
        choose(importFromGallery(planFile(600, 400, false)), DialogInterface.BUTTON_NEUTRAL);
        tap(0, 0);
        idle(1000);
        File csv = onlyCsv();
        a.findViewById(R.id.record_btn2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_Edit)).setText("");
        // An empty name is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("文件不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Cancel drops the recording: a toast is shown and the working CSV is deleted.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertEquals("放弃储存路测数据", ShadowToast.getTextOfLatestToast());
        assertFalse(csv.exists());
        // nothing was saved, so the save dialog opens again
        a.findViewById(R.id.record_btn2).performClick();
        // A new dialog instance opens, and no LogTable row was written.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, DbManager.getInstance().findAll(LogTable.class).size());
    }

    @Test
    public void cellGridTogglesAndBackNeedsTwoPressesOnAPlan() throws Exception {
        open("移动4G", "LTE");
        // lte_title_grid shows the cell grid and show_gridView hides it again.
        a.findViewById(R.id.lte_title_grid).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.gridview).getVisibility());
        a.findViewById(R.id.show_gridView).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.gridview).getVisibility());
        choose(importFromGallery(planFile(600, 400, false)), DialogInterface.BUTTON_NEGATIVE);
        // With a plan loaded, the first back press only warns.
        a.findViewById(R.id.iv_back).performClick();
        assertEquals("再按一次退出室分测试", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the rule uses the wall clock
        // After the 2.1 s sleep the earlier press no longer counts, so this press warns again and
        // only the next one finishes the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Must run before any other helper. It loads the RSRP, SINR and RXLEV legends by
     * AppConstants.indicatorNames index 0, 1 and 2, fills the network label, type and live values,
     * then builds the activity with setup(), which runs create through resume and makes it
     * visible.
     */
    private void open(String label, String type) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DbManager db = DbManager.getInstance();
        AppConstants.legendRsrp = db.findLegendByType(AppConstants.indicatorNames[0], Legend.class);
        AppConstants.legendSinr = db.findLegendByType(AppConstants.indicatorNames[1], Legend.class);
        AppConstants.legendRxlev = db.findLegendByType(AppConstants.indicatorNames[2], Legend.class);
        AppState.networkLabel = label;
        AppState.networkTypeName = type;
        AppState.rsrp = "-95";
        AppState.sinr = "25";
        AppState.rxLev = "-70";
        controller = Robolectric.buildActivity(IndoorDotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IndoorDotActivity.class)).setup();
        a = controller.get();
    }

    private AlertDialog importFromGallery(File plan) {
        return importFromGallery(Uri.fromFile(plan));
    }

    /**
     * Goes through the chooser dialog's choosePhoto entry, checks that an ACTION_GET_CONTENT pick
     * was started and answers it with the given URI. It then waits up to five seconds for the mode
     * dialog and returns it.
     */
    private AlertDialog importFromGallery(Uri picked) {
        a.findViewById(R.id.add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * idle(0) runs the work the click posted to the main looper without moving the clock.
     */
    private static void choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    /**
     * Uses the newest dialog, so it must follow the click that opened the save dialog; it returns
     * once that dialog has closed.
     */
    private void save(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_Edit)).setText(name);
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertTrue(TestEnv.waitFor(() -> !dialog.isShowing(), 5000));
    }

    /** A plan image: noise (large file) or plain. */
    private static File planFile(int w, int h, boolean noise) throws Exception {
        // The fixed seed 1 gives the same noise on each run. Noise pixels are opaque random
        // colours, which JPEG barely compresses, so the file is large; plain pixels are light
        // grey. For example, 1600x1200 gives 1,920,000 pixels.
        Random r = new Random(1);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = noise ? 0xFF000000 | r.nextInt(0xFFFFFF) : 0xFFEEEEEE;
        }
        File f = File.createTempFile("plan", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = Files.newOutputStream(f.toPath())) {
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Taps the plan at an offset from the view's centre; returns the point in plan-bitmap pixels. */
    private float[] tap(float dx, float dy) {
        ImageView v = a.findViewById(R.id.imageview);
        // The tap point is in view pixels; for example, a 1000x800 view with tap(-100, -40)
        // touches (400, 360).
        float x = v.getWidth() / 2f + dx;
        float y = v.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same time and place make a single tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Inverting the image matrix maps the view point back into the displayed bitmap's pixels,
        // where dots are drawn and where pixel() reads.
        Matrix inverse = new Matrix();
        v.getImageMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    private int pixel(float[] p) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        // Rounds to the nearest whole pixel of the bitmap the ImageView shows.
        return shown.getPixel(Math.round(p[0]), Math.round(p[1]));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private File indoorDir() {
        return new File(StorageUtil.init(a).getIndoorTestDir());
    }

    private File onlyCsv() {
        // listFiles is not recursive, so only the working CSV directly in the indoor folder
        // counts, not saved logs under log/.
        File[] csv = indoorDir().listFiles((d, n) -> n.endsWith(".csv"));
        assertEquals(1, csv.length);
        return csv[0];
    }

    private File lastPhoto() {
        // The camera output must be the single LOG_*.jpg file in the external cache dir.
        File[] jpg = a.getExternalCacheDir().listFiles((d, n) -> n.startsWith("LOG_") && n.endsWith(".jpg"));
        assertEquals(1, jpg.length);
        return jpg[0];
    }

    private static List<String[]> rows(File csv) throws Exception {
        // The first line is a header and is skipped; a file with no lines makes subList throw.
        List<String> lines = Files.readAllLines(csv.toPath());
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            // Limit -1 keeps trailing empty fields, so column indexes stay fixed.
            rows.add(line.split(",", -1));
        }
        return rows;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs each task that falls due, which
        // is how timed rows appear in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void planPickedFromDownloadsIsLoaded() throws Exception {
        open("移动4G", "LTE");
        File plan = planFile(600, 400, false);
        // Registering a documents provider under this authority lets the picked URI be recognised
        // as a Downloads document.
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        shadowOf(a.getContentResolver()).setCursor(Uri.parse("content://downloads/public_downloads/7"), new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return 0;
            }

            public String getString(int column) {
                return plan.getPath();
            }

            public void close() {
            }
        });
        importFromGallery(DocumentsContract.buildDocumentUri(downloads, "7"));
        // The warning hides once the plan is loaded.
        assertEquals(View.GONE, a.findViewById(R.id.tv_warn).getVisibility());
    }
}
