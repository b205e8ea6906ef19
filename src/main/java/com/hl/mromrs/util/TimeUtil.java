/*
 * Formats millisecond times and the current time into the app's date and time strings. It uses
 * SimpleDateFormat instances that are created on first use, kept in static fields, and follow the
 * device's default time zone and locale.
 */
package com.hl.mromrs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */

public class TimeUtil {

    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat fileNameFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat logFormat;

    /**
     * Every formatter below reads the current time through this method.
     */
    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    // 格式化时间 ms 为 HH时mm分ss秒
    public static String formatTime(long time) {
        // Formats a clock instant, not a duration: HH is the hour of day in local time.
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH时mm分ss秒");
        }
        Date date = new Date(time);
        return timeFormat.format(date);
    }

    // 把当前系统时间格式化为 yyyyMMdd_HHmmss 时间字符串
    public static String formatFileName() {
        if (fileNameFormat == null) {
            fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        }
        Date date = new Date(nowMillis());
        return fileNameFormat.format(date);
    }

    // 格式化当前时间yyyyMMdd HH:mm:ss.SSS
    public static String formatLogTimestamp() {
        if (logFormat == null) {
            logFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
        }
        Date date = new Date(nowMillis());
        return logFormat.format(date);
    }

    // yyyy/MM/dd
    public static String formatToday() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        }
        Date date = new Date(nowMillis());
        return dateFormat.format(date);
    }

    // yyyy/MM/dd
    public static String formatDate(Date date) {
        // Shares dateFormat with formatToday, so both produce the same yyyy/MM/dd pattern from one
        // object.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        }
        return dateFormat.format(date);
    }
}
