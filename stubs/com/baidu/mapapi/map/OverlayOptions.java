// Stand-in for the Baidu map SDK class OverlayOptions (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Describes an overlay; BaiduMap.addOverlay turns it into the matching Overlay, which copies the
 * values, so the options may be changed or reused afterwards.
 */
public abstract class OverlayOptions {
    int zIndex;
    Bundle extraInfo;

    abstract Overlay newOverlay();
}
