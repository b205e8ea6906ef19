/*
 * Draws a live line chart of the current cell-signal readings held in AppState, choosing the
 * lines, title and axes by the network label. Each updateChart call reads the label. It calls
 * resetChart, which wipes the chart and all sample lists only when the label differs from the last
 * one seen. It then parses and clamps the readings, appends one point per line at the shared
 * sampleIndex, and either relabels the existing data sets or builds new ones. Labels not matched
 * by the switch go through updateByNetworkKeyword, which picks a layout by the 2G/3G/4G substring.
 * LTE SINR scaling depends on the static outlierCount and the shared AppConstants.useTenthDbmScale
 * flag.
 */
package com.hl.mromrs.util;

import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.hl.mromrs.model.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * 信号图表类
 * 负责实时信号数据的图表展示，支持多种网络类型
 */
public class SignalChart {
    
    // UI组件引用
    private LineChart chart;                  // MPAndroidChart图表组件
    /**
     * Receives the network-specific title on every updateChart call; set to "未知" when no layout
     * matches.
     */
    private TextView titleView;               // 标题文本视图
    
    // Y轴配置
    private YAxis leftAxis;                   // 左侧Y轴（信号强度等）
    /**
     * Enabled only for the CDMA and LTE layouts; resetChart toggles it when the network label
     * changes.
     */
    private YAxis rightAxis;                  // 右侧Y轴（SINR、质量指标等）
    
    // 图表数据集（支持多线图表）
    private LineDataSet primarySet;           // 主数据线（如RX_POWER）
    /**
     * Holds the second line only in the CDMA and LTE layouts; the GSM and 3G layouts draw a single
     * line and leave it untouched.
     */
    private LineDataSet secondarySet;         // 副数据线（如EC/IO）
    /**
     * Reused by every layout: it is the only line in the GSM/3G layouts and the SINR line in the
     * CDMA2000 and LTE layouts.
     */
    private LineDataSet tertiarySet;          // 第三数据线（如SINR）
    
    // 当前信号值
    private int rxLevel;      // 接收电平（GSM/3G）
    /**
     * A float because the LTE path can divide the raw reading by 10, e.g. 125 becomes 12.5.
     */
    private float sinr;       // 信号与干扰加噪声比
    private int rsrp;         // 参考信号接收功率（LTE）
    private int rsrq;         // 参考信号接收质量（LTE）
    private int rxPower;      // 接收功率（CDMA）
    private int ecIo;         // 导频Ec/Io（CDMA）
    
    // 数据条目列表
    private List<Entry> sinrEntries = new ArrayList<>();
    /**
     * All series share the x value sampleIndex, so entries appended in the same call line up
     * vertically. The GSM and 3G layouts store their RxLev samples here as well.
     */
    private List<Entry> rsrpEntries = new ArrayList<>();
    private List<Entry> rsrqEntries = new ArrayList<>();
    private List<Entry> rxPowerEntries = new ArrayList<>();
    private List<Entry> ecIoEntries = new ArrayList<>();
    
    // 状态变量
    private String lastNetworkType = "移动4G";  // 上一次的网络类型
    /**
     * X position of the next sample; advanced once per drawn update and reset to 0 on a network
     * change.
     */
    private int sampleIndex;                   // 采样索引
    /**
     * Static, so it is shared by every SignalChart instance. resetChart does not clear it, so it
     * keeps counting across network changes.
     */
    private static int outlierCount;           // SINR超出范围的次数（超过2次后改用十分之一缩放）
    
    /**
     * 构造函数
     * @param chart 图表组件
     * @param titleView 标题视图
     */
    public SignalChart(LineChart chart, TextView titleView) {
        // configureAxes must run here because resetChart later dereferences leftAxis and
        // rightAxis, which only configureAxes assigns.
        this.chart = chart;
        this.titleView = titleView;
        configureAxes();
    }
    
