// Stand-in for the Baidu map SDK class Polyline (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    /** Extra pixels beside the line that still count as a tap on it. */
    private static final int TOUCH_SLOP = 10;

    private final List<LatLng> points;
    private final int width;

    Polyline(PolylineOptions options) {
        super(options);
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Whether a tap at the screen point lies on one of the line's segments. */
    boolean contains(Projection projection, Point tap) {
        double limit = width / 2.0 + TOUCH_SLOP;
        for (int i = 1; i < points.size(); i++) {
            Point a = projection.toScreenLocation(points.get(i - 1));
            Point b = projection.toScreenLocation(points.get(i));
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : ((tap.x - a.x) * dx + (tap.y - a.y) * dy) / len2;
            t = Math.max(0, Math.min(1, t));
            if (Math.hypot(a.x + t * dx - tap.x, a.y + t * dy - tap.y) <= limit) {
                return true;
            }
        }
        return false;
    }
}
