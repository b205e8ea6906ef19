// Stand-in for the Baidu map SDK class MyLocationConfiguration (the real SDK is not available here).
package com.baidu.mapapi.map;

/**
 * How the my-location layer behaves: FOLLOWING keeps the map centred on each new location.
 */
public class MyLocationConfiguration {
    public final LocationMode locationMode;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection,
                                   BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
    }

    public enum LocationMode {
        NORMAL,
        FOLLOWING
    }
}
