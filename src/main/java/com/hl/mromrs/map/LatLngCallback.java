package com.hl.mromrs.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Delivers a chosen place: its coordinate and its name.
 */
public interface LatLngCallback {
    void onPoint(LatLng latLng, String name);
}
