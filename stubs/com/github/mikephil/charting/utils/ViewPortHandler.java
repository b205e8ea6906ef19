// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils): takes a new touch
// (pan/zoom) matrix and redraws the chart; the stand-in chart does not zoom, so the matrix is not kept.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    /** Redraws the chart when asked; returns the given matrix. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }
}
