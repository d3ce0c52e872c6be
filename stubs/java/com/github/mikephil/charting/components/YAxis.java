/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting), written for this project.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /**
     * Where the labels sit; only the value this project uses.
     */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceBottom(float percent) {
    }
}
