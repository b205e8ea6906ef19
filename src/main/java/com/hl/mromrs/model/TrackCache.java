package com.hl.mromrs.model;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存轨迹
 */
public class TrackCache {
    /**
     * Static lists shared across the whole app, with no synchronization.
     */
    public static List<LatLng> points = new ArrayList<>();
    public static List<Integer> primaryColors = new ArrayList<>();
    public static List<Integer> secondaryColors = new ArrayList<>();

    /**
     * Returns the last color of the chosen list without removing it. An empty list gives opaque
     * black 0xff000000.
     */
    public static int popColor(boolean primary) {
        int bigCount = primaryColors.size();
        int smallCount = secondaryColors.size();
        int color = 0xff000000;
        if (primary) {
            if (bigCount > 0) {
                color = primaryColors.get(--bigCount);
            }
        } else {
            if (smallCount > 0) {
                color = secondaryColors.get(--smallCount);
            }
        }
        return color;
    }

    public static void clearAll() {
        points.clear();
        primaryColors.clear();
        secondaryColors.clear();
    }
}
