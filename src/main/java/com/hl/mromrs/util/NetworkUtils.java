/*
 * Static helpers for a signal-testing app: time parsing and formatting, planar slope and bearing
 * between map points, device and GPS queries, and analysis of a list of TestParams samples.
 * styleChart and plotSignalChart work as a pair on one LineChart. styleChart fixes the left axis
 * to -140..-40 and the right to -40..40; plotSignalChart plots RSRP on the left and SINR on the
 * right, setting empty readings to -140 and -30. computeStatistics reduces the samples to
 * distance, averages and duration in a TestProgress. getOperatorLabel and colorForValue turn codes
 * and values into labels and legend colors.
 */
package com.hl.mromrs.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hl.mromrs.model.LocationRecord;
import com.hl.mromrs.model.TestParams;
import com.hl.mromrs.model.TestProgress;
import com.hl.mromrs.model.TransferStats;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NetworkUtils {


    /**
     * Always two decimals with at least one integer digit, e.g. 3.14159 gives "3.14" and 0.5 gives
     * "0.50"; one instance is shared by every caller of formatDecimal.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("######0.00");
    /**
     * Scale used by normalizedSlope; it is much smaller than the 0.01 tolerance isZero uses.
     */
    public final static double EPSILON = 1E-4;

    public static String latitude;
    public static String longitude;

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process's own pid among the running processes; returns an empty string if it
        // isn't listed.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    //得到当前时间，单位是秒
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isZero(double val) {
        // Tolerance is 0.01, not EPSILON, so 0.009 counts as zero.
        return (Math.abs(val - 0.0) < 0.01);
    }

    public static boolean bothZero(double lat, double lng) {
        // True only when both coordinates are within 0.01 of zero.
        return isZero(lat) && isZero(lng);
    }

    public static long parseTimeToSeconds(String utcTime) {
        // Parsed in the default time zone; any text that doesn't match the pattern yields 0 rather
        // than an exception.
        SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date mydate = dataformat.parse(utcTime);
            return mydate.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    // format time in milliseconds as mm:ss
    public static String formatMinutesSeconds(long v) {
        // Only the minute-of-hour and second fields are shown, so an hour or more wraps. For
        // example, 125000 ms gives "02:05" in a zone offset by whole hours.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        try {
            String date = sdf.format(new java.sql.Timestamp(v));
            return date;
        } catch (Exception ex) {
            ex.printStackTrace();
            return String.valueOf(v);
        }
    }

    // format time in milliseconds as a Chinese date time, e.g. yyyy年MM月dd日HH时mm分ss秒
    public static String formatChineseDateTime(long v) {
        // Formats in the default time zone; the pattern keeps the Chinese unit suffixes after each
        // field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        try {
            String date = sdf.format(new java.sql.Timestamp(v));
            return date;
        } catch (Exception ex) {
            ex.printStackTrace();
            return String.valueOf(v);
        }
    }


    //use the formatter to format it.
    public static String formatDuration(int seconds) {
        // Splits whole seconds into hours, minutes and seconds, e.g. 3725 gives hr 1, min 62-60=2,
        // sec 3725-120-3600=5, so the result is "01:02:05". Hours are not capped at 24, and the
        // ',' flag groups thousands in very large hour counts.
        Integer hr = seconds / 3600;
        Integer min = (seconds / 60) - (hr * 60);
        Integer sec = seconds - (min * 60) - (hr * 60 * 60);

        /* Format into a string. */
        return String.format("%1$,02d:%2$,02d:%3$,02d", hr, min, sec);
    }

    public static final String formatDecimal(double d) {
        return decimalFormat.format(d);
    }

    /**
     * Get a normalized slope component
     */
    public static double normalizedSlope(double slope) {
        // Double.MAX_VALUE is the sentinel slope() returns for a vertical line; it maps straight
        // to EPSILON.
        if (slope == Double.MAX_VALUE)
            return EPSILON;
        // Equals EPSILON times |sin(atan(slope))|, which stays within EPSILON for any slope. For
        // example, slope 1 gives 1E-4/√2 ≈ 7.07E-5.
        return Math.abs(EPSILON * slope / Math.sqrt(slope * slope + 1));
    }

    /**
     * Return the y-intercept of the line
     */
    public static double yIntercept(double slope, LatLng latLng) {
        // Treats latitude as y and longitude as x, solving y = slope*x + b for b.
        return latLng.latitude - (slope * latLng.longitude);
    }

    /**
     * Provide the slope of the line between the two specified latLngs
     */
    public static double slope(LatLng latLngA, LatLng latLngB) {
        // Equal longitudes would divide by zero, so Double.MAX_VALUE is returned as a sentinel;
        // identical points also take this path.
        if (latLngB.longitude == latLngA.longitude)
            return Double.MAX_VALUE;

        return (latLngB.latitude - latLngA.latitude) / (latLngB.longitude - latLngA.longitude);
    }

    /**
     * The bearing between two latLngs
     */
    public static double bearing(LatLng latLngA, LatLng latLngB) {
        float adjustment = 0;

        double slope = slope(latLngA, latLngB);

        // For the vertical sentinel, the result is 0 when B lies at a higher latitude and 180
        // otherwise, including when A and B are the same point.
        if (slope == Double.MAX_VALUE) {
            if (latLngB.latitude > latLngA.latitude) {
                return 0.0d;
            } else {
                return 180.0d;
            }
        } else if ((latLngB.latitude - latLngA.latitude) * slope < 0) {
            // The adjustment is 180 when the latitude change and the slope have opposite signs,
            // meaning B lies at a lower longitude than A.
            adjustment = 180;
        }

        double slopeInRadians = Math.atan(slope);

        // Converts atan to degrees, then adds the adjustment and subtracts 90. For example,
        // A=(0,0) and B=(1,1) give slope 1, no adjustment, and 45-90 = -45.
        return slopeInRadians / Math.PI * 180.0d + adjustment - 90;
    }



    public static void saveLastLocation(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        StringBuffer buffer = new StringBuffer();
        // Stored as "totalBytes;latitude;longitude" from TransferStats; a reader must split on ';'
        // in that order.
        buffer.append(TransferStats.totalBytes).append(";").append(TransferStats.latitude).append(";").append(TransferStats.longitude);
        editor.putString("last_location", buffer.toString());
        // apply() writes to disk asynchronously, so the call returns before the value is
        // persisted.
        editor.apply();
    }


    /**
     * 获取手机的唯一标识deviceId
     */
    public static String getDeviceId(Context context) {
        String deviceId = "myTrace";
        try {
            // If the telephony call throws, for example because a permission is missing, the
            // default "myTrace" is returned.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // keep the default id
        }
        return deviceId;
    }

    public static final boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Toggles GPS through the settings app widget broadcast.
     */
    public static final void triggerSettingsWidget(Context context) {
        Intent gpsIntent = new Intent();
        // Addresses the settings app's widget provider directly; the broadcast is wrapped in a
        // PendingIntent so it is sent as the app.
        gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        gpsIntent.setData(Uri.parse("custom:3"));
        try {
            // A cancelled PendingIntent is only printed; the caller gets no signal that nothing
            // was sent.
            PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    //寻找距离指定位置最近的一项
    public static LocationRecord findNearest(LatLng myLocation, List<LocationRecord> records) {
        // The list must be non-empty: distance.get(0) throws on an empty list.
        List<Double> distance = new ArrayList<>();
        for (LocationRecord record : records) {
            LatLng latLng = new LatLng(record.getLatitude(), record.getLongitude());
            distance.add(DistanceUtil.getDistance(myLocation, latLng));
        }
        double min = distance.get(0);
        int index = 0;
        for (int i = 0; i < distance.size(); i++) {
            // Strict '<' keeps the earliest record when two distances tie.
            if (distance.get(i) < min) {
                min = distance.get(i);
                index = i;
            }
        }
        return records.get(index);
    }

    /**
     * Sets axis ranges and legend only; the chart is not redrawn until plotSignalChart sets data
     * and calls invalidate.
     */
    public static void styleChart(LineChart chart) {
        chart.setNoDataText("暂无数据");
        chart.setNoDataTextColor(Color.RED);
        chart.getDescription().setEnabled(false);


        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(9f);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(10);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineWidth(1f);
        // The fixed -140..-40 range matches the -140 value plotSignalChart uses for empty RSRP
        // readings.
        leftAxis.setAxisMaximum(-40f);
        leftAxis.setAxisMinimum(-140f);
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(Color.GREEN);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisLineWidth(1f);
        // The right axis covers -40..40, which contains both the -30 used for empty SINR readings
        // and the cap of 30.
        rightAxis.setAxisMaximum(40f);
        rightAxis.setAxisMinimum(-40f);
        rightAxis.setLabelCount(5, false);
        rightAxis.setTextColor(Color.RED);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setSpaceMin(5);
        rightAxis.setSpaceMax(5);
        rightAxis.setSpaceBottom(0f);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(10f);

    }

    public static void plotSignalChart(LineChart chart, List<TestParams> tests) {
        List<Entry> rsrpEntries = new ArrayList<>();
        List<Entry> sinrEntries = new ArrayList<>();
        int count = tests.size();
        for (int i = 0; i < count; i++) {
            TestParams test = tests.get(i);
            String rsrp = test.getRsrp();
            String sinr = test.getSinr();

            // Samples are plotted by list position, so the x-axis counts samples, not time.
            int xValue = i;
            //如果rsrp为空，则设置最低值-140
            int yValue1;
            int yValue2;
            if (!rsrp.equals("")) {
                // Integer.parseInt throws on a non-integer string such as "-95.5"; only empty
                // strings are substituted.
                yValue1 = Integer.parseInt(rsrp);
            } else {
                yValue1 = -140;
            }
            if (!sinr.equals("")) {
                yValue2 = Integer.parseInt(sinr);
                // SINR is capped at 30 from above; values below -30 are kept as they are.
                if (yValue2 >= 30) {
                    yValue2 = 30;
                }
            } else {
                //如果sinr为空，则设置最低值-30
                yValue2 = -30;
            }
            Entry rsrpEntry = new Entry(xValue, yValue1);
            Entry sinrEntry = new Entry(xValue, yValue2);
            rsrpEntries.add(rsrpEntry);
            sinrEntries.add(sinrEntry);
        }

        LineDataSet rsrpLineSet = new LineDataSet(rsrpEntries, "RSRP(dbm)");
        rsrpLineSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        rsrpLineSet.setColor(Color.GREEN);
        rsrpLineSet.setLineWidth(1f);
        rsrpLineSet.setDrawCircles(false);
        rsrpLineSet.setDrawValues(false);
        rsrpLineSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);


        LineDataSet sinrLineSet = new LineDataSet(sinrEntries, "SINR(db)");
        sinrLineSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        sinrLineSet.setColor(Color.RED);
        sinrLineSet.setLineWidth(1f);
        sinrLineSet.setDrawCircles(false);
        sinrLineSet.setDrawValues(false);
        sinrLineSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        // The SINR set is added first, then RSRP; each set is tied to its own axis above.
        LineData lineData = new LineData(sinrLineSet, rsrpLineSet);
        chart.setData(lineData);
        // The data and the chart are both told the entries changed before invalidate() redraws, so
        // recalculated axes and bounds are applied.
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }


    public static TestProgress computeStatistics(List<TestParams> ms, boolean showOnlySignal) {
        TestProgress progress = new TestProgress();
        int distance = 0;
        int rsrp = 0, totalRsrp = 0, rsrpCount = 0;
        int rsrq = 0, totalRsrq = 0, rsrqCount = 0;
        double averageSinr = 0.0d;
        int sinrCount = 0;
        for (int j = 0; j < ms.size(); j++) {
            // Distance needs a previous point, so it starts at the second sample and sums each
            // consecutive pair.
            if (j >= 1) {
                //累计相邻两点间的距离
                String startLat = ms.get(j - 1).getBdLatitude();
                String startLng = ms.get(j - 1).getBdLongitude();
                String endLat = ms.get(j).getBdLatitude();
                String endLng = ms.get(j).getBdLongitude();
                // A pair is skipped when either latitude is empty; longitudes are parsed without
                // that check.
                if (!startLat.equals("") && !endLat.equals("")) {

                    LatLng preLatLng = new LatLng(Double.parseDouble(startLat), Double.parseDouble(startLng));
                    LatLng latLng = new LatLng(Double.parseDouble(endLat), Double.parseDouble(endLng));
                    if (!showOnlySignal) {
                        // Adding a double to an int truncates after each step. For example, legs
                        // of 12.7 and 8.6 leave distance at 12 and then 20.
                        distance += DistanceUtil.getDistance(preLatLng, latLng);
                    }

                }
            }
            // Empty readings are skipped, so each average covers only samples that have that
            // value.
            if (!ms.get(j).getRsrp().equals("")) {
                rsrp = Integer.parseInt(ms.get(j).getRsrp());
                totalRsrp += rsrp;
                rsrpCount++;
            }
            if (!ms.get(j).getRsrq().equals("")) {
                rsrq = Integer.parseInt(ms.get(j).getRsrq());
                totalRsrq += rsrq;
                rsrqCount++;
            }
            if (!ms.get(j).getSinr().equals("")) {
                averageSinr += Integer.parseInt(ms.get(j).getSinr());
                sinrCount++;
            }

        }
        progress.setDistance(distance);
        if (rsrpCount != 0) {
            // Integer division truncates toward zero, e.g. -95 and -100 give -195/2 = -97; with no
            // readings the average is never set.
            progress.setAverageRsrp(totalRsrp / rsrpCount);
        }
        if (rsrqCount != 0) {
            progress.setAverageRsrq(totalRsrq / rsrqCount);
        }


        if (sinrCount != 0) {
            //按十分之一为单位换算
            if (AppConstants.useTenthDbmScale) {
                // With the tenth scale, a raw average of 125 is stored as 12.5.
                averageSinr = averageSinr / sinrCount / 10;
            } else {
                averageSinr = averageSinr / sinrCount;
            }
            progress.setAverageSinr(averageSinr);
        }
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
        try {
            // Duration runs from the first sample to the last. An empty list or an unparseable
            // time is caught below, and the duration is left unset.
            Date d1 = sf2.parse(ms.get(ms.size() - 1).getTime());
            Date d2 = sf2.parse(ms.get(0).getTime());

            long diff = d1.getTime() - d2.getTime();//毫秒
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
            // Days are folded into the hour field. For example, a difference of 90061000 ms is 1
            // day, 1 h, 1 min and 1 s, giving "25:01:01".
            String time = String.format("%02d:%02d:%02d", days * 24 + hours, minutes,
                    seconds);
            progress.setDuration(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logError("计算平均值", progress.toString());
        return progress;
    }


    public static boolean isVipWithin(Context context, int days) {
        SharedPreferences sharedPreferences = PreferencesHolder.getPreferences(context.getApplicationContext(), "userInfo");
        // VipTime is a millisecond timestamp; the default of 0 makes elapsed days huge, so the
        // result is false for any realistic day count.
        long vipTime = sharedPreferences.getLong("VipTime", 0l);
        long nowTime = System.currentTimeMillis();
        // Whole days elapsed, truncated. For example, 2.5 days gives 2, which is less than 3, so
        // isVipWithin(context, 3) is true.
        long conTime = (nowTime - vipTime) / (86400 * 1000);
        if (conTime < days) {
            return true;
        } else {
            return false;
        }
    }


    public static String getOperatorLabel(TestParams testParams) {
        return buildNetworkLabel(testParams.getMcc(), testParams.getMnc(), testParams.getNetworkType());
    }


    public static String buildNetworkLabel(String mcc, String mnc, String networkType) {
        String operatorNameResult = getOperatorName(mcc, mnc);
        String networkGenResult = getNetworkGeneration(networkType);

        // The label is the carrier name followed by the generation, e.g. "460","01","LTE" gives
        // the carrier name for 01 followed by "4G". Either part may be empty.
        return operatorNameResult + networkGenResult;
    }


    public static String getOperatorName(String mcc, String mnc) {
        String result = "";
        // Any mcc other than "460" yields an empty name; an unlisted mnc under 460 yields the
        // "unknown" text instead.
        if (mcc.equals("460")) {
            switch (mnc) {
                case "00":
                    result = "移动";
                    break;
                case "02":
                    result = "移动";
                    break;
                case "04":
                    result = "移动";
                    break;
                case "07":
                    result = "移动";
                    break;
                case "01":
                    result = "联通";
                    break;
                case "06":
                    result = "联通";
                    break;
                case "09":
                    result = "联通";
                    break;
                case "03":
                    result = "电信";
                    break;
                case "05":
                    result = "电信";
                    break;
                case "11":
                    result = "电信";
                    break;
                default:
                    result = "未知";
                    break;
            }
        }
        return result;
    }

    public static String getNetworkGeneration(String mobileNet) {
        String result = "";
        // Matching is exact and case-sensitive; any type not listed yields an empty string.
        switch (mobileNet) {
            case "GPRS":
            case "EDGE":
            case "CDMA":
            case "1xRTT":
            case "IDEN":
            case "GSM":
                result = "2G";
                break;
            case "UMTS":
            case "EVDO_0":
            case "EVDO_A":
            case "HSDPA":
            case "HSPA":
            case "HSUPA":
            case "HSPAP":
            case "EVDO_B":
            case "EHRPD":
            case "TD-SCDMA":
                result = "3G";
                break;
            case "LTE":
            case "LTE+":
                result = "4G";
                break;

        }
        return result;
    }


    public static List<String> collectOperatorNames(List<TestParams> tests) {
        List<String> operatorNames = new ArrayList<>();
        for (TestParams testParams : tests) {
            String operator = getOperatorLabel(testParams);
            // Keeps the first occurrence of each label in the order seen; contains() makes the
            // check linear per sample.
            if (!operatorNames.contains(operator)) {
                operatorNames.add(operator);
            }
        }
        return operatorNames;
    }

    /**
     * 给每个值设置颜色
     */
    public static List<Integer> mapColors(com.hl.mromrs.db.Legend legend, List<Double> values) {
        // Returns one color per value in the same order, each chosen by colorForValue with the
        // same legend.
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            double value = values.get(i);
            int color = colorForValue(legend, value);
            colors.add(color);
        }
        return colors;
    }

    public static int colorForValue(com.hl.mromrs.db.Legend legend, double value) {
        // All six legend values must parse as numbers, or a NumberFormatException is thrown before
        // any comparison.
        double threshold1 = Double.parseDouble(legend.getValue1());
        double threshold2 = Double.parseDouble(legend.getValue2());
        double threshold3 = Double.parseDouble(legend.getValue3());
        double threshold4 = Double.parseDouble(legend.getValue4());
        double threshold5 = Double.parseDouble(legend.getValue5());
        double threshold6 = Double.parseDouble(legend.getValue6());
        // Bands are half-open: below value2 gives color1, [value2,value3) gives color2, and so on;
        // value6 and above gives color6. With thresholds -140,-120,-110,-100,-90,-80, the value
        // -105 gets color3 and -80 gets color6.
        if (value < threshold2) {
            return legend.getColor1();
        } else if (value >= threshold2 && value < threshold3) {
            return legend.getColor2();
        } else if (value >= threshold3 && value < threshold4) {
            return legend.getColor3();
        } else if (value >= threshold4 && value < threshold5) {
            return legend.getColor4();
        } else if (value >= threshold5 && value < threshold6) {
            return legend.getColor5();
        } else {
            return legend.getColor6();
        }
    }


}
