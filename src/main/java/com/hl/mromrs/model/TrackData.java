/*
 * Carries a track as three list references: points and two color lists, with the same element
 * types as TrackCache's lists. Each starts null, and the setters store the given list without
 * copying.
 */
package com.hl.mromrs.model;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 轨迹数据
 */

public class TrackData {
    private List<LatLng> points;

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    private List<Integer> primaryColors;

    public List<Integer> getPrimaryColors() {
        return primaryColors;
    }

    public void setPrimaryColors(List<Integer> primaryColors) {
        this.primaryColors = primaryColors;
    }

    private List<Integer> secondaryColors;

    public List<Integer> getSecondaryColors() {
        return secondaryColors;
    }

    public void setSecondaryColors(List<Integer> secondaryColors) {
        this.secondaryColors = secondaryColors;
    }
}
