// Stand-in for the Baidu map SDK class LatLng (the real SDK is not available here).
package com.baidu.mapapi.model;

/**
 * A point in degrees. Coordinate systems are not told apart here (conversion is the identity).
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
