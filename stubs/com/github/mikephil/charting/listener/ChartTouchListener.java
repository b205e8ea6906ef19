// Stand-in for MPAndroidChart's ChartTouchListener (com.github.mikephil.charting.listener): only its
// gesture kinds, reported to OnChartGestureListener.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    /** The last gesture the chart recognised. */
    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP
    }
}
