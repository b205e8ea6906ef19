// Stand-in for MPAndroidChart's IMarker (com.github.mikephil.charting.components): what the chart draws
// at a highlighted value.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    /** Called before drawing, with the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker at the highlighted point's pixel position. */
    void draw(Canvas canvas, float posX, float posY);
}