    /**
     * 更新图表数据
     * 根据当前网络类型选择对应的数据和展示方式
     */
    public void updateChart() {
        // Touches Android views, so call it on the main thread. A null AppState.networkLabel makes
        // the string switch throw NullPointerException.
        switch (AppState.networkLabel) {
            // GSM网络（2G）
            case "移动2G":
            case "联通2G":
                // Each call adds exactly one sample. If the label changed, resetChart has just
                // cleared the chart, so the create branch below runs. Otherwise the existing
                // single data set is updated.
                titleView.setText("GSM信号展示图表");
                resetChart(false);                    // 重置图表（不显示第二Y轴）
                // Example: "-35" is at or above -40 and is stored as -40, "-150" becomes -140, ""
                // becomes -140, and "-87" stays -87.
                rxLevel = parseClamped(AppState.rxLev, -40, -140);  // 解析并限制接收电平
                sinrEntries.add(new Entry(sampleIndex, rxLevel));  // 添加数据点
                sampleIndex++;                        // 采样索引自增
                
                // 更新或创建数据集
                if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                    // Assumes data set 0 belongs to this layout. This holds because any label
                    // change clears the chart before this point.
                    tertiarySet = (LineDataSet)chart.getData().getDataSetByIndex(0);
                    tertiarySet.setLabel("RxLev(" + rxLevel + "dBm)");
                    // The data set is pointed at the full, growing entry list again, and its label
                    // is updated to show the newest reading.
                    tertiarySet.setValues(sinrEntries);
                    // Both refreshes run before invalidate so that the chart's bounds and legend
                    // take in the new point and label.
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else {
                    // 创建新的数据集
                    tertiarySet = new LineDataSet(sinrEntries, "RxLev(" + rxLevel + "dBm)");
                    tertiarySet.setColor(Color.RED);
                    tertiarySet.setCircleColor(Color.RED);
                    tertiarySet.setLineWidth(1f);
                    tertiarySet.setCircleRadius(2f);
                    tertiarySet.setCircleColorHole(Color.RED);
                    LineData data = new LineData(tertiarySet);
                    data.setDrawValues(true);
                    data.setValueTextSize(9f);
                    data.setValueTextColor(Color.BLACK);
                    chart.setData(data);
                    chart.invalidate();
                }
                
                // 设置可见范围并滚动到最新数据
                chart.setVisibleXRangeMaximum(9);
                // getEntryCount totals the points of every line. That total is never below the
                // newest x index, so the view is moved to or past the latest sample.
                chart.moveViewToX(chart.getData().getEntryCount());  
                break;
                
            // TD-SCDMA网络（3G）
            case "移动3G":
                // Draws the same single red RxLev line as the GSM case; only the title differs.
                titleView.setText("TD-SCDMA信号展示图表");
                resetChart(false);                    // 重置图表（不显示第二Y轴）
                rxLevel = parseClamped(AppState.rxLev, -40, -140);  
                sinrEntries.add(new Entry(sampleIndex, rxLevel));
                sampleIndex++;
                
                // 更新或创建数据集
                if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                    tertiarySet = (LineDataSet)chart.getData().getDataSetByIndex(0);
                    tertiarySet.setLabel("RxLev(" + rxLevel + "dBm)");
                    tertiarySet.setValues(sinrEntries);
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else {
                    // 创建新的数据集
                    tertiarySet = new LineDataSet(sinrEntries, "RxLev(" + rxLevel + "dBm)");
                    tertiarySet.setColor(Color.RED);
                    tertiarySet.setCircleColor(Color.RED);
                    tertiarySet.setLineWidth(1f);
                    tertiarySet.setCircleRadius(2f);
                    tertiarySet.setCircleColorHole(Color.RED);
                    LineData data = new LineData(tertiarySet);
                    data.setDrawValues(true);
                    data.setValueTextSize(9f);
                    data.setValueTextColor(Color.BLACK);
                    chart.setData(data);
                    chart.invalidate();
                }
                
                // 设置可见范围并滚动到最新数据
                chart.setVisibleXRangeMaximum(9);
                chart.moveViewToX(chart.getData().getEntryCount());  
                break;
                
            // WCDMA网络（3G）
            case "联通3G":
                // Draws the same single-line layout again, with a WCDMA title.
                titleView.setText("WCDMA信号展示图表");
                resetChart(false);                    // 重置图表（不显示第二Y轴）
                rxLevel = parseClamped(AppState.rxLev, -40, -140);  
                sinrEntries.add(new Entry(sampleIndex, rxLevel));
                sampleIndex++;
                
                // 更新或创建数据集
                if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                    tertiarySet = (LineDataSet)chart.getData().getDataSetByIndex(0);
                    tertiarySet.setLabel("RxLev(" + rxLevel + "dBm)");
                    tertiarySet.setValues(sinrEntries);
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else {
                    // 创建新的数据集
                    tertiarySet = new LineDataSet(sinrEntries, "RxLev(" + rxLevel + "dBm)");
                    tertiarySet.setColor(Color.RED);
                    tertiarySet.setCircleColor(Color.RED);
                    tertiarySet.setLineWidth(1f);
                    tertiarySet.setCircleRadius(2f);
                    tertiarySet.setCircleColorHole(Color.RED);
                    LineData data = new LineData(tertiarySet);
                    data.setDrawValues(true);
                    data.setValueTextSize(9f);
                    data.setValueTextColor(Color.BLACK);
                    chart.setData(data);
                    chart.invalidate();
                }
                
                // 设置可见范围并滚动到最新数据
                chart.setVisibleXRangeMaximum(9);
                chart.moveViewToX(chart.getData().getEntryCount());  
                break;
                
            // CDMA网络（2G）
            case "电信2G":
                titleView.setText("CDMA信号展示图表");
                // Enables the right axis even though both CDMA lines use the left axis.
                resetChart(true);                     // 重置图表（显示第二Y轴）
                
                // 添加接收功率数据
                rxPower = parseClamped(AppState.cdmaDbm, -40, -140);
                rxPowerEntries.add(new Entry(sampleIndex, rxPower));
                
                // 添加导频信道Ec/Io数据
                ecIo = parseClamped(AppState.cdmaEcio, -40, -140);
                ecIoEntries.add(new Entry(sampleIndex, ecIo));
                // Incremented only after both appends, so the power point and the Ec/Io point of
                // one call share the same x.
                sampleIndex++;
                
                // 更新或创建数据集
                if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                    // 更新主数据线（接收功率）
                    primarySet = (LineDataSet)chart.getData().getDataSetByIndex(0);
                    primarySet.setLabel("RX_POWER(" + rxPower + "dBm)");
                    primarySet.setValues(rxPowerEntries);
                    
                    // 更新副数据线（Ec/Io）
                    secondarySet = (LineDataSet)chart.getData().getDataSetByIndex(1);
                    secondarySet.setLabel("EC/IO(" + ecIo + "dB)");
                    secondarySet.setValues(ecIoEntries);
                    
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else {
                    // 创建新的数据集（双线图表）
                    primarySet = new LineDataSet(rxPowerEntries, "RX_POWER(dBm)");
                    primarySet.setColor(Color.RED);
                    primarySet.setCircleColor(Color.RED);
                    primarySet.setLineWidth(1f);
                    primarySet.setCircleRadius(2f);
                    primarySet.setCircleColorHole(Color.RED);
                    
                    secondarySet = new LineDataSet(ecIoEntries, "EC/IO(dB)");
                    // Placed on the left axis with the power line, because both are clamped to the
                    // dBm range of -140..-40.
                    secondarySet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    secondarySet.setColor(Color.GREEN);
                    secondarySet.setCircleColor(Color.GREEN);
                    secondarySet.setLineWidth(1f);
                    secondarySet.setCircleRadius(2f);
                    secondarySet.setCircleColorHole(Color.GREEN);
                    
                    LineData data = new LineData(primarySet, secondarySet);
                    data.setDrawValues(true);
                    data.setValueTextSize(9f);
                    data.setValueTextColor(Color.BLACK);
                    chart.setData(data);
                    chart.invalidate();
                }
                
                // 设置可见范围并滚动到最新数据
                chart.setVisibleXRangeMaximum(9);
                chart.moveViewToX(chart.getData().getEntryCount());  
                break;
                
            // CDMA2000网络（3G）
            case "电信3G":
                titleView.setText("CDMA2000信号展示图表");
                resetChart(true);                     // 重置图表（显示第二Y轴）
                
                // 添加接收功率数据
                rxPower = parseClamped(AppState.evdoDbm, -40, -140);
                rxPowerEntries.add(new Entry(sampleIndex, rxPower));
                
                // 添加导频信道Ec/Io数据
                ecIo = parseClamped(AppState.evdoEcio, -40, -140);
                ecIoEntries.add(new Entry(sampleIndex, ecIo));
                
                // 添加信号与干扰加噪声比数据
                sinr = parseClamped(AppState.evdoSnr, 40, -20);
                sinrEntries.add(new Entry(sampleIndex, sinr));
                sampleIndex++;
                
                // 更新或创建数据集
                if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                    // 更新主数据线（接收功率）
                    primarySet = (LineDataSet)chart.getData().getDataSetByIndex(0);
                    primarySet.setLabel("RX_POWER(" + rxPower + "dBm)");
                    primarySet.setValues(rxPowerEntries);
                    
                    // 更新副数据线（Ec/Io）
                    secondarySet = (LineDataSet)chart.getData().getDataSetByIndex(1);
                    secondarySet.setLabel("EC/IO(" + ecIo + "dB)");
                    secondarySet.setValues(ecIoEntries);
                    
                    // 更新第三数据线（SINR）
                    tertiarySet = (LineDataSet)chart.getData().getDataSetByIndex(2);
                    tertiarySet.setLabel("SINR(" + sinr + "db)");
                    tertiarySet.setValues(sinrEntries);
                    
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else {
                    // 创建新的数据集（三线图表）
                    primarySet = new LineDataSet(rxPowerEntries, "RXPOWER(dBm)");
                    primarySet.setColor(Color.RED);
                    primarySet.setCircleColor(Color.RED);
                    primarySet.setLineWidth(1f);
                    primarySet.setCircleRadius(2f);
                    primarySet.setCircleColorHole(Color.RED);
                    
                    secondarySet = new LineDataSet(ecIoEntries, "EC/IO(dB)");
                    secondarySet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    secondarySet.setColor(Color.GREEN);
                    secondarySet.setCircleColor(Color.GREEN);
                    secondarySet.setLineWidth(1f);
                    secondarySet.setCircleRadius(2f);
                    secondarySet.setCircleColorHole(Color.GREEN);
                    
                    tertiarySet = new LineDataSet(sinrEntries, "SINR(dB)");
                    // SINR uses the right axis, the only line in this layout that does.
                    tertiarySet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    tertiarySet.setColor(Color.BLUE);
                    tertiarySet.setCircleColor(Color.BLUE);
                    tertiarySet.setLineWidth(1f);
                    tertiarySet.setCircleRadius(2f);
                    tertiarySet.setCircleColorHole(Color.BLUE);                    
                    
                    LineData data = new LineData(primarySet, secondarySet, tertiarySet);
                    data.setDrawValues(true);
                    data.setValueTextSize(9f);
                    data.setValueTextColor(Color.BLACK);
                    chart.setData(data);
                    chart.invalidate();
                }
                
                // 设置可见范围并滚动到最新数据
                chart.setVisibleXRangeMaximum(9);
                chart.moveViewToX(chart.getData().getEntryCount());  
                break;
                
            // LTE网络（4G）
            case "移动4G":
            case "联通4G":
            case "电信4G":
                // The three operator labels share this layout. Switching between them still resets
                // the chart, because resetChart compares the full label.
                titleView.setText("LTE信号展示图表");
                resetChart(true);                     // 重置图表（显示第二Y轴）
                
                // 添加RSRP数据
                rsrp = parseClamped(AppState.rsrp, -40, -140);
                rsrpEntries.add(new Entry(sampleIndex, rsrp));  
                
                // 添加RSRQ数据
                rsrq = parseClamped(AppState.rsrq, 40, -20);
                rsrqEntries.add(new Entry(sampleIndex, rsrq));  
                
                // 添加SINR数据（必要时按十分之一缩放）
                sinr = 30f;
                if(!AppState.sinr.equals("")) {
                    // parseInt accepts only whole numbers, so a reading like "12.5" throws
                    // NumberFormatException. A null AppState.sinr throws at the equals call above.
                    float powerTemp = Integer.parseInt(AppState.sinr);
                    // Once this shared flag is set, by applySinr or elsewhere, every later reading
                    // is divided by 10 and applySinr is no longer called.
                    if (AppConstants.useTenthDbmScale) {
                        // Example: "125" gives powerTemp 125 and sinr 12.5.
                        this.sinr = powerTemp / 10f;
                    } else {
                        applySinr(powerTemp);
                    }
                }
                // The SINR value is not passed through parseClamped, so it can fall outside the
                // right axis range.
                sinrEntries.add(new Entry(sampleIndex, sinr));  
                sampleIndex++;
                
                // 更新或创建数据集
                if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                    // 更新RSRP数据集
                    LineDataSet rsrpSet = (LineDataSet)chart.getData().getDataSetByIndex(0);
                    rsrpSet.setLabel("RSRP(" + rsrp + "dBm)");
                    rsrpSet.setValues(rsrpEntries);
                    
                    // 更新RSRQ数据集
                    LineDataSet rsrqSet = (LineDataSet)chart.getData().getDataSetByIndex(1);
                    rsrqSet.setLabel("RSRQ(" + rsrq + "db)");
                    rsrqSet.setValues(rsrqEntries);
                    
                    // 更新SINR数据集
                    tertiarySet = (LineDataSet)chart.getData().getDataSetByIndex(2);
                    tertiarySet.setLabel("SINR(" + sinr + "db)");
                    tertiarySet.setValues(sinrEntries);
                    
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else {
                    // 创建新的数据集
                    LineDataSet rsrpSet = new LineDataSet(rsrpEntries, "RSRP(" + rsrp + "dBm)");
                    rsrpSet.setColor(Color.RED);
                    rsrpSet.setCircleColor(Color.RED);
                    rsrpSet.setLineWidth(1f);
                    rsrpSet.setCircleRadius(2f);
                    rsrpSet.setCircleColorHole(Color.RED);

                    LineDataSet rsrqSet = new LineDataSet(rsrqEntries, "RSRQ(" + rsrq + "dB)");
                    // RSRQ shares the right axis with SINR because both are small dB values; RSRP
                    // stays on the left.
                    rsrqSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    rsrqSet.setColor(Color.GREEN);
                    rsrqSet.setCircleColor(Color.GREEN);
                    rsrqSet.setLineWidth(1f);
                    rsrqSet.setCircleRadius(2f);
                    rsrqSet.setCircleColorHole(Color.GREEN);

                    tertiarySet = new LineDataSet(sinrEntries, "SINR(" + sinr + "dB)");
                    tertiarySet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    tertiarySet.setColor(Color.BLUE);
                    tertiarySet.setCircleColor(Color.BLUE);
                    tertiarySet.setLineWidth(1f);
                    tertiarySet.setCircleRadius(2f);
                    tertiarySet.setCircleColorHole(Color.BLUE);

                    // The order must stay RSRP, RSRQ, SINR, because the update branch reads the
                    // sets back by index 0, 1 and 2.
                    LineData data = new LineData(rsrpSet,rsrqSet,tertiarySet);
                    data.setDrawValues(true);
                    data.setValueTextSize(9f);
                    data.setValueTextColor(Color.BLACK);
                    chart.setData(data);
                    chart.invalidate();
                }
                
                // 设置可见范围并滚动到最新数据
                chart.setVisibleXRangeMaximum(9);
                chart.moveViewToX(chart.getData().getEntryCount());  
                break;
                
            // 未知网络类型
            default:
                // 按网络类型中包含的关键字判断
                updateByNetworkKeyword();
                break;
        }
    }

