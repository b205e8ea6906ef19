// Stand-in for the Baidu map SDK class Projection (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Plain web-mercator projection for a view of the given size centred on a point: the world is
 * 256 * 2^zoom pixels wide.
 */
public class Projection {
    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final double scale;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.scale = worldSize(zoom);
        this.centerX = mercatorX(target.longitude) * scale;
        this.centerY = mercatorY(target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (centerX + point.x - width / 2.0) / scale;
        double y = (centerY + point.y - height / 2.0) / scale;
        return new LatLng(latitudeOf(y), x * 360 - 180);
    }

    Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(mercatorX(latLng.longitude) * scale - centerX + width / 2.0),
                (int) Math.round(mercatorY(latLng.latitude) * scale - centerY + height / 2.0));
    }

    /** The area the view shows, from its bottom-left to its top-right corner. */
    LatLngBounds visibleBounds() {
        return new LatLngBounds.Builder()
                .include(fromScreenLocation(new Point(0, height)))
                .include(fromScreenLocation(new Point(width, 0)))
                .build();
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
