// Stand-in for the Baidu map SDK class CoordinateConverter (the real SDK is not available here).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * All coordinate systems are treated as one here, so the source type changes nothing and convert()
 * returns the given point.
 */
public class CoordinateConverter {

    public enum CoordType {
        GPS,
        BD09LL
    }

    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
