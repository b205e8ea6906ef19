// Stand-in for the Baidu map SDK class Polygon (the real SDK is not available here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {
    private final List<LatLng> points;
    private volatile int fillColor;

    Polygon(PolygonOptions options) {
        super(options);
        this.points = new ArrayList<>(options.points);
        this.fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
