// Stand-in for the Baidu map SDK class UiSettings (the real SDK is not available here).
package com.baidu.mapapi.map;

/**
 * Gesture switches. The stand-in map has no tilt or rotate gestures, so they switch nothing.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
