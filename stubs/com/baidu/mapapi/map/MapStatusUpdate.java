// Stand-in for the Baidu map SDK class MapStatusUpdate (the real SDK is not available here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * A change of map status: either a new centre/zoom or bounds to fit into the view.
 */
public final class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }
}
