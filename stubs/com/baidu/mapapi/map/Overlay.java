// Stand-in for the Baidu map SDK class Overlay (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Something a BaiduMap holds after addOverlay; removing it takes it off its map.
 */
public abstract class Overlay {
    BaiduMap map;
    int zIndex;
    private Bundle extraInfo;

    Overlay(OverlayOptions options) {
        this.zIndex = options.zIndex;
        this.extraInfo = options.extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void remove() {
        BaiduMap owner = map;
        if (owner != null) {
            owner.removeOverlay(this);
        }
    }
}
