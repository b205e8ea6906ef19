// Stand-in for the Baidu map SDK class MapPoi (the real SDK is not available here).
package com.baidu.mapapi.map;

/**
 * A point of interest printed on the base map. The stand-in map prints none, so none is ever
 * tapped.
 */
public final class MapPoi {

    private MapPoi() {
    }
}
