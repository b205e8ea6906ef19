// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils): holds the chart's
// touch (pan/zoom) matrix.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    private final Matrix touchMatrix = new Matrix();

    /** Takes over the given matrix and redraws the chart when asked; returns the matrix now used. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        touchMatrix.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }

    public Matrix getMatrixTouch() {
        return touchMatrix;
    }
}
