/*
 * Stand-in for MPAndroidChart's CandleDataSet (com.github.mikephil.charting), written for this
 * project. It keeps its entries; looks are not drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    public void setShadowColor(int color) {
    }

    public void setDecreasingColor(int color) {
    }

    public void setIncreasingColor(int color) {
    }

    public void setNeutralColor(int color) {
    }

    public void setBarSpace(float space) {
    }

    public void setGradientColors(List<GradientColor> colors) {
    }
}
