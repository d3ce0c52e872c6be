/*
 * Stand-in for MPAndroidChart's CombinedChart (com.github.mikephil.charting), written for this project.
 * It keeps the CombinedData it is given; nothing is drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends Chart<CombinedData> {

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Layers in drawing order; only the values this project uses.
     */
    public enum DrawOrder {
        LINE, CANDLE
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawOrder(DrawOrder[] order) {
    }
}
