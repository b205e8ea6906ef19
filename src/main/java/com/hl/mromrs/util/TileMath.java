/*
 * Static helpers that convert longitude and latitude to and from coordinates on a grid of fixed
 * world width using spherical Mercator formulas, split a long into word values, and build outline
 * points around a location for the Baidu map.
 */
package com.hl.mromrs.util;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TileMath {

    public static double worldSize() {
        return 699206.4055852607;
    }

    /**
     * Divides by 2^32 and rounds, so 3·2^32 gives 3.
     */
    public static int highWord(long v) {
        return (int) Math.round(v / Math.pow(2, 32));
    }

    public static int lowWord(long v) {
        return (int) Math.round(v & 0xffffffff);
    }

    public static double tileToLon(double v) {
        return v * 360. / worldSize() - 180;
    }

    /**
     * Inverse of latToTileY: with W the world size, asin((e-1)/(e+1)) where e = exp(2π(1-2v/W)) is
     * the latitude whose Mercator value is π(1-2v/W). For example, v = W/2 gives 0 degrees.
     */
    public static double tileToLat(double v) {
        double value = Math.PI * 2 * (1 - v * 2 / worldSize());
        double e = Math.pow(Math.E, value);
        return Math.asin((e - 1) / (e + 1)) * 57.2957795130823;
    }

    public static double latToTileY(double v) {
        v = v * Math.PI / 180.0;
        v = Math.log(Math.tan(v / 2.0 + Math.PI / 4.0));

        return (1.0 - v / Math.PI) / 2.0 * worldSize();
    }

    /**
     * Linear mapping: -180 maps to 0, 0 to half the world width and 180 to the full width;
     * tileToLon undoes it.
     */
    public static double lonToTileX(double v) {
        v = (v + 180.0) / 360.0 * worldSize();

        return v;
    }

    public static List<LatLng> circlePoints(double lon, double lat, double azimuth, boolean isOmnidirectional, int scanRange) {
        List<LatLng> list = new ArrayList<>();
        double d = 2.0;
        // The radius is scanRange*2/1000, so 500 gives 1.0. Offsets divide by 111 per degree of
        // latitude, and longitude is also divided by cos(lat).
        double rr = scanRange * d / 1000.0;
        if (isOmnidirectional) {
            // Points fall at 45-degree steps up to azimuth, so 360 gives 8 points and any value
            // under 45 gives none.
            for (double i = 45.0; i <= azimuth; i += 45.0) {
                double radians = i * Math.PI / 180;
                double x = rr * Math.sin(radians) / (111.0 * Math.cos(lat * Math.PI / 180)) + lon;
                double y = rr * Math.cos(radians) / 111.0 + lat;
                list.add(new LatLng(y, x));
            }
        } else {
            // Gives six points from azimuth-15 to azimuth+10 in 5-degree steps; the centre
            // appended afterwards closes the sector.
            for (double b = azimuth - 15.0; b < azimuth + 15.0; b += 5.0) {
                double radians = b * Math.PI / 180;
                double x = rr * Math.sin(radians) / (111.0 * Math.cos(lat * Math.PI / 180)) + lon;
                double y = rr * Math.cos(radians) / 111.0 + lat;
                list.add(new LatLng(y, x));
            }
            list.add(new LatLng(lat, lon));
        }
        return list;
    }

}
