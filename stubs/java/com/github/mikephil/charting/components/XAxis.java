/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting), written for this project.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Where the labels sit; only the value this project uses.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
