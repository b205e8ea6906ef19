/*
 * Checks the main screen's search panel against a cell-parameter database seeded with one 4G cell.
 * Setup clears the database singletons, imports a one-line CSV, builds the screen and opens the
 * panel with the find icon. Each test then types a keyword, presses search and reads the result
 * list. A tapped cell result moves the map and leaves a marker, and a coordinate pair is shown as
 * a latitude and longitude entry. Each result's navigation button opens a menu whose entries start
 * a map app by URI, and short waits through TestEnv let posted work finish between steps.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.hl.mromrs.db.CellDatabase;
import com.hl.mromrs.db.WorkParamImporter;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.TracingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

/** The search panel of the main screen (SearchFragment, SearchView, results, navigation menu). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class SearchPanelTest {

    private TracingActivity activity;
    /**
     * The fragment in the show_search container; its visibility tells whether the panel is open.
     */
    private Fragment panel;

    @Before
    public void setUp() throws Exception {
        // Both classes hold a static instance; clearing it makes getInstance open a new helper for
        // this test's application instead of reusing one bound to an earlier test.
        for (String cls : new String[]{"com.hl.mromrs.db.CellDatabase", "com.hl.mromrs.db.AppDbHelper"}) {
            Field f = Class.forName(cls).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // One row whose GPS pair (114.35, 30.55) differs from its bd pair (114.36, 30.56), so the
        // map assertions can tell which pair the screen uses: they expect the bd values.
        String csv = "enodeb,cellid,cellname,netType,carrier_type,earfcn,pci,azimuth,height,downtilt,gps_lon,gps_lat,"
                + "bd_lon,bd_lat,indoor,fbtype\n"
                + "100001,1,东湖小区,4G,1,38400,11,0,30,5,114.35,30.55,114.36,30.56,f,D\n";
        // The row goes into the "移动4G" table; if importCsv returns false, the test stops here.
        assertTrue(WorkParamImporter.importCsv("移动4G", new BufferedReader(new StringReader(csv)),
                CellDatabase.getInstance(app, WorkParamImporter.DB_NAME, WorkParamImporter.DB_VERSION)));
        activity = Robolectric.buildActivity(TracingActivity.class).setup().get();
        activity.findViewById(R.id.iv_find).performClick();
        // With a condition that never holds, the call serves only to let about 200 ms of posted
        // work run.
        TestEnv.waitFor(() -> false, 200);
        panel = activity.getSupportFragmentManager().findFragmentById(R.id.show_search);
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
        TestEnv.waitFor(() -> false, 300);
    }

    private ListView results() {
        ListView list = activity.findViewById(R.id.lv_result);
        // Measuring and laying out at 400 by 800, the size set by the qualifiers, makes the list
        // create its child rows; without this, getChildAt has no views to return.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        return list;
    }

    @Test
    public void localCellSearchMarksTheTappedCellAndMovesTheMapToIt() throws Exception {
        assertTrue(panel.isVisible());
        search("东湖");
        assertEquals("总共查到1个相关小区", ShadowToast.getTextOfLatestToast());
        ListView list = results();
        assertEquals(1, list.getAdapter().getCount());
        // The click passes the row's view, position 0 and id 0, as a real tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestEnv.waitFor(() -> false, 200);
        BaiduMap map = ((MapView) activity.findViewById(R.id.mv_map)).getMap();
        assertEquals(30.56, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(19f, map.getMapStatus().zoom, 0.01);
        boolean marked = false;
        // The map keeps its overlays in a private field read by reflection; any Marker at
        // longitude 114.36 counts as the searched cell's mark.
        for (Object o : ((List<?>) field(map, "overlays")).toArray()) {
            marked |= o instanceof Marker && ((Marker) o).getPosition().longitude == 114.36;
        }
        assertTrue(marked);
        assertFalse(panel.isVisible());
    }

    @Test
    public void coordinatesAreReverseGeocodedAndAnUnknownWordFindsNoPoi() throws Exception {
        // The keyword uses a full-width comma between latitude and longitude.
        search("30.5，114.3");
        ListView list = results();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("纬度:30.5 经度:114.3",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_adrs)).getText().toString());

        search("无此地点");
        // A word that matches no cell and no place ends in the result_no_found message.
        assertEquals(activity.getString(R.string.result_no_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationOpensTheChosenMapApp() throws Exception {
        search("东湖");
        // daohang is the navigation button in the row; it opens a menu dialog with one entry per
        // map app.
        results().getChildAt(0).findViewById(R.id.daohang).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.baidu).performClick();
        Intent nav = shadowOf(activity).getNextStartedActivity();
        // The URI carries the destination as latitude then longitude, 30.56,114.36, which is the
        // bd pair of the row.
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("baidumap://map/direction?destination=30.56,114.36"));
        assertFalse(menu.isShowing());

        results().getChildAt(0).findViewById(R.id.daohang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gaode).performClick();
        nav = shadowOf(activity).getNextStartedActivity();
        assertTrue(nav.getDataString(), nav.getDataString().contains("dlat=30.56&dlon=114.36&dname="));
        // The cell name is passed as the dname query parameter.
        assertEquals("东湖小区", nav.getData().getQueryParameter("dname"));

        // a map app that is not installed is named in a message
        shadowOf(activity.getApplication()).checkActivities(true);
        results().getChildAt(0).findViewById(R.id.daohang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.baidu).performClick();
        assertEquals("未安装该地图应用", ShadowToast.getTextOfLatestToast());

        // back hides the panel first
        activity.findViewById(R.id.iv_find).performClick();
        TestEnv.waitFor(() -> false, 100);
        assertTrue(panel.isVisible());
        // Back with the panel open hides it and leaves the activity running.
        activity.onBackPressed();
        TestEnv.waitFor(() -> false, 100);
        assertFalse(panel.isVisible());
        assertFalse(activity.isFinishing());
    }

    static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
