/*
 * Keeps one track in static lists shared by every caller: the points and two color lists.
 * lastColor reads the color lists, and clearAll empties all three together.
 */
package com.hl.mromrs.model;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存轨迹
 */
public class TrackCache {
    public static List<LatLng> points = new ArrayList<>();
    public static List<Integer> primaryColors = new ArrayList<>();
    public static List<Integer> secondaryColors = new ArrayList<>();

    /**
     * Returns the newest color of the chosen list, or opaque black 0xff000000 when that list is
     * empty. The lists are read, not changed.
     */
    public static int lastColor(boolean primary) {
        int primaryCount = primaryColors.size();
        int secondaryCount = secondaryColors.size();
        int color = 0xff000000;
        if (primary) {
            if (primaryCount > 0) {
                color = primaryColors.get(--primaryCount);
            }
        } else {
            if (secondaryCount > 0) {
                color = secondaryColors.get(--secondaryCount);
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
