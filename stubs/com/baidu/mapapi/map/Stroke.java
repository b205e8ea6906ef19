// Stand-in for the Baidu map SDK class Stroke (the real SDK is not available here).
package com.baidu.mapapi.map;

/**
 * Outline of a polygon: width in pixels and colour.
 */
public final class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
