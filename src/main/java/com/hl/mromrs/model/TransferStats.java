package com.hl.mromrs.model;

/**
 * 当前位置: latitude and longitude hold the latest Baidu fix (written by LocationUpdateListener);
 * both stay 0 until the first fix.
 */
public class TransferStats {
    public static double totalBytes;
    public static double latitude;
    public static double longitude;
}
