// Stand-in for the Baidu map SDK class Marker (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    /** Extra pixels around the icon that still count as a tap on the marker. */
    private static final int TOUCH_SLOP = 10;

    private volatile LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;

    Marker(MarkerOptions options) {
        super(options);
        this.position = options.position;
        this.icon = options.icon;
        this.anchorX = options.anchorX;
        this.anchorY = options.anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Whether a tap at the screen point falls on the icon, placed by its anchor. */
    boolean contains(Projection projection, Point tap) {
        if (position == null) {
            return false;
        }
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        Point p = projection.toScreenLocation(position);
        float left = p.x - anchorX * w - TOUCH_SLOP;
        float top = p.y - anchorY * h - TOUCH_SLOP;
        return tap.x >= left && tap.x <= left + w + 2 * TOUCH_SLOP
                && tap.y >= top && tap.y <= top + h + 2 * TOUCH_SLOP;
    }
}
