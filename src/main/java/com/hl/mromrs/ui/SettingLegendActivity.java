/*
 * Edits the colour legends for three indicators, rsrp, sinr and rxlev, each held as six threshold
 * values and six colours. refreshData loads each legend from DbManager, saving a default when none
 * is stored, and showLegend passes it to applyLegend, which writes it into the per-indicator
 * arrays of labels, inputs and swatches that initThresholdViews binds. Each threshold input has a
 * ThresholdWatcher that copies its text into a display label and clears that label when the value
 * falls below the band before it. saveLegends reads back only the display labels and the swatch
 * backgrounds, then writes the three legends to AppConstants and to the store. Tapping a swatch
 * opens the shared colour picker to recolour that swatch.
 */
package com.hl.mromrs.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class SettingLegendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Singleton store: refreshData reads legends from it and saves defaults into it, and
     * saveLegends updates rows in it by indicator name.
     */
    private DbManager legendStore;
    /**
     * A single picker serves all eighteen swatches; pickColor points its change listener at
     * whichever swatch was tapped last.
     */
    private ColorPickerPreference colorPicker;

    /**
     * Display labels per band: index 0 is the band's minimum label, and indexes 1 to 5 mirror the
     * five watched inputs. applyLegend and saveLegends use only the first six entries; the rsrp
     * array has a seventh entry, its maximum input.
     */
    private TextView[] rsrpValueViews;
    private TextView[] sinrValueViews;
    private TextView[] rxlevValueViews;

    /**
     * Threshold inputs in band order, red first; inputs[k] feeds valueViews[k + 1] through its
     * ThresholdWatcher. applyLegend fills only the first five, and sinr and rxlev keep their
     * maximum input as a sixth entry.
     */
    private EditText[] rsrpEditTexts;
    private EditText[] sinrEditTexts;
    private EditText[] rxlevEditTexts;

    /**
     * Swatches in band order red, orange, yellow, blue, green, light green; each background holds
     * one legend colour as a ColorDrawable once applyLegend has run.
     */
    private TextView[] rsrpColorViews;
    private TextView[] sinrColorViews;
    private TextView[] rxlevColorViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_legend);
        colorPicker = new ColorPickerPreference(this);
        legendStore = DbManager.getInstance();
        // Binds the arrays that showLegend, applyLegend and saveLegends index; they stay null
        // until this has run.
        initThresholdViews();
        // Only logs the int that each hex string parses to; the views are not touched here.
        String[] vs = {"#BB0000", "#FF42FF", "#E19300", "#0499DB", "#43BD00", "#008F51"};
        for (String v : vs) {
            DebugLog.logError("颜色", "->" + Color.parseColor(v));//#BB0000 #FF42FF #E19300 #0499DB #43BD00 #008F51
        }
    }

    /**
     * Loads each of the three legends by its name in AppConstants.indicatorNames and shows it. A
     * type with nothing stored gets a default that is saved at once, so after one pass all three
     * types exist in the store.
     */
    @Override
    public void refreshData() {
        Legend legend;
        for (int i = 0; i < 3; i++) {
            legend = legendStore.findLegendByType(AppConstants.indicatorNames[i], Legend.class);
            if (legend == null) {
                // Defaults take the type's entry in thresholdsByType and colorsPrimary; index 2 is
                // rebuilt with colorsSecondary, so only its colour list differs.
                legend = new Legend(AppConstants.indicatorNames[i], AppConstants.thresholdsByType[i], AppConstants.colorsPrimary);
                if (i == 2)
                    legend = new Legend(AppConstants.indicatorNames[i], AppConstants.thresholdsByType[i], AppConstants.colorsSecondary);
                legendStore.saveLegend(legend);
            }
            // Runs for both stored and freshly built legends, so the screen always reflects what
            // the store holds after this loop.
            showLegend(AppConstants.indicatorNames[i], legend);
        }
    }

    @Override
    public void saveData() {
        saveLegends();
    }

    @Override
    public void releaseResources() {

    }

    /**
     * Handles the back button, the reset link and all eighteen swatches; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_reset:
                // Shows the same defaults that refreshData would build but does not save them;
                // they reach the store only when saveLegends reads them back from the views.
                Legend legend;
                for (int i = 0; i < 3; i++) {
                    legend = new Legend(AppConstants.indicatorNames[i], AppConstants.thresholdsByType[i], AppConstants.colorsPrimary);
                    if (i == 2)
                        legend = new Legend(AppConstants.indicatorNames[i], AppConstants.thresholdsByType[i], AppConstants.colorsSecondary);
                    showLegend(AppConstants.indicatorNames[i], legend);
                }
                break;


            // Every swatch id falls through to pickColor, which recolours the tapped view itself.
            case R.id.sinr_blue:
            case R.id.sinr_green:
            case R.id.sinr_light_green:
            case R.id.sinr_orange:
            case R.id.sinr_red:
            case R.id.sinr_yellow:

            case R.id.rsrp_blue:
            case R.id.rsrp_green:
            case R.id.rsrp_light_green:
            case R.id.rsrp_orange:
            case R.id.rsrp_red:
            case R.id.rsrp_yellow:

            case R.id.rxlev_blue:
            case R.id.rxlev_green:
            case R.id.rxlev_light_green:
            case R.id.rxlev_orange:
            case R.id.rxlev_red:
            case R.id.rxlev_yellow:
                pickColor(view);
                break;
            default:
                break;
        }
    }

    /**
     * For each indicator, binds a minimum label, five inputs each paired with a display label, and
     * a maximum input. It then chains the watchers so each input is checked against the label of
     * the band before it. The red input has no earlier band and is copied unchecked, and the
     * maximum inputs get no watcher.
     */
    private void initThresholdViews() {
        bindColorViews();
        TextView tv_min_rsrp = (TextView) findViewById(R.id.tv_rsrp_min);
        EditText et_max_rsrp = (EditText) findViewById(R.id.et_rsrp_red);
        TextView tv_max_rsrp = (TextView) findViewById(R.id.tv_rsrp_red);
        EditText et_orange_rsrp = (EditText) findViewById(R.id.et_rsrp_orange);
        TextView tv_orange_rsrp = (TextView) findViewById(R.id.tv_rsrp_orange);
        EditText et_yellow_rsrp = (EditText) findViewById(R.id.et_rsrp_yellow);
        TextView tv_yellow_rsrp = (TextView) findViewById(R.id.tv_rsrp_yellow);
        EditText et_blue_rsrp = (EditText) findViewById(R.id.et_rsrp_blue);
        TextView tv_blue_rsrp = (TextView) findViewById(R.id.tv_rsrp_blue);
        EditText et_green_rsrp = (EditText) findViewById(R.id.et_rsrp_green);
        TextView tv_green_rsrp = (TextView) findViewById(R.id.tv_rsrp_green);
        EditText et_lightgreen_rsrp = (EditText) findViewById(R.id.et_rsrp_max);
        rsrpValueViews = new TextView[]{tv_min_rsrp, tv_max_rsrp, tv_orange_rsrp, tv_yellow_rsrp, tv_blue_rsrp, tv_green_rsrp, et_lightgreen_rsrp};
        rsrpEditTexts = new EditText[]{et_max_rsrp, et_orange_rsrp, et_yellow_rsrp, et_blue_rsrp, et_green_rsrp};
        // Watchers sit on the inputs only, so editing one band does not recheck the bands after
        // it. For example, raising red from -110 to -90 leaves an orange label of -100 in place.
        et_max_rsrp.addTextChangedListener(new ThresholdWatcher(et_max_rsrp, null, tv_max_rsrp));
        et_orange_rsrp.addTextChangedListener(new ThresholdWatcher(et_orange_rsrp, tv_max_rsrp, tv_orange_rsrp));
        et_yellow_rsrp.addTextChangedListener(new ThresholdWatcher(et_yellow_rsrp, tv_orange_rsrp, tv_yellow_rsrp));
        et_blue_rsrp.addTextChangedListener(new ThresholdWatcher(et_blue_rsrp, tv_yellow_rsrp, tv_blue_rsrp));
        et_green_rsrp.addTextChangedListener(new ThresholdWatcher(et_green_rsrp, tv_blue_rsrp, tv_green_rsrp));

        TextView tv_min_sinr = (TextView) findViewById(R.id.tv_sinr_min);
        EditText et_max_sinr = (EditText) findViewById(R.id.et_sinr_red);
        TextView tv_max_sinr = (TextView) findViewById(R.id.tv_sinr_red);
        EditText et_orange_sinr = (EditText) findViewById(R.id.et_sinr_orange);
        TextView tv_orange_sinr = (TextView) findViewById(R.id.tv_sinr_orange);
        EditText et_yellow_sinr = (EditText) findViewById(R.id.et_sinr_yellow);
        TextView tv_yellow_sinr = (TextView) findViewById(R.id.tv_sinr_yellow);
        EditText et_blue_sinr = (EditText) findViewById(R.id.et_sinr_blue);
        TextView tv_blue_sinr = (TextView) findViewById(R.id.tv_sinr_blue);
        EditText et_green_sinr = (EditText) findViewById(R.id.et_sinr_green);
        TextView tv_green_sinr = (TextView) findViewById(R.id.tv_sinr_green);
        EditText et_lightgreen_sinr = (EditText) findViewById(R.id.et_sinr_max);
        sinrValueViews = new TextView[]{tv_min_sinr, tv_max_sinr, tv_orange_sinr, tv_yellow_sinr, tv_blue_sinr, tv_green_sinr};
        sinrEditTexts = new EditText[]{et_max_sinr, et_orange_sinr, et_yellow_sinr, et_blue_sinr, et_green_sinr, et_lightgreen_sinr};  //极大值
        et_max_sinr.addTextChangedListener(new ThresholdWatcher(et_max_sinr, null, tv_max_sinr));
        et_orange_sinr.addTextChangedListener(new ThresholdWatcher(et_orange_sinr, tv_max_sinr, tv_orange_sinr));
        et_yellow_sinr.addTextChangedListener(new ThresholdWatcher(et_yellow_sinr, tv_orange_sinr, tv_yellow_sinr));
        et_blue_sinr.addTextChangedListener(new ThresholdWatcher(et_blue_sinr, tv_yellow_sinr, tv_blue_sinr));
        et_green_sinr.addTextChangedListener(new ThresholdWatcher(et_green_sinr, tv_blue_sinr, tv_green_sinr));

        TextView tv_min_rxlev = (TextView) findViewById(R.id.tv_rxlev_min);
        EditText et_max_rxlev = (EditText) findViewById(R.id.et_rxlev_red);
        TextView tv_max_rxlev = (TextView) findViewById(R.id.tv_rxlev_red);
        EditText et_orange_rxlev = (EditText) findViewById(R.id.et_rxlev_orange);
        TextView tv_orange_rxlev = (TextView) findViewById(R.id.tv_rxlev_orange);
        EditText et_yellow_rxlev = (EditText) findViewById(R.id.et_rxlev_yellow);
        TextView tv_yellow_rxlev = (TextView) findViewById(R.id.tv_rxlev_yellow);
        EditText et_blue_rxlev = (EditText) findViewById(R.id.et_rxlev_blue);
        TextView tv_blue_rxlev = (TextView) findViewById(R.id.tv_rxlev_blue);
        EditText et_green_rxlev = (EditText) findViewById(R.id.et_rxlev_green);
        TextView tv_green_rxlev = (TextView) findViewById(R.id.tv_rxlev_green);
        EditText et_lightgreen_rxlev = (EditText) findViewById(R.id.et_rxlev_max);
        rxlevValueViews = new TextView[]{tv_min_rxlev, tv_max_rxlev, tv_orange_rxlev, tv_yellow_rxlev, tv_blue_rxlev, tv_green_rxlev};
        rxlevEditTexts = new EditText[]{et_max_rxlev, et_orange_rxlev, et_yellow_rxlev, et_blue_rxlev, et_green_rxlev, et_lightgreen_rxlev};
        et_max_rxlev.addTextChangedListener(new ThresholdWatcher(et_max_rxlev, null, tv_max_rxlev));
        et_orange_rxlev.addTextChangedListener(new ThresholdWatcher(et_orange_rxlev, tv_max_rxlev, tv_orange_rxlev));
        et_yellow_rxlev.addTextChangedListener(new ThresholdWatcher(et_yellow_rxlev, tv_orange_rxlev, tv_yellow_rxlev));
        et_blue_rxlev.addTextChangedListener(new ThresholdWatcher(et_blue_rxlev, tv_yellow_rxlev, tv_blue_rxlev));
        et_green_rxlev.addTextChangedListener(new ThresholdWatcher(et_green_rxlev, tv_blue_rxlev, tv_green_rxlev));
    }

    /**
     * Binds the six swatches of each indicator in band order and makes this activity their click
     * listener; the loop takes its length from rsrpColorViews and expects the other two arrays to
     * match.
     */
    private void bindColorViews() {
        TextView r1 = (TextView) findViewById(R.id.rsrp_red);
        TextView r2 = (TextView) findViewById(R.id.rsrp_orange);
        TextView r3 = (TextView) findViewById(R.id.rsrp_yellow);
        TextView r4 = (TextView) findViewById(R.id.rsrp_blue);
        TextView r5 = (TextView) findViewById(R.id.rsrp_green);
        TextView r6 = (TextView) findViewById(R.id.rsrp_light_green);
        rsrpColorViews = new TextView[]{r1, r2, r3, r4, r5, r6};

        TextView sinr_r1 = (TextView) findViewById(R.id.sinr_red);
        TextView sinr_r2 = (TextView) findViewById(R.id.sinr_orange);
        TextView sinr_r3 = (TextView) findViewById(R.id.sinr_yellow);
        TextView sinr_r4 = (TextView) findViewById(R.id.sinr_blue);
        TextView sinr_r5 = (TextView) findViewById(R.id.sinr_green);
        TextView sinr_r6 = (TextView) findViewById(R.id.sinr_light_green);
        sinrColorViews = new TextView[]{sinr_r1, sinr_r2, sinr_r3, sinr_r4, sinr_r5, sinr_r6};

        TextView rxlev_r1 = (TextView) findViewById(R.id.rxlev_red);
        TextView rxlev_r2 = (TextView) findViewById(R.id.rxlev_orange);
        TextView rxlev_r3 = (TextView) findViewById(R.id.rxlev_yellow);
        TextView rxlev_r4 = (TextView) findViewById(R.id.rxlev_blue);
        TextView rxlev_r5 = (TextView) findViewById(R.id.rxlev_green);
        TextView rxlev_r6 = (TextView) findViewById(R.id.rxlev_light_green);
        rxlevColorViews = new TextView[]{rxlev_r1, rxlev_r2, rxlev_r3, rxlev_r4, rxlev_r5, rxlev_r6};

        for (int i = 0; i < rsrpColorViews.length; i++) {
            rsrpColorViews[i].setOnClickListener(this);
            sinrColorViews[i].setOnClickListener(this);
            rxlevColorViews[i].setOnClickListener(this);
        }
    }

    /**
     * Checks one band's input against the label of the band before it and copies the accepted text
     * into its own label; previousView is null only for the first band.
     */
    class ThresholdWatcher implements TextWatcher {
        private EditText input;      //输入框
        private TextView previousView;  //之前的textview
        private TextView displayView;  //显示的textview

        public ThresholdWatcher(EditText input, TextView previousView, TextView displayView) {
            this.input = input;
            this.previousView = previousView;
            this.displayView = displayView;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (previousView != null) {
                // The text is copied before it is checked; the checks below clear the label again
                // if they reject the value.
                displayView.setText(editable.toString());
                // Empty text and a lone minus sign skip the checks, so a negative number can be
                // typed one character at a time. An empty input leaves the label empty, which
                // saveLegends then refuses.
                if (!editable.toString().equals("") && !editable.toString().equals("-")) {
                    // ceil stays 10000.0 unless the previous label parses.
                    double ceil = 10000.0;
                    String strCeil = previousView.getText().toString();
                    double curVal;
                    try {
                        // The previous label is parsed first. If it is empty, for example because
                        // its own band was rejected, parseDouble throws and this input is cleared
                        // as well.
                        ceil = Double.parseDouble(strCeil);
                        curVal = Double.parseDouble(editable.toString());
                    } catch (Exception e) {
                        try {
                            DebugLog.logError("类型转化异常", e.getMessage());
                            ToastUtil.show(SettingLegendActivity.this, "请正确设置上一段阀值");
                            // Clearing the input runs afterTextChanged again with empty text,
                            // which only empties the label once more.
                            input.setText("");
                            displayView.setText("");
                        } finally {
                            // True only when the previous label parsed to more than 10000 and this
                            // input then failed to parse.
                            if (ceil > 10000.0) {
                                displayView.setText("");
                                ToastUtil.show(SettingLegendActivity.this, "阀值应大于" + strCeil);
                            }
                        }
                        return;
                    } catch (Throwable t) {
                        if (ceil > 10000.0) {
                            displayView.setText("");
                            ToastUtil.show(SettingLegendActivity.this, "阀值应大于" + strCeil);
                        }
                        throw t;
                    }
                    // A value below the previous band only clears the display, and the EditText
                    // keeps its text. For example, previous -110 and input -115 clears the
                    // display, while an input of -110 passes. saveLegends keeps the stored legends
                    // while a band is empty.
                    if (ceil > curVal) {
                        displayView.setText("");
                        ToastUtil.show(SettingLegendActivity.this, "阀值应大于" + strCeil);
                    }
                }
            } else {
                // The first band has no lower bound, so its text is copied as typed.
                displayView.setText(editable.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * 更新图例显示
     */
    private void showLegend(String type, Legend legend) {
        DebugLog.logError(type + "阀值图例", legend.toString());
        // Names other than rsrp, sinr and rxlev are logged and otherwise ignored.
        switch (type) {
            case "rsrp":
                applyLegend(legend, rsrpValueViews, rsrpEditTexts, rsrpColorViews);
                break;
            case "sinr":
                applyLegend(legend, sinrValueViews, sinrEditTexts, sinrColorViews);
                break;
            case "rxlev":
                applyLegend(legend, rxlevValueViews, rxlevEditTexts, rxlevColorViews);
                break;
            default:
                break;
        }
    }

    /**
     * Legend value 1 goes only to valueViews[0], a label with no input. Values 2 to 6 go to both
     * valueViews[j] and inputs[j - 1]. Ascending j matters: setText on inputs[j - 1] fires its
     * ThresholdWatcher, which compares against valueViews[j - 1], already set on the previous pass.
     */
    private void applyLegend(Legend legend, TextView[] valueViews, EditText[] inputs, TextView[] colorViews) {
        // Slot k of the legend maps to band k, so the view arrays must list bands in the same
        // order as Legend's getters.
        String[] values = new String[]{legend.getValue1(), legend.getValue2(), legend.getValue3(), legend.getValue4(), legend.getValue5(), legend.getValue6()};
        int[] colors = new int[]{legend.getColor1(), legend.getColor2(), legend.getColor3(), legend.getColor4(), legend.getColor5(), legend.getColor6()};
        for (int j = 0; j < 6; j++) {
            valueViews[j].setText(values[j]);
            if (j > 0) {
                // If a stored value is lower than the one before it, the watcher clears
                // valueViews[j], so such a legend shows an empty label and cannot be saved back
                // until that band is corrected.
                inputs[j - 1].setText(values[j]);
            }
            // setBackgroundColor leaves a ColorDrawable background, which saveLegends and
            // pickColor cast when they read the colour.
            colorViews[j].setBackgroundColor(colors[j]);
        }
    }

    /**
     * 保存图例(在本地)
     */
    private void saveLegends() {
        // Values come from the display TextViews, not the EditTexts. The ColorDrawable casts throw
        // ClassCastException if a colour view still has another background type.
        List<String> rsrpList = new ArrayList<>();
        List<String> sinrList = new ArrayList<>();
        List<String> rxlevList = new ArrayList<>();
        List<Integer> colorRsrpList = new ArrayList<>();
        List<Integer> colorSinrList = new ArrayList<>();
        List<Integer> colorRxlevList = new ArrayList<>();
        // One pass reads all six bands of each indicator; index i in every list refers to the same
        // band for both values and colours.
        for (int i = 0; i < 6; i++) {
            String rsrpV = rsrpValueViews[i].getText().toString();
            String sinrV = sinrValueViews[i].getText().toString();
            String rxlevV = rxlevValueViews[i].getText().toString();
            rsrpList.add(rsrpV);
            sinrList.add(sinrV);
            rxlevList.add(rxlevV);
            // The colour read here is the one last set by applyLegend or by the picker listener.
            int rsrpColor = ((ColorDrawable) rsrpColorViews[i].getBackground().mutate()).getColor();
            int sinrColor = ((ColorDrawable) sinrColorViews[i].getBackground().mutate()).getColor();
            int rxlevColor = ((ColorDrawable) rxlevColorViews[i].getBackground().mutate()).getColor();
            colorRsrpList.add(rsrpColor);
            colorSinrList.add(sinrColor);
            colorRxlevList.add(rxlevColor);
        }
        // A band whose display ThresholdWatcher cleared would break colouring on the map screens.
        if (rsrpList.contains("") || sinrList.contains("") || rxlevList.contains("")) {
            ToastUtil.show(this, "请正确设置上一段阀值");
            return;
        }
        // For each indicator, AppConstants is assigned before the store write. indicatorNames at
        // 0, 1 and 2 must name rsrp, sinr and rxlev to match the lists built above.
        AppConstants.legendRsrp = new Legend(AppConstants.indicatorNames[0], rsrpList, colorRsrpList);
        legendStore.updateLegendType(AppConstants.indicatorNames[0], AppConstants.legendRsrp);

        AppConstants.legendSinr = new Legend(AppConstants.indicatorNames[1], sinrList, colorSinrList);
        legendStore.updateLegendType(AppConstants.indicatorNames[1], AppConstants.legendSinr);

        AppConstants.legendRxlev = new Legend(AppConstants.indicatorNames[2], rxlevList, colorRxlevList);
        legendStore.updateLegendType(AppConstants.indicatorNames[2], AppConstants.legendRxlev);
        ToastUtil.show(this, "阀值图例设置成功");
    }

    private void pickColor(final View view) {
        // Reads the swatch's current colour from its ColorDrawable background and gives it to the
        // picker before the dialog opens.
        final int color = ((ColorDrawable) view.getBackground().mutate()).getColor();
        colorPicker.onColorChanged(color);
        // The listener is replaced on every tap, so only the most recently tapped swatch receives
        // the chosen colour.
        colorPicker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pf, Object obj) {
                // The picker delivers the colour as an Integer; returning true accepts the change.
                Integer i = (Integer) obj;
                String rgb = ColorPickerPreference.convertToRGB(i);
                DebugLog.logError("16进制颜色", rgb + "=" + Color.parseColor(rgb));
                // Only the swatch changes here; the colour reaches the store when saveLegends
                // reads it back.
                view.setBackgroundColor(i);
                return true;
            }
        });
        colorPicker.showDialog(null);
    }
}
