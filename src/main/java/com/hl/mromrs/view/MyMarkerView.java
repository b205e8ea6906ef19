/*
 * Chart marker that shows the highlighted entry's y value as text in the layout's tvContent view.
 */
package com.hl.mromrs.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.hl.mromrs.networkoptimize.R;

/**
 * 图表标记视图
 * 在信号图表上显示选中点的数值
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(String.valueOf(e.getY()));
        // The text is set before calling super, so the marker is measured and laid out with the
        // new value.
        super.refreshContent(e, highlight);
    }
}
