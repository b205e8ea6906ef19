/*
 * Robolectric tests of the main map screen against a faked phone. setUp clears the app's
 * singletons and cached preferences so each test starts fresh, fakes an LTE operator with GPS on,
 * imports two 4G cells into the cell database and reports them as the visible cells. Most tests
 * start the screen and send a GPS fix through the shadow LocationManager, then poll with
 * TestEnv.waitFor, because layers, panels and cell tracking update off the main thread. Taps are
 * turned into screen points from the map projection. Overlays are counted by reading the map's
 * private overlay list.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.hl.mromrs.db.CellDatabase;
import com.hl.mromrs.db.WorkParamImporter;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.ui.CQTTestActivity;
import com.hl.mromrs.ui.IndoorDotActivity;
import com.hl.mromrs.ui.LoginActivity;
import com.hl.mromrs.ui.SettingActivity;
import com.hl.mromrs.ui.TracingActivity;
import com.hl.mromrs.ui.UserActivity;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.map.PhoneMonitor;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.SystemInfoActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.OverlayHelper;
import com.hl.mromrs.util.PreferencesHolder;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;
import com.github.mikephil.charting.charts.LineChart;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Main map screen (TracingActivity): location, cell layers, info window, live panels, buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MapScreenTest {
    /**
     * The test position; the imported cells sit just south of it, so a fix here at zoom 18 puts
     * both of them in view.
     */
    static final double LAT = 39.92;
    static final double LON = 116.41;

    /**
     * Fetched in setUp once permissions are granted; the telephony and location shadows are
     * reached through tm and lm.
     */
    private Application app;
    private TelephonyManager tm;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        // Each listed class keeps a static instance; clearing it by reflection makes every test
        // build new ones against this test's application and shadows, instead of reusing ones
        // bound to an earlier test.
        for (String cls : new String[]{"com.hl.mromrs.map.CellInfoListener", "com.hl.mromrs.map.DataConnectionListener",
                "com.hl.mromrs.map.PhoneMonitor", "com.hl.mromrs.db.CellDatabase", "com.hl.mromrs.db.AppDbHelper"}) {
            Field f = Class.forName(cls).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // preferences cached by an earlier test class's application
        Field prefs = PreferencesHolder.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so its permission checks pass and it registers for
        // location and phone-state updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator code "46000" is the MCC "460" plus MNC "00" that lte() puts on each cell
        // identity, so the reported cells belong to the registered operator.
        shadowOf(tm).setNetworkOperator("46000");
        shadowOf(tm).setNetworkOperatorName("中国移动");
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // serving cell 100001/1 south of the fix, a neighbour 100002/2 further south-east
        String csv = "enodeb,cellid,cellname,netType,carrier_type,earfcn,pci,azimuth,height,downtilt,gps_lon,gps_lat,"
                + "bd_lon,bd_lat,indoor,fbtype\n"
                + "100001,1,serving cell,4G,1,38400,11,0,30,5," + LON + "," + (LAT - 0.0006) + "," + LON + "," + (LAT - 0.0006) + ",t,D\n"
                + "100002,2,neighbour cell,4G,1,38400,22,0,25,4," + (LON + 0.0004) + "," + (LAT - 0.0014) + ","
                + (LON + 0.0004) + "," + (LAT - 0.0014) + ",t,D\n";
        // The rows go into the database under the network label 移动4G, which the first test expects
        // the screen to pick for this LTE operator.
        assertTrue(WorkParamImporter.importCsv("移动4G", new BufferedReader(new StringReader(csv)),
                CellDatabase.getInstance(app, WorkParamImporter.DB_NAME, WorkParamImporter.DB_VERSION)));
        List<CellInfo> cells = new ArrayList<>();
        // The ECI is the eNodeB times 256 plus the cell id: 100001 * 256 + 1 = 25600257, so this
        // registered cell matches the first CSV row; 100002 * 256 + 2 = 25600514 matches the
        // neighbour row.
        cells.add(lte(true, 100001 * 256 + 1, 11, -85));
        cells.add(lte(false, 100002 * 256 + 2, 22, -101));
        shadowOf(tm).setAllCellInfo(cells);
    }

    /**
     * Builds an LTE cell with fixed MCC/MNC, TAC 4321 and EARFCN 38400; only registration, ECI,
     * PCI and RSRP vary between calls.
     */
    static CellInfo lte(boolean registered, int eci, int pci, int rsrp) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setCi(eci)
                        .setTac(4321).setPci(pci).setEarfcn(38400).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10)
                        .setRssnr(150).build()).build();
    }

    private TracingActivity start() {
        ActivityController<TracingActivity> c = Robolectric.buildActivity(TracingActivity.class).setup();
        // The condition never holds, so this call only pauses to let the screen's start-up work
        // settle.
        TestEnv.waitFor(() -> false, 300);
        return c.get();
    }

    /**
     * Each fix gets the current wall-clock and elapsed-realtime stamps, so it counts as a fresh
     * reading, and is delivered through the shadow LocationManager to every listener registered
     * for GPS.
     */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /**
     * A down and an up at the same point 50 ms apart; the map treats this as a single tap.
     */
    static void tap(View v, Point p) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The screen point of a map position, from the projection's two view corners. */
    static Point toScreen(MapView mv, LatLng p) {
        // The top-left and bottom-right corners give the degrees the view spans; p is placed by
        // linear interpolation. For example, with corners at longitude 116.40 and 116.42 and a
        // width of 400, longitude 116.41 maps to 0.5 * 400 = 200.
        LatLng a = mv.getMap().getProjection().fromScreenLocation(new Point(0, 0));
        LatLng b = mv.getMap().getProjection().fromScreenLocation(new Point(mv.getWidth(), mv.getHeight()));
        return new Point((int) Math.round((p.longitude - a.longitude) / (b.longitude - a.longitude) * mv.getWidth()),
                (int) Math.round((p.latitude - a.latitude) / (b.latitude - a.latitude) * mv.getHeight()));
    }

    /** The overlays of that type on the screen's map. */
    private static int count(TracingActivity a, Class<?> type) {
        int n = 0;
        // The map's private list is read by reflection; toArray gives a snapshot, so overlays
        // added or removed while the loop runs do not disturb it.
        List<?> all = (List<?>) field(((MapView) a.findViewById(R.id.mv_map)).getMap(), "overlays");
        for (Object o : all.toArray()) {
            n += type.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    /** Starts the screen, gives it a fix and waits for the cell layers of the zoomed-in view. */
    private TracingActivity located() {
        TracingActivity a = start();
        fix(LAT, LON);
        // Two polygons means both imported cells have been drawn; the wait ends early once they
        // appear.
        TestEnv.waitFor(() -> count(a, Polygon.class) == 2, 4000);
        return a;
    }

    @Test
    public void firstFixCentresTheMapAndDrawsTheOperatorsCellsWithTheServingCellMarked() {
        TracingActivity a = located();
        BaiduMap map = ((MapView) a.findViewById(R.id.mv_map)).getMap();
        // The first fix both centres the map on the position and zooms it to level 18.
        assertEquals(18f, map.getMapStatus().zoom, 0.01);
        assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);
        assertEquals("移动4G", AppState.networkLabel);
        // both cells of 移动4G in view; the serving one is marked with its name label
        assertEquals(2, count(a, Polygon.class));
        // Only the serving cell gets a Text label, so one label among two polygons shows which
        // cell is serving.
        assertEquals(1, count(a, Text.class));

        // the user pans away, then re-centres on his position
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng(LAT + 0.05, LON)).build()));
        // The locate button must move the map back to the last fix, not to the position that was
        // panned to.
        a.findViewById(R.id.iv_local).performClick();
        assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void tapOnACellShowsItsInfoWindowAndATapOnTheWindowHidesIt() {
        TracingActivity a = located();
        MapView mv = a.findViewById(R.id.mv_map);
        // The neighbour's imported position, so the tap lands on its polygon and not on the
        // serving cell.
        tap(mv, toScreen(mv, new LatLng(LAT - 0.0014, LON + 0.0004)));
        assertTrue(TestEnv.waitFor(() -> mv.getChildCount() > 0, 3000));
        // The info window is added as the newest child view of the MapView.
        TextView window = (TextView) mv.getChildAt(mv.getChildCount() - 1);
        String text = window.getText().toString();
        assertTrue(text, text.contains("小区名称:neighbour cell") && text.contains("ENODEB:100002")
                && text.contains("CI:2") && text.contains("EARFCN:38400") && text.contains("PCI:22")
                && text.contains("站高:25.0") && text.contains("下倾角:4.0"));
        window.performClick();
        // Clicking the window detaches it from the map view instead of merely hiding it.
        assertNull(window.getParent());
    }

    @Test
    public void layerPopupMapTypeAndLegends() {
        TracingActivity a = located();
        Legend rsrp = DbManager.getInstance().findLegendByType("rsrp", Legend.class);
        // tv6 shows the first threshold of the current legend, and RSRP is the legend selected at
        // start.
        assertEquals(rsrp.getValues()[0], ((TextView) a.findViewById(R.id.tv6)).getText().toString());
        assertEquals("RSRP≥", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());

        a.findViewById(R.id.layer_choose).performClick();
        // The popup is read from the activity's private field, since it is not reachable through
        // the view tree.
        PopupWindow popup = (PopupWindow) field(a, "layerPopup");
        assertTrue(popup.isShowing());
        CheckBox cb4G = popup.getContentView().findViewById(R.id.rb_4G);
        assertTrue(cb4G.isChecked());
        // Unchecking 4G removes the 4G cell polygons; checking it again must redraw both cells.
        cb4G.performClick();
        // A fixed pause rather than a polled condition, since zero polygons also holds before any
        // redraw runs.
        TestEnv.waitFor(() -> false, 500);
        assertEquals(0, count(a, Polygon.class));
        cb4G.performClick();
        assertTrue(TestEnv.waitFor(() -> count(a, Polygon.class) == 2, 3000));

        ((RadioButton) popup.getContentView().findViewById(R.id.rb_sinr)).performClick();
        Legend sinr = DbManager.getInstance().findLegendByType("sinr", Legend.class);
        assertEquals("SINR≥", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(sinr.getValues()[0], ((TextView) a.findViewById(R.id.tv6)).getText().toString());

        ImageButton mapType = a.findViewById(R.id.map_choose);
        mapType.performClick();
        // Each tap on the map-type button swaps its icon, so two taps return to the first icon.
        assertEquals(R.mipmap.erith2, shadowOf(mapType.getDrawable()).getCreatedFromResId());
        mapType.performClick();
        assertEquals(R.mipmap.erith1, shadowOf(mapType.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void livePanelsShowServingCellChartAndNeighboursAndFollowACellChange() {
        TracingActivity a = located();
        // Gives the cell tracking time to resolve the registered cell and fill the panels and
        // chart.
        TestEnv.waitFor(() -> false, 1500);
        assertEquals("serving cell", AppState.currentCell.getCellName());
        // The cell name, PCI and RSRP come from three separate views and are joined so one
        // assertion can check them together.
        String grid = ((TextView) a.findViewById(R.id.tv_cellname)).getText() + " "
                + ((TextView) a.findViewById(R.id.iv_pci)).getText() + " " + ((TextView) a.findViewById(R.id.iv_rsrp)).getText();
        assertTrue(grid, grid.contains("serving cell") && grid.contains("11"));
        LineChart chart = a.findViewById(R.id.chart);
        assertTrue(chart.getData() != null && chart.getData().getEntryCount() > 0);

        // the neighbour list replaces the chart; its scan draws a line to each cell
        a.findViewById(R.id.cut).performClick();
        ListView list = a.findViewById(R.id.mListView);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 2, 4000));
        assertTrue(TestEnv.waitFor(() -> count(a, Polyline.class) == 2, 2000));

        // the phone moves to the other cell: AppState and the serving cell follow
        List<CellInfo> cells = new ArrayList<>();
        // Registration moves to the second cell, which now also has the stronger RSRP.
        cells.add(lte(false, 100001 * 256 + 1, 11, -99));
        cells.add(lte(true, 100002 * 256 + 2, 22, -80));
        shadowOf(tm).setAllCellInfo(cells);
        assertTrue(TestEnv.waitFor(() -> AppState.currentCell != null
                && "neighbour cell".equals(AppState.currentCell.getCellName()), 4000));
        // AppState.eci holds the ECI as a decimal string: 100002 * 256 + 2 = 25600514.
        assertEquals(String.valueOf(100002 * 256 + 2), AppState.eci);
    }

    @Test
    public void callsAndCellMovesStillReachTheMainScreenAfterTheSystemInfoPage() throws Exception {
        // The system-info page is opened and destroyed while the main screen is paused; its
        // teardown must not drop the phone listeners the main screen depends on.
        ActivityController<TracingActivity> main = Robolectric.buildActivity(TracingActivity.class).setup();
        main.pause();
        Robolectric.buildActivity(SystemInfoActivity.class).setup().pause().stop().destroy();
        main.resume();
        // Fetches the existing monitor singleton; the second argument does not matter for this
        // lookup.
        PhoneMonitor monitor = PhoneMonitor.getInstance(tm, Integer.MAX_VALUE);
        for (int events : new int[]{PhoneStateListener.LISTEN_CALL_STATE, PhoneStateListener.LISTEN_CELL_LOCATION}) {
            // The shadow's listener lookup is private, so it is called by reflection for each
            // event flag in turn.
            Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
            listeners.setAccessible(true);
            // At least one listener must be registered for the flag, and every registered one must
            // be the shared monitor.
            assertTrue(((Iterable<?>) listeners.invoke(shadowOf(tm), events)).iterator().hasNext());
            for (Object listener : (Iterable<?>) listeners.invoke(shadowOf(tm), events)) {
                assertSame(monitor, listener);
            }
        }
    }

    @Test
    public void buttonsOpenTheirScreensAndBackKeyRules() {
        // GPS is turned off before start, so the screen opens its dialog asking for location
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TracingActivity a = start();
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        // The negative button of this dialog is the one that opens the system location settings.
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.waitFor(() -> false, 100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Each assertStarts pops the started intent from the shadow's queue, so every check sees
        // only the activity its own click started.
        assertStarts(a, R.id.iv_setting, SettingActivity.class);
        assertStarts(a, R.id.indoor_test, IndoorDotActivity.class);
        assertStarts(a, R.id.redbox, UserActivity.class);
        a.findViewById(R.id.cqt_test).performClick();
        // When not logged in, the CQT button shows a toast and starts nothing, which is why the
        // queue is empty here.
        assertEquals("请确保已经登录并加入VIP会员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A static flag that outlives the test, so it is restored in finally even if the assertion
        // fails.
        AppConstants.isLogging = true;
        try {
            assertStarts(a, R.id.cqt_test, CQTTestActivity.class);
        } finally {
            AppConstants.isLogging = false;
        }
        // The first back press only warns; the second one finishes the screen.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // not logged in: the user button leads to the login screen
        assertStarts(a, R.id.iv_user, LoginActivity.class);
    }

    static Object field(Object o, String name) {
        try {
            // Looks only in the fields declared by the object's runtime class, so inherited fields
            // are not found; a missing field fails the test as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertStarts(TracingActivity a, int id, Class<?> screen) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so a later click's intent is not
        // confused with this one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aClosedScreenNoLongerAsksForFixes() {
        ActivityController<TracingActivity> c = Robolectric.buildActivity(TracingActivity.class).setup();
        fix(LAT, LON);
        TestEnv.waitFor(() -> false, 300);
        // The first fix is stored as a decimal string of its latitude.
        assertEquals(String.valueOf(LAT), AppState.bdLatitude);
        c.pause().stop().destroy();
        // Closing the screen must have removed every location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // past the 5 s between fixes that the screen asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fix(LAT + 0.01, LON);
        TestEnv.waitFor(() -> false, 300);
        // A later fix, at a different latitude, must leave the stored latitude unchanged, since no
        // listener remains to take it.
        assertEquals(String.valueOf(LAT), AppState.bdLatitude);
    }

    @Test
    public void gsmSignalOfUnknownStrengthIsStoredAsMissing() {
        start();
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build());
        assertEquals("-83", AppState.rxLev);
        // no GSM reading: the platform reports ASU 99
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // A missing reading is stored as an empty string rather than as a number.
        assertEquals("", AppState.rxLev);
    }

    @Test
    public void gsmAndWcdmaCellChangesMoveTheServingCell() {
        // Each row holds the network label, the operator code, the network type and the LAC used
        // as the site column in the CSV.
        Object[][] nets = {{"移动2G", "46000", TelephonyManager.NETWORK_TYPE_EDGE, 1234},
                {"联通3G", "46001", TelephonyManager.NETWORK_TYPE_UMTS, 5678}};
        for (Object[] net : nets) {
            StringBuilder csv = new StringBuilder("enodeb,cellid,cellname,netType,carrier_type,earfcn,pci,azimuth,"
                    + "height,downtilt,gps_lon,gps_lat,bd_lon,bd_lat,indoor,fbtype\n");
            for (int cid = 1; cid <= 2; cid++) {
                // The LAC goes into the enodeb column and each cid into the cellid column, so a
                // GSM or WCDMA cell with that LAC and CID matches one row.
                csv.append(net[3]).append(",").append(cid).append(",cell ").append(cid).append(",").append(net[0])
                        .append(",1,60,0,0,30,5,").append(LON).append(",").append(LAT).append(",").append(LON)
                        .append(",").append(LAT).append(",t,D\n");
            }
            assertTrue(WorkParamImporter.importCsv((String) net[0], new BufferedReader(new StringReader(csv.toString())),
                    CellDatabase.getInstance(app, WorkParamImporter.DB_NAME, WorkParamImporter.DB_VERSION)));
            shadowOf(tm).setNetworkOperator((String) net[1]);
            shadowOf(tm).setNetworkType((int) net[2]);
            // A new screen is started for each network, so it reads the operator and type set just
            // above.
            start();
            assertEquals(net[0], AppState.networkLabel);
            for (int cid = 1; cid <= 2; cid++) {
                // An EDGE network gets GSM cells and the other network gets WCDMA cells, each
                // registered with the row's LAC and the current cid.
                CellInfo cell = net[2].equals(TelephonyManager.NETWORK_TYPE_EDGE)
                        ? CellInfoGsmBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityGsmBuilder
                                .newBuilder().setLac((int) net[3]).setCid(cid).build()).build()
                        : CellInfoWcdmaBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityWcdmaBuilder
                                .newBuilder().setLac((int) net[3]).setCid(cid).build()).build();
                shadowOf(tm).setAllCellInfo(Collections.singletonList(cell));
                String name = "cell " + cid;
                // Reporting cid 1 and then cid 2 must move the serving cell from "cell 1" to "cell
                // 2".
                assertTrue(name, TestEnv.waitFor(() -> AppState.currentCell != null
                        && name.equals(AppState.currentCell.getCellName()), 4000));
            }
        }
    }

    @Test
    public void aServingLacWithoutACellIdDrawsNothingAndLeavesTheCellsReadable() {
        CellDatabase db = CellDatabase.getInstance(app, WorkParamImporter.DB_NAME, WorkParamImporter.DB_VERSION);
        // A box 0.01° on each side of the test position, given as upper latitude, lower longitude,
        // lower latitude, upper longitude, so it holds both imported cells.
        String[] view = {String.valueOf(LAT + 0.01), String.valueOf(LON - 0.01), String.valueOf(LAT - 0.01),
                String.valueOf(LON + 0.01)};
        AppState.eci = "";
        AppState.lac = "4321";
        AppState.cid = "";
        // A LAC with neither an ECI nor a CID makes the query return null instead of a list.
        assertNull(db.queryOverlays("移动4G", view));
        AppState.lac = "";
        // Once the LAC is cleared as well, the same query returns both cells again.
        assertEquals(2, db.queryOverlays("移动4G", view).size());
    }
}
