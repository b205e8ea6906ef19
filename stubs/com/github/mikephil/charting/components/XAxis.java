// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components): the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels are drawn. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** The chart draws every label centred on its value, so this is not kept. */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
