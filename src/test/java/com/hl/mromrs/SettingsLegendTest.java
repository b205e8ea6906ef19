/*
 * Drives the legend and sample-rate settings screens under Robolectric, always reaching them the
 * way the app does: open builds SettingActivity, clicks a list row and creates whatever activity
 * that click started. The legend tests type thresholds and pick swatch colours, then pause the
 * screen, because pausing is what writes the legend to DbManager and to AppConstants.legendRsrp,
 * which NetworkUtils.colorForValue reads. The rate test checks that radio choices land in the
 * "userInfo" preferences and are shown again by a fresh screen. The shared static flag and cached
 * legends are cleared after each test so one test's state cannot reach the next.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.SettingActivity;
import com.hl.mromrs.ui.SettingLegendActivity;
import com.hl.mromrs.ui.SettingRateActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.PreferencesHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the VIP legend and sample-rate screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLegendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // These are static fields, so they outlive a single test; open sets isLogging and a saved
        // legend fills legendRsrp, and both must be cleared here or a later test would start with
        // them already set.
        AppConstants.isLogging = false;
        AppConstants.legendRsrp = null;
        AppConstants.legendSinr = null;
        AppConstants.legendRxlev = null;
    }

    @Test
    public void legendThresholdAndColourAreSavedOnLeavingForTheMap() {
        // Row 4 of the settings list starts SettingLegendActivity; open asserts that class before
        // building it.
        ActivityController<SettingLegendActivity> screen = open(4, SettingLegendActivity.class);
        SettingLegendActivity legend = screen.get();
        // Before any edit the RSRP red label shows its default of -120, so the screen starts from
        // the stored or default legend.
        assertEquals("-120", text(legend, R.id.tv_rsrp_red));
        ((EditText) legend.findViewById(R.id.et_rsrp_orange)).setText("-115");
        legend.findViewById(R.id.rsrp_orange).performClick();
        // Tapping the orange swatch opens an AlertDialog whose content view is a GridLayout of
        // colour cells; the latest dialog is the one just shown.
        GridLayout swatches = (GridLayout) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        swatches.getChildAt(4).performClick(); // the fourth offered colour: green
        // The swatch background changes as soon as a colour is picked, before anything is saved.
        assertEquals(Color.GREEN, ((ColorDrawable) legend.findViewById(R.id.rsrp_orange).getBackground()).getColor());

        // Saving happens on pause, so the toast, the stored row and the static legend are only
        // checked after this call.
        screen.pause();
        assertEquals("阀值图例设置成功", ShadowToast.getTextOfLatestToast());
        Legend stored = DbManager.getInstance().findLegendByType("rsrp", Legend.class);
        // In the stored row the orange field's threshold is value3 and its colour is color2.
        assertEquals("-115", stored.getValue3());
        assertEquals(Color.GREEN, stored.getColor2());
        // the map screens colour a sample by the legend in force
        assertEquals(Color.GREEN, NetworkUtils.colorForValue(AppConstants.legendRsrp, -118));
        // Worked example with the orange threshold at -115: -118 falls into the band now coloured
        // green, while -112 falls into the next band up, which stays yellow.
        assertEquals(Color.YELLOW, NetworkUtils.colorForValue(AppConstants.legendRsrp, -112));
    }

    @Test
    public void refusedThresholdIsNotSavedAndResetShowsTheDefaults() {
        ActivityController<SettingLegendActivity> screen = open(4, SettingLegendActivity.class);
        SettingLegendActivity legend = screen.get();
        ((EditText) legend.findViewById(R.id.et_sinr_yellow)).setText("-5");
        // The check runs as the text is set, not on save: -5 gets the refusal toast at once.
        assertEquals("阀值应大于-3", ShadowToast.getTextOfLatestToast());
        // The mirrored label stays empty because the refused value is never copied into it.
        assertEquals("", text(legend, R.id.tv_sinr_yellow));
        screen.pause();
        // After pausing, the stored SINR value4 is still its default "1", so the refused entry
        // never reached DbManager.
        assertEquals("1", DbManager.getInstance().findLegendByType("sinr", Legend.class).getValue4());

        ((EditText) legend.findViewById(R.id.et_rxlev_red)).setText("-120");
        // Reset overwrites the pending -120 in the RXLEV red field and brings every label back to
        // its default, e.g. -113 for RXLEV red and 1 for SINR yellow.
        legend.findViewById(R.id.tv_reset).performClick();
        assertEquals("-113", text(legend, R.id.tv_rxlev_red));
        assertEquals("1", text(legend, R.id.tv_sinr_yellow));
        legend.findViewById(R.id.iv_back).performClick();
        assertTrue(legend.isFinishing());
    }

    @Test
    public void sampleRatesAreKeptWhereTheRecordersReadThem() {
        // Row 5 of the settings list starts SettingRateActivity.
        SettingRateActivity rate = open(5, SettingRateActivity.class).get();
        ((RadioButton) rate.findViewById(R.id.rb_luce1)).performClick();
        ((RadioButton) rate.findViewById(R.id.rb_indoor4)).performClick();
        SharedPreferences prefs = PreferencesHolder.getPreferences(app, "userInfo");
        // The stored value is the checked button's view id, not a rate number, so anything reading
        // "rate1" or "rate2" depends on these layout ids.
        assertEquals(R.id.rb_luce1, prefs.getInt("rate1", 0));
        assertEquals(R.id.rb_indoor4, prefs.getInt("rate2", 0));
        rate.findViewById(R.id.iv_back).performClick();
        assertTrue(rate.isFinishing());
        // A new instance must read the same preferences and check the same buttons when it is
        // created.
        SettingRateActivity again = open(5, SettingRateActivity.class).get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_luce1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_indoor4)).isChecked());
    }

    /** A VIP taps the settings row and the screen it starts is created. */
    private <T extends android.app.Activity> ActivityController<T> open(int row, Class<T> type) {
        // Set before SettingActivity is created, so the list is built in that state; the @After
        // hook clears it again.
        AppConstants.isLogging = true;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        ListView list = settings.findViewById(R.id.lv_item);
        // getChildAt(row) needs the list to have laid out its rows, which setup() does; position
        // and id are both passed as the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        // Under Robolectric the click only records the Intent, so the target screen has to be
        // built from it by hand.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
