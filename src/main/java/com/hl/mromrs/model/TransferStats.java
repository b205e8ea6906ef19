package com.hl.mromrs.model;

/**
 * 当前位置. Despite their names, currentSpeed and averageSpeed hold the latest Baidu latitude and
 * longitude (written by LocationUpdateListener); both stay 0 until the first fix.
 */
public class TransferStats {
    public static double totalBytes;
    public static double currentSpeed;
    public static double averageSpeed;
}
