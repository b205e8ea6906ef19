/*
 * Robolectric tests of the road-log replay screen. Each test records or writes a short log of
 * samples, stores it as a log table entry and opens the replay screen by its name. The tests then
 * check the summary figures, the chart and the cell layer, tap on the track through points derived
 * from the map projection, and check the info window text. setUp loads the three legends into
 * AppConstants, as the main screen would, because replay reads them from there; tearDown clears
 * them, resets the tenth-dBm flag and resets the shared app state.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidyuan.lib.screenshot.ScreenShotActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;
import com.hl.mromrs.db.CellDatabase;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.db.WorkParamImporter;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.TrackQueryActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.OverlayHelper;
import com.signalsite.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

/** Road-log replay (TrackQueryActivity): stats, chart, track, cells, inspect, RSRP/SINR, share, back. */
@RunWith(RobolectricTestRunner.class)
public class ReplayJobsTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the main screen loads the legends before the log list can be reached (TracingActivity.refreshData)
        DbManager db = DbManager.getInstance();
        // Indices 0, 1 and 2 of indicatorNames are the RSRP, SINR and RxLev legends, matching the
        // three fields they fill.
        AppConstants.legendRsrp = db.findLegendByType(AppConstants.indicatorNames[0], Legend.class);
        AppConstants.legendSinr = db.findLegendByType(AppConstants.indicatorNames[1], Legend.class);
        AppConstants.legendRxlev = db.findLegendByType(AppConstants.indicatorNames[2], Legend.class);
    }

    @After
    public void tearDown() {
        AppConstants.legendRsrp = null;
        AppConstants.legendSinr = null;
        AppConstants.legendRxlev = null;
        AppConstants.useTenthDbmScale = false;
        // Recorded samples leave values in the static AppState, which would otherwise carry over
        // into the next test.
        LogListJobsTest.resetAppState();
    }

    /** Imports one 移动4G cell (eNodeB 482, cell 64 = ECI 123456) beside the track, as the work-parameter import does. */
    private void importCell() {
        // ECI 123456 is 482 * 256 + 64, the eNodeB times 256 plus the cell id, which is how the
        // info window later shows it as 482-64.
        String csv = LocalServer.CELL_HEADER + "\n482,64,迎泽一区,4G,1,38400,100,0,30,5,"
                + "112.5495,37.8705,112.5505,37.8710,f,F\n";
        assertTrue(WorkParamImporter.importCsv("移动4G", new BufferedReader(new StringReader(csv)),
                CellDatabase.getInstance(app, WorkParamImporter.DB_NAME, WorkParamImporter.DB_VERSION)));
    }

    /** The screen point of a position, from the map's own projection of its corners. */
    private static Point screenPoint(BaiduMap map, View mapView, double lat, double lon) {
        // The same corner interpolation as MapScreenTest.toScreen, done here on a BaiduMap and its
        // view.
        Projection p = map.getProjection();
        LatLng tl = p.fromScreenLocation(new Point(0, 0));
        LatLng br = p.fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
        return new Point((int) Math.round((lon - tl.longitude) / (br.longitude - tl.longitude) * mapView.getWidth()),
                (int) Math.round((lat - tl.latitude) / (br.latitude - tl.latitude) * mapView.getHeight()));
    }

    /**
     * Returns the first TextView child of the map view, taken as the info window, or an empty
     * string when there is none.
     */
    private static String infoWindowText(ViewGroup mapView) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof TextView) {
                return ((TextView) mapView.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    private static int fill(Polygon polygon) throws Exception {
        // The polygon keeps its fill in a private field, so it is read by reflection to see
        // whether the selected cell is highlighted.
        Field f = Polygon.class.getDeclaredField("fillColor");
        f.setAccessible(true);
        return f.getInt(polygon);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void replayShowsStatsTrackCellsAndInspectsASample() throws Exception {
        importCell();
        LogListJobsTest.recordLog(app, "alice", "trip", "road", CsvRecorder.TestType.roadTest, 3);
        Intent intent = new Intent(app, TrackQueryActivity.class).putExtra("name", "trip");
        Activity a = Robolectric.buildActivity(TrackQueryActivity.class, intent).setup().get();
        MapView mapView = a.findViewById(R.id.mv_map);
        BaiduMap map = mapView.getMap();
        // Replay loads in the background; a distance ending in "km" and a non-empty cell layer
        // show that loading has finished.
        assertTrue(TestEnv.waitFor(() -> text(a, R.id.DISTANCE).endsWith("km")
                && OverlayHelper.getOverlays() != null && !OverlayHelper.getOverlays().isEmpty(), 10000));

        // The summary figures are averages over the three recorded samples; the info window later
        // shows RSRP -80 and -100 at the two ends, with -90 as the mean.
        assertEquals("-90 dBm", text(a, R.id.RSRP));
        assertEquals("-10 db", text(a, R.id.RSRQ));
        assertEquals("10.0", text(a, R.id.SINR));
        assertEquals("00:00:20", text(a, R.id.TIME));
        assertTrue(text(a, R.id.DISTANCE), text(a, R.id.DISTANCE).startsWith("0.22"));
        // One chart entry per recorded sample.
        assertEquals(3, ((LineChart) a.findViewById(R.id.chartview)).getData().getDataSetByIndex(0).getEntryCount());
        List<Overlay> cells = OverlayHelper.getOverlays();
        // The one imported cell is the only overlay in the cell layer.
        assertEquals(1, cells.size());
        Polygon cell = (Polygon) cells.get(0);
        assertEquals("482", cell.getExtraInfo().getString("enodeb"));

        // a tap on the first segment: that sample's info, its serving cell filled black
        map.performClick(screenPoint(map, mapView, 37.8705, 112.550));
        String info = infoWindowText(mapView);
        // The ECI is shown with its split: 123456 / 256 = 482, remainder 64.
        assertTrue(info, info.contains("运营商网络:移动4G") && info.contains("RSRP:-80")
                && info.contains("小区名:迎泽一区") && info.contains("ECI:123456(482-64)"));
        // The highlight is applied after the tap, so its colour is polled; a failed reflective
        // read counts as not yet black.
        assertTrue(TestEnv.waitFor(() -> {
            try {
                return fill(cell) == Color.BLACK;
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // a tap on the end marker (its icon stands above the last point)
        Point end = screenPoint(map, mapView, 37.872, 112.550);
        // The end marker's icon stands above its point, so the tap is moved 16 px up to hit the
        // icon.
        map.performClick(new Point(end.x, end.y - 16));
        assertTrue(infoWindowText(mapView).contains("RSRP:-100"));
    }

    @Test
    public void rsrpSinrSwitchShareAndBack() throws Exception {
        LogListJobsTest.recordLog(app, "alice", "trip", "road", CsvRecorder.TestType.roadTest, 3);
        Intent intent = new Intent(app, TrackQueryActivity.class).putExtra("name", "trip");
        Activity a = Robolectric.buildActivity(TrackQueryActivity.class, intent).setup().get();
        MapView mapView = a.findViewById(R.id.mv_map);
        BaiduMap map = mapView.getMap();
        assertTrue(TestEnv.waitFor(() -> text(a, R.id.DISTANCE).endsWith("km"), 10000));
        assertEquals("RSRP\u2265", text(a, R.id.tv_name));

        a.findViewById(R.id.tv_rsrp).performClick();
        // The toggle's own label changes to the indicator now shown, and the legend switches with
        // it.
        assertEquals("SINR", text(a, R.id.tv_rsrp));
        assertEquals("SINR\u2265", text(a, R.id.tv_name));
        assertEquals(AppConstants.legendSinr.getValues()[0], text(a, R.id.tv6));
        // the track is drawn again and can still be inspected
        Point p = screenPoint(map, mapView, 37.8715, 112.550);
        // The click is repeated on each poll, because the track is redrawn after the switch and an
        // early tap may miss it.
        assertTrue(TestEnv.waitFor(() -> {
            map.performClick(p);
            return infoWindowText(mapView).contains("RSRP:-90");
        }, 5000));

        // share: the screenshot's PNG goes to the share panel (here: no share service)
        a.findViewById(R.id.iv_share).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.share_layout).getVisibility());
        // Sharing first starts the screenshot activity for a result; it is run here by hand to get
        // that result.
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ScreenShotActivity.class.getName(), shot.intent.getComponent().getClassName());
        Activity shooter = Robolectric.buildActivity(ScreenShotActivity.class, shot.intent).setup().get();
        Intent result = shadowOf(shooter).getResultIntent();
        // The screenshot result carries the path of the saved image in its "fileimage" extra.
        assertTrue(new File(result.getStringExtra("fileimage")).isFile());
        // Handing the result back hides the share panel; the share itself then fails, which shows
        // up as a toast starting with "失败".
        shadowOf(a).receiveResult(shot.intent, shadowOf(shooter).getResultCode(), result);
        assertEquals(View.GONE, a.findViewById(R.id.share_layout).getVisibility());
        assertTrue(TestEnv.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败"), 3000));

        a.findViewById(R.id.iv_back).performClick();
        // The back button finishes the replay screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void a3gSampleShowsItsLogTime() {
        // Writes a log directly through CsvRecorder, filling AppState before each appendLog, as
        // the live recording does.
        CsvRecorder recorder = new CsvRecorder(app, "td", CsvRecorder.TestType.roadTest);
        AppState.mcc = "460";
        AppState.mnc = "00";
        AppState.networkTypeName = "TD-SCDMA";
        for (int i = 0; i < 2; i++) {
            // Two samples one second and 0.001° of latitude apart, so they form one track segment.
            AppState.logTimestamp = "20240301 11:00:0" + i + ".000";
            AppState.bdLatitude = String.valueOf(37.870 + i * 0.001);
            AppState.bdLongitude = "112.550";
            AppState.lac = "4100";
            AppState.cid = "1234567";
            AppState.rxLev = "-75";
            recorder.appendLog();
        }
        LogTable log = new LogTable();
        log.setName("td");
        log.setType("road");
        // The log table entry points at the recorder's file; the replay screen finds it by the
        // name "td".
        log.setFilePath(recorder.getFilePath());
        DbManager.getInstance().saveLogTable(log);
        Intent intent = new Intent(app, TrackQueryActivity.class).putExtra("name", "td");
        Activity a = Robolectric.buildActivity(TrackQueryActivity.class, intent).setup().get();
        MapView mapView = a.findViewById(R.id.mv_map);
        assertTrue(TestEnv.waitFor(() -> text(a, R.id.DISTANCE).endsWith("km"), 10000));
        // A tap at latitude 37.8705, halfway between the two samples, hits that segment.
        mapView.getMap().performClick(screenPoint(mapView.getMap(), mapView, 37.8705, 112.550));
        String info = infoWindowText(mapView);
        // A 3G CI is shown split into its upper and lower 16 bits: 1234567 = 18 * 65536 + 54919.
        assertTrue(info, info.contains("时间:20240301 11:00:00.000") && info.contains("运营商网络:移动3G")
                && info.contains("CI:1234567(18-54919)"));
    }

    @Test
    public void tenthScaleSinrIsScaledOnce() {
        // Set for this test only; tearDown turns it off again.
        AppConstants.useTenthDbmScale = true;
        LogListJobsTest.recordLog(app, "alice", "trip", "road", CsvRecorder.TestType.roadTest, 3);
        Intent intent = new Intent(app, TrackQueryActivity.class).putExtra("name", "trip");
        Activity a = Robolectric.buildActivity(TrackQueryActivity.class, intent).setup().get();
        assertTrue(TestEnv.waitFor(() -> text(a, R.id.DISTANCE).endsWith("km"), 10000));
        // SINR 20, 10 and 0 in tenths average to 1.0
        assertEquals("1.0", text(a, R.id.SINR));
    }
}