    /**
     * Fallback for labels that match no case, chosen by substring. The first match in the order
     * 2G, 3G, 4G wins, and each branch repeats the drawing steps of the matching switch layout.
     */
    private void updateByNetworkKeyword() {
        if (AppState.networkLabel.contains("2G")) {
            titleView.setText("GSM信号展示图表");
            resetChart(false);
            rxLevel = parseClamped(AppState.rxLev, -40, -140);
            sinrEntries.add(new Entry(sampleIndex, rxLevel));
            sampleIndex++;
            if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                tertiarySet = (LineDataSet) chart.getData().getDataSetByIndex(0);
                tertiarySet.setLabel("RxLev(" + rxLevel + "dBm)");
                tertiarySet.setValues(sinrEntries);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();
            } else {
                tertiarySet = new LineDataSet(sinrEntries, "RxLev(" + rxLevel + "dBm)");
                tertiarySet.setColor(Color.RED);
                tertiarySet.setCircleColor(Color.RED);
                tertiarySet.setLineWidth(1f);
                tertiarySet.setCircleRadius(2f);
                tertiarySet.setCircleColorHole(Color.RED);
                LineData data = new LineData(tertiarySet);
                data.setDrawValues(true);
                data.setValueTextSize(9f);
                data.setValueTextColor(Color.BLACK);
                chart.setData(data);
                chart.invalidate();
            }
            chart.setVisibleXRangeMaximum(9);
            chart.moveViewToX(chart.getData().getEntryCount());
        } else if (AppState.networkLabel.contains("3G")) {
            // Uses the single RxLev line like the GSM layout, but with a generic 3G title.
            titleView.setText("3G信号展示图表");
            resetChart(false);
            rxLevel = parseClamped(AppState.rxLev, -40, -140);
            sinrEntries.add(new Entry(sampleIndex, rxLevel));
            sampleIndex++;
            if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                tertiarySet = (LineDataSet) chart.getData().getDataSetByIndex(0);
                tertiarySet.setLabel("RxLev(" + rxLevel + "dBm)");
                tertiarySet.setValues(sinrEntries);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();
            } else {
                tertiarySet = new LineDataSet(sinrEntries, "RxLev(" + rxLevel + "dBm)");
                tertiarySet.setColor(Color.RED);
                tertiarySet.setCircleColor(Color.RED);
                tertiarySet.setLineWidth(1f);
                tertiarySet.setCircleRadius(2f);
                tertiarySet.setCircleColorHole(Color.RED);
                LineData data = new LineData(tertiarySet);
                data.setDrawValues(true);
                data.setValueTextSize(9f);
                data.setValueTextColor(Color.BLACK);
                chart.setData(data);
                chart.invalidate();
            }
            chart.setVisibleXRangeMaximum(9);
            chart.moveViewToX(chart.getData().getEntryCount());
        } else if (AppState.networkLabel.contains("4G")) {
            // Repeats the LTE case exactly, including the 30 default and the SINR scaling rules.
            titleView.setText("LTE信号展示图表");
            resetChart(true);
            rsrp = parseClamped(AppState.rsrp, -40, -140);
            rsrpEntries.add(new Entry(sampleIndex, rsrp));
            rsrq = parseClamped(AppState.rsrq, 40, -20);
            rsrqEntries.add(new Entry(sampleIndex, rsrq));
            sinr = 30f;
            // As in the LTE case, a null SINR string throws here and a non-integer string throws
            // in parseInt.
            if(!AppState.sinr.equals("")) {
                float powerTemp = Integer.parseInt(AppState.sinr);
                if (AppConstants.useTenthDbmScale) {
                    this.sinr = powerTemp / 10f;
                } else {
                    applySinr(powerTemp);
                }
            }
            sinrEntries.add(new Entry(sampleIndex, sinr));
            sampleIndex++;
            if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                LineDataSet rsrpSet = (LineDataSet)chart.getData().getDataSetByIndex(0);
                rsrpSet.setLabel("RSRP(" + rsrp + "dBm)");
                rsrpSet.setValues(rsrpEntries);
                LineDataSet rsrqSet = (LineDataSet)chart.getData().getDataSetByIndex(1);
                rsrqSet.setLabel("RSRQ(" + rsrq + "db)");
                rsrqSet.setValues(rsrqEntries);
                tertiarySet = (LineDataSet)chart.getData().getDataSetByIndex(2);
                tertiarySet.setLabel("SINR(" + sinr + "db)");
                tertiarySet.setValues(sinrEntries);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();
            } else {
                LineDataSet rsrpSet = new LineDataSet(rsrpEntries, "RSRP(" + rsrp + "dBm)");
                rsrpSet.setColor(Color.RED);
                rsrpSet.setCircleColor(Color.RED);
                rsrpSet.setLineWidth(1f);
                rsrpSet.setCircleRadius(2f);
                rsrpSet.setCircleColorHole(Color.RED);
                LineDataSet rsrqSet = new LineDataSet(rsrqEntries, "RSRQ(" + rsrq + "dB)");
                rsrqSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                rsrqSet.setColor(Color.GREEN);
                rsrqSet.setCircleColor(Color.GREEN);
                rsrqSet.setLineWidth(1f);
                rsrqSet.setCircleRadius(2f);
                rsrqSet.setCircleColorHole(Color.GREEN);
                tertiarySet = new LineDataSet(sinrEntries, "SINR(" + sinr + "dB)");
                tertiarySet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                tertiarySet.setColor(Color.BLUE);
                tertiarySet.setCircleColor(Color.BLUE);
                tertiarySet.setLineWidth(1f);
                tertiarySet.setCircleRadius(2f);
                tertiarySet.setCircleColorHole(Color.BLUE);
                LineData data = new LineData(rsrpSet,rsrqSet,tertiarySet);
                data.setDrawValues(true);
                data.setValueTextSize(9f);
                data.setValueTextColor(Color.BLACK);
                chart.setData(data);
                chart.invalidate();
            }
            chart.setVisibleXRangeMaximum(9);
            chart.moveViewToX(chart.getData().getEntryCount());
        } else {
            // No sample is taken and resetChart is not called, so the chart keeps whatever it
            // showed before.
            titleView.setText("未知");
        }
    }
    
    /**
     * 重置图表
     * 仅在网络类型变化时清空数据并恢复坐标轴
     * @param showSecondYAxis 是否显示第二Y轴
     */
    private void resetChart(boolean showSecondYAxis) {
        // Comparing the full label means any change, even between two 4G operators, discards all
        // plotted history.
        if (!lastNetworkType.equals(AppState.networkLabel)) {
            // 清除图表数据和视图
            chart.clear();
            // Setting the zoom minimum and refreshing with an identity matrix undoes any zoom or
            // scroll left over from the previous network's chart.
            chart.setScaleMinima(1f, 1f);  // 重置缩放
            chart.getViewPortHandler().refresh(new Matrix(), chart, true);
            // Guarded because clear has just removed the chart data, which is normally null at
            // this point.
            if (chart.getData() != null) {
                chart.getData().clearValues();
            }
            
            // 重置状态变量
            sampleIndex = 0;
            rxLevel = 0;
            sinr = 0f;
            rsrp = 0;
            rsrq = 0;
            ecIo = 0;
            rxPower = 0;
            
            // 清空数据列表
            sinrEntries.clear();
            rsrpEntries.clear();
            rsrqEntries.clear();
            ecIoEntries.clear();
            rxPowerEntries.clear();
            
            // 配置Y轴显示范围
            leftAxis.setAxisMaximum(-40f);
            leftAxis.setAxisMinimum(-140f);
            rightAxis.setAxisMaximum(45f);
            rightAxis.setAxisMinimum(-35f);
            
            // 根据网络类型决定是否显示第二Y轴
            if (showSecondYAxis) {
                rightAxis.setEnabled(true);
            } else {
                rightAxis.setEnabled(false);
            }
            
            // 更新上一次网络类型
            lastNetworkType = AppState.networkLabel;
        }
    }
    
    /**
     * 配置图表坐标轴和图例
     */
    private void configureAxes() {
        // 配置X轴
        XAxis xAxis = chart.getXAxis();
        // X positions are sample indexes, so the grid and labels mark samples rather than real
        // time.
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(9f);
        xAxis.setAxisLineWidth(1f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);  // 网格虚线样式
        xAxis.setAvoidFirstLastClipping(false);    // 允许第一个和最后一个标签被裁剪
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  // X轴位置在底部
        // Nine labels match the 9-unit visible range set after each update.
        xAxis.setLabelCount(9);                    // 标签数量
        
        // 配置X轴值格式化器
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates toward zero, e.g. 3.7 is shown as "3秒". The number shown is
                // the sample index.
                return (int)value + "秒";  // 显示为"xx秒"
            }
        });
        
        // 配置左Y轴
        leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineWidth(1f);
        // Matches the -140..-40 clamp that parseClamped applies to the dBm readings.
        leftAxis.setAxisMaximum(-40f);             // Y轴最大值
        leftAxis.setAxisMinimum(-140f);            // Y轴最小值
        leftAxis.setTextColor(Color.RED);          // 左轴文字颜色
        leftAxis.enableGridDashedLine(10f, 10f, 0f); // 网格虚线样式
        leftAxis.setDrawZeroLine(true);            // 绘制零线
        
        // 配置右Y轴
        rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);         // 右轴不绘制网格线
        rightAxis.setAxisLineWidth(1f);
        // Wider than the -20..40 clamp used for RSRQ and CDMA2000 SINR, which leaves a margin
        // above and below those lines.
        rightAxis.setAxisMaximum(45f);             // Y轴最大值
        rightAxis.setAxisMinimum(-35f);            // Y轴最小值
        rightAxis.setTextColor(Color.BLUE);        // 右轴文字颜色
        rightAxis.enableGridDashedLine(10f, 10f, 0f); // 网格虚线样式
        rightAxis.setDrawZeroLine(false);          // 不绘制零线
        rightAxis.setSpaceMin(5f);                 // Y轴最小空间
        rightAxis.setSpaceMax(5f);                 // Y轴最大空间
        rightAxis.setSpaceBottom(0.0f);            // Y轴底部空间
        
        // 配置图例
        Legend leg = chart.getLegend();
        leg.setForm(Legend.LegendForm.LINE);       // 图例形式为线条
        leg.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);  // 垂直对齐方式
        leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);  // 水平对齐方式
        leg.setOrientation(Legend.LegendOrientation.HORIZONTAL);  // 水平排列
        leg.setDrawInside(false);
        leg.setTextSize(10f);
    }
    
    /**
     * 应用信号与干扰加噪声比(SINR)
     * 超出范围的值按十分之一缩放，多次超出后始终缩放
     * @param sinrValue 原始SINR值
     */
    private void applySinr(float sinrValue) {
        // Treats readings of 50 or more and -30 or less as being in tenths of a dB, e.g. 180 gives
        // 18.0 and -45 gives -4.5. Values strictly inside the range are used unchanged, e.g. 25
        // gives 25.0.
        if (sinrValue >= 50f || sinrValue <= -30f) {
            // Never decremented or reset in this class, so outliers add up over the life of the
            // process.
            outlierCount++;
            if (outlierCount > 2) {
                // Set on the third outlier. After that, the LTE paths divide every reading by 10,
                // including in-range ones such as 15, which gives 1.5.
                AppConstants.useTenthDbmScale = true;
            }
            this.sinr = sinrValue / 10f;
        } else {
            this.sinr = sinrValue;
        }
    }
    
    /**
     * 解析并限制数值范围
     * 确保信号值在合理范围内，空字符串返回最小值
     * @param value 字符串值
     * @param max 最大值
     * @param min 最小值
     * @return 处理后的整数值
     */
    private int parseClamped(String value, int max, int min) {
        // An empty string yields the lower bound. A non-integer string such as "12.5", or a null
        // value, makes Integer.valueOf throw NumberFormatException.
        int v = "".equals(value) ? min : Integer.valueOf(value);
        // The bounds are inclusive and max is checked first. With max -40 and min -140, "-40"
        // returns -40, "-141" returns -140 and "-100" is returned as is.
        if (v >= max) return max;
        if (v <= min) return min;
        return v;
    }
}
