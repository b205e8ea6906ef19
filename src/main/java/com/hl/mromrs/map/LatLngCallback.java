package com.hl.mromrs.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Delivers a coordinate together with an error string for the caller.
 */
public interface LatLngCallback {
    void onPoint(LatLng latLng, String error);
}
