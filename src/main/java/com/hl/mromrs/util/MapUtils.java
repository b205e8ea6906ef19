/*
 * Static helpers for a Baidu map screen: measuring a view's natural size, turning a screen pixel
 * into a map coordinate through the map's projection, and formatting coordinates as strings. They
 * also convert GPS coordinates into the map's coordinate system, read and test the visible bounds,
 * choose a drawing style for each network type and hit-test a touch against a view. The only state
 * is one lazily created CoordinateConverter that every convertGpsCoord call reuses. The other
 * helpers keep nothing between calls.
 */
package com.hl.mromrs.util;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;

public class MapUtils {
    /**
     * Created on first use; each convertGpsCoord call sets its source type and input point again
     * before convert.
     */
    private static CoordinateConverter converter;

    /**
     * An UNSPECIFIED spec of size 0 imposes no limit, so the view reports the size its content
     * asks for; the result is {width, height}.
     */
    public static int[] measureView(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        return new int[]{width, height};
    }
    public static LatLng screenToLatLng(int mode, int x, int y, BaiduMap baiduMap){
        Point p1;
        // mode 0 is the screen origin, and 1 uses x and y as the pixel's position. Any other
        // value also yields a default Point at (0,0).
        switch (mode){
            case 0:
                p1 = new Point();
                p1.x = 0; p1.y = 0;
                break;
            case 1:
                p1 = new Point();
                p1.x = x; p1.y = y;
                break;
            default:
                p1 = new Point();
                break;
        }
        // The projection follows the map's current pan and zoom, so the same pixel gives different
        // coordinates after the map moves.
        return baiduMap.getProjection().fromScreenLocation(p1);
    }
    /**
     * The order is first latitude, first longitude, second latitude, second longitude, each in
     * Double.toString form such as "39.915".
     */
    public static String[] coordsToStrings(LatLng l1, LatLng l2){
        return new String[]{Double.toString(l1.latitude), Double.toString(l1.longitude),
                Double.toString(l2.latitude), Double.toString(l2.longitude)};
    }

    public static LatLng convertGpsCoord(LatLng gpsCoord){
        if (converter == null) converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gpsCoord);
        return converter.convert();
    }

    public static LatLngBounds getMapBounds(BaiduMap baiduMap){
        // The bound of the current map status, the area now shown.
        return baiduMap.getMapStatus().bound;
    }

    public static boolean boundsContain(LatLngBounds bounds, LatLng point){
        // Delegates to LatLngBounds.contains; null bounds throw NullPointerException.
        return bounds.contains(point);
    }

    /**
     * Returns {scan range, fill colour, stroke colour}; the scan range is the sector radius that
     * TileMath.circlePoints takes. The fill is the stroke colour at alpha 115 of 255, about 45%
     * opacity. Only TD, 900M, 1800M and NB-IOT change the scan range with isOmnidirectional.
     * Unknown types get the "D" style, and a null type throws NullPointerException in the string
     * switch.
     */
    public static int[] getNetworkColors(String fbType, boolean isOmnidirectional){
        // Every branch, the default included, writes all three slots, so no entry is left at zero.
        int[] result = new int[3];
        // Example: "900M" with isOmnidirectional true gives {20, argb(115,255,85,0),
        // rgb(255,85,0)}, and with false the range is 75. For each type that depends on the flag,
        // false gives the larger range: 50 against 10, 75 against 20, 60 against 15 and 85 against
        // 25.
        switch (fbType){
            case "TD":
                if (isOmnidirectional) {
                    result[0] = 10;
                    result[1] = Color.argb(115, 170, 0, 0);
                    result[2] = Color.rgb(170, 0, 0);
                }
                else {
                    result[0] = 50;
                    result[1] = Color.argb(115, 170, 0, 0);
                    result[2] = Color.rgb(170, 0, 0);
                }
                break;
            case "D":
                result[0] = 30;
                result[1] = Color.argb(115, 255, 255, 0);
                result[2] = Color.rgb(255, 255, 0);
                break;
            case "900M":
                if (isOmnidirectional) {
                    result[0] = 20;
                    result[1] = Color.argb(115, 255, 85, 0);
                    result[2] = Color.rgb(255, 85, 0);
                }
                else {
                    result[0] = 75;
                    result[1] = Color.argb(115, 255, 85, 0);
                    result[2] = Color.rgb(255, 85, 0);
                }
                break;
            case "E":
                result[0] = 5;
                result[1] = Color.argb(115, 255, 0, 255);
                result[2] = Color.rgb(255, 0, 255);
                break;
            case "1800M":
                if (isOmnidirectional) {
                    result[0] = 15;
                    result[1] = Color.argb(115, 255, 170, 0);
                    result[2] = Color.rgb(255, 170, 0);
                }
                else {
                    result[0] = 60;
                    result[1] = Color.argb(115, 255, 170, 0);
                    result[2] = Color.rgb(255, 170, 0);
                }
                break;
            case "F":
                result[0] = 40;
                result[1] = Color.argb(115, 0, 255, 255);
                result[2] = Color.rgb(0, 255, 255);
                break;
            case "NB-IOT":
                if (isOmnidirectional) {
                    result[0] = 25;
                    result[1] = Color.argb(115, 205, 92, 92);
                    result[2] = Color.rgb(205, 92, 92);
                }
                else {
                    result[0] = 85;
                    result[1] = Color.argb(115, 205, 92, 92);
                    result[2] = Color.rgb(205, 92, 92);
                }
                break;
            // FDD-900 and FDD-1800 share one green and differ only in range, 55 against 45.
            case "FDD-900":
                result[0] = 55;
                result[1] = Color.argb(115, 34, 139, 34);
                result[2] = Color.rgb(34, 139, 34);
                break;
            case "FDD-1800":
                result[0] = 45;
                result[1] = Color.argb(115, 34, 139, 34);
                result[2] = Color.rgb(34, 139, 34);
                break;
            // The same values as case "D".
            default:
                result[0] = 30;
                result[1] = Color.argb(115, 255, 255, 0);
                result[2] = Color.rgb(255, 255, 0);
        }
        return result;
    }
    /**
     * Compares raw screen coordinates, because getLocationOnScreen gives the view's position on
     * the screen, not relative to its parent. Edges count as inside: a view at (100, 200) sized 50
     * by 40 covers x from 100 to 150 and y from 200 to 240, so a touch at (150, 240) is inside and
     * one at (151, 240) is not.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0], top = location[1], right = left + view.getWidth(), bottom = top + view.getHeight();

        return !(event.getRawX() < left) && !(event.getRawX() > right) && !(event.getRawY() < top)
                && !(event.getRawY() > bottom);
    }
}
