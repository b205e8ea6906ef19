// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): a plain View that draws
// each data set as a line in its colour, scaled to its axis range (the axis' fixed range, else the data's
// min/max), with axis labels, legend and a marker at the highlighted value. It keeps the data, the settings
// and the listeners; a drag pans along x and a tap selects the nearest value. No zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private IMarker marker;
    private Highlight[] highlighted;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float scaleMinX = 1f;
    private float scaleMinY = 1f;
    /** Left edge of the view in x values; NaN = the data's start. */
    private float viewLeftX = Float.NaN;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private float contentLeft, contentTop, contentRight, contentBottom;

    private float downX, downY, lastX;
    private boolean dragging;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Axis ranges are read from the data on demand, so there is nothing to recalculate. */
    public void notifyDataSetChanged() {
    }

    /** Drops the data (and highlight, and panning); the chart shows the no-data text. */
    public void clear() {
        data = null;
        highlighted = null;
        viewLeftX = Float.NaN;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * Kept only. This stub has no pinch or double-tap zoom, unlike MPAndroidChart, where these
     * flags switch those zoom gestures on and off.
     */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /**
     * Stored only, since this stub has no zoom. MPAndroidChart zooms the viewport so that its
     * scale is at least these factors.
     */
    public void setScaleMinima(float scaleX, float scaleY) {
        this.scaleMinX = scaleX;
        this.scaleMinY = scaleY;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    /** At most this many x units are shown at once; the rest is reached by panning. */
    public void setVisibleXRangeMaximum(float range) {
        this.visibleXRangeMaximum = range;
        invalidate();
    }

    /** Moves the left edge of the view to x (kept within the data). */
    public void moveViewToX(float x) {
        viewLeftX = x;
        invalidate();
    }

    /** Highlights the given values (null or empty: none) and redraws. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    private boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    public float getXChartMin() {
        return hasEntries() ? data.getXMin() - xAxis.getSpaceMin() : 0f;
    }

    public float getXChartMax() {
        return hasEntries() ? data.getXMax() + xAxis.getSpaceMax() : 0f;
    }

    private float visibleRange() {
        return Math.min(visibleXRangeMaximum, getXChartMax() - getXChartMin());
    }

    public float getLowestVisibleX() {
        float min = getXChartMin();
        if (Float.isNaN(viewLeftX)) {
            return min;
        }
        return Math.max(min, Math.min(viewLeftX, getXChartMax() - visibleRange()));
    }

    public float getHighestVisibleX() {
        return getLowestVisibleX() + visibleRange();
    }

    public float getYChartMin() {
        return Math.min(axisMin(axisLeft), axisMin(axisRight));
    }

    public float getYChartMax() {
        return Math.max(axisMax(axisLeft), axisMax(axisRight));
    }

    /** Lowest value drawn on the axis: its fixed minimum, else the data's minimum less the bottom space. */
    private float axisMin(YAxis axis) {
        if (axis.isAxisMinCustom()) {
            return axis.getAxisMinimum();
        }
        float[] range = dataYRange(axis);
        return range[0] - (range[1] - range[0]) * axis.getSpaceBottom() / 100f;
    }

    private float axisMax(YAxis axis) {
        if (axis.isAxisMaxCustom()) {
            return axis.getAxisMaximum();
        }
        float[] range = dataYRange(axis);
        // The top space here is always 10% of the data range. MPAndroidChart takes it from the
        // axis' spaceTop setting, which is 10% by default.
        return range[1] + (range[1] - range[0]) * 0.1f;
    }

    private float[] dataYRange(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                if (set.getAxisDependency() != axis.getAxisDependency()) {
                    continue;
                }
                for (Entry e : set.getValues()) {
                    min = Math.min(min, e.getY());
                    max = Math.max(max, e.getY());
                }
            }
        }
        if (min > max) {
            return new float[] {0f, 1f};
        }
        if (min == max) {
            return new float[] {min - 1f, max + 1f};
        }
        return new float[] {min, max};
    }

    private float pixelX(float x) {
        float low = getLowestVisibleX();
        float range = getHighestVisibleX() - low;
        if (range <= 0f) {
            return (contentLeft + contentRight) / 2f;
        }
        return contentLeft + (x - low) / range * (contentRight - contentLeft);
    }

    private float pixelY(float y, YAxis axis) {
        float min = axisMin(axis);
        float max = axisMax(axis);
        if (max <= min) {
            return (contentTop + contentBottom) / 2f;
        }
        return contentBottom - (y - min) / (max - min) * (contentBottom - contentTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(12f * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        float pad = 4f * density;
        contentLeft = getPaddingLeft() + pad + (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? 32f * density : 0f);
        contentRight = getWidth() - getPaddingRight() - pad
                - (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? 32f * density : 0f);
        contentTop = getPaddingTop() + pad + (legend.isEnabled() ? legend.getTextSize() * density * 1.6f : 0f);
        contentBottom = getHeight() - getPaddingBottom() - pad
                - (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() * density * 1.6f : 0f);
        if (contentRight <= contentLeft || contentBottom <= contentTop) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, paint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, contentLeft, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, contentRight, Paint.Align.LEFT);

        int saved = canvas.save();
        canvas.clipRect(contentLeft, contentTop, contentRight, contentBottom);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(saved);

        drawLegend(canvas);
        if (description.isEnabled() && description.getText() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(description.getTextColor());
            paint.setTextSize(description.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), contentRight, contentBottom - pad, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        drawMarkers(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float low = getLowestVisibleX();
        float high = getHighestVisibleX();
        int count = xAxis.getLabelCount();
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            // Labels are spread evenly from the visible left edge to the right edge.
            // MPAndroidChart picks rounded intervals instead, unless the label count is forced.
            float value = count > 1 ? low + (high - low) * i / (count - 1) : low;
            float px = pixelX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                gridPaint(xAxis.getGridDash());
                canvas.drawLine(px, contentTop, px, contentBottom, paint);
                paint.setPathEffect(null);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getFormattedLabel(value), px,
                        contentBottom + xAxis.getTextSize() * density * 1.3f, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            canvas.drawLine(contentLeft, contentBottom, contentRight, contentBottom, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float edge, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        float min = axisMin(axis);
        float max = axisMax(axis);
        int count = axis.getLabelCount();
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
        float gap = (align == Paint.Align.RIGHT ? -3f : 3f) * density;
        for (int i = 0; i < count; i++) {
            // Same even spacing as on the x axis, from the axis minimum to its maximum. Each value
            // is rounded to one decimal before formatting, which MPAndroidChart does not do.
            float value = count > 1 ? min + (max - min) * i / (count - 1) : min;
            float py = pixelY(value, axis);
            if (axis.isDrawGridLinesEnabled()) {
                gridPaint(axis.getGridDash());
                canvas.drawLine(contentLeft, py, contentRight, py, paint);
                paint.setPathEffect(null);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                canvas.drawText(axis.getFormattedLabel(Math.round(value * 10f) / 10f), edge + gap,
                        py + axis.getTextSize() * density / 3f, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (axis.isDrawZeroLineEnabled() && min < 0f && max > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(density);
            float py = pixelY(0f, axis);
            canvas.drawLine(contentLeft, py, contentRight, py, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(axis.getAxisLineWidth() * density);
            canvas.drawLine(edge, contentTop, edge, contentBottom, paint);
        }
    }

    private void gridPaint(float[] dash) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density / 2f);
        paint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[] {dash[0] * density, dash[1] * density}, dash[2]));
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        YAxis axis = getAxis(set.getAxisDependency());
        path.reset();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = pixelX(e.getX());
            float py = pixelY(e.getY(), axis);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : set.getValues()) {
            float px = pixelX(e.getX());
            float py = pixelY(e.getY(), axis);
            if (set.isDrawCirclesEnabled()) {
                float r = set.getCircleRadius() * density;
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, r, paint);
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(px, py, r / 2f, paint);
            }
            // Values are drawn whenever they are enabled. MPAndroidChart skips them once the
            // visible entries exceed its max visible count, which is 100 by default.
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(axis.getFormattedLabel(e.getY()), px, py - 4f * density, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** One coloured form and label per data set, in a row along the top. */
    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float size = legend.getTextSize() * density;
        paint.setTextSize(size);
        float formSize = size * 0.8f;
        float width = 0f;
        for (LineDataSet set : data.getDataSets()) {
            width += formSize + size * 0.3f + paint.measureText(label(set)) + size;
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                ? Math.max(contentLeft, contentRight - width) : contentLeft;
        // The legend is always a row along the top. MPAndroidChart places it below the chart by
        // default and honours its vertical alignment.
        float y = getPaddingTop() + size * 1.2f;
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2f * density);
                canvas.drawLine(x, y - size / 3f, x + formSize, y - size / 3f, paint);
            } else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + formSize / 2f, y - size / 3f, formSize / 2f, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - size / 3f - formSize / 2f, x + formSize, y - size / 3f + formSize / 2f, paint);
            }
            x += formSize + size * 0.3f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label(set), x, y, paint);
            x += paint.measureText(label(set)) + size;
        }
    }

    private static String label(LineDataSet set) {
        return set.getLabel() == null ? "" : set.getLabel();
    }

    private void drawMarkers(Canvas canvas) {
        if (marker == null || highlighted == null) {
            return;
        }
        for (Highlight h : highlighted) {
            LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) {
                continue;
            }
            for (Entry e : set.getValues()) {
                if (e.getX() == h.getX() && e.getY() == h.getY()) {
                    marker.refreshContent(e, h);
                    marker.draw(canvas, pixelX(e.getX()), pixelY(e.getY(), getAxis(set.getAxisDependency())));
                    break;
                }
            }
        }
    }

    /** The value nearest to a touch point: nearest x first, then nearest line in pixels. */
    private Highlight highlightAt(float touchX, float touchY) {
        if (!hasEntries() || contentRight <= contentLeft) {
            return null;
        }
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            YAxis axis = getAxis(set.getAxisDependency());
            for (Entry e : set.getValues()) {
                float dx = Math.abs(pixelX(e.getX()) - touchX);
                float dy = Math.abs(pixelY(e.getY(), axis) - touchY);
                // There is no maximum distance, so any tap picks some value. MPAndroidChart
                // ignores taps that are farther than its max highlight distance.
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    private Entry entryFor(Highlight h) {
        for (Entry e : data.getDataSetByIndex(h.getDataSetIndex()).getValues()) {
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragEnabled && (dragging || Math.abs(event.getX() - downX) > slop)) {
                    dragging = true;
                    float dx = event.getX() - lastX;
                    float width = contentRight - contentLeft;
                    if (hasEntries() && width > 0f) {
                        float low = getLowestVisibleX();
                        viewLeftX = low - dx * (getHighestVisibleX() - low) / width;
                    }
                    lastX = event.getX();
                    if (gestureListener != null) {
                        gestureListener.onChartTranslate(event, dx, event.getY() - downY);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                ChartTouchListener.ChartGesture gesture = ChartTouchListener.ChartGesture.DRAG;
                // Panning stops when the finger lifts, with no fling. MPAndroidChart decelerates
                // drags by default.
                if (!dragging) {
                    gesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                    if (gestureListener != null) {
                        gestureListener.onChartSingleTapped(event);
                    }
                    Highlight h = highlightAt(event.getX(), event.getY());
                    // A tap on the value that is already highlighted selects it again here.
                    // MPAndroidChart deselects it and calls onNothingSelected.
                    highlightValues(h == null ? null : new Highlight[] {h});
                    if (selectionListener != null) {
                        if (h != null) {
                            selectionListener.onValueSelected(entryFor(h), h);
                        } else {
                            selectionListener.onNothingSelected();
                        }
                    }
                    performClick();
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, gesture);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, dragging
                            ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
