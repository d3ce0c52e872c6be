/*
 * Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting), written for this
 * project. It keeps its entries; looks are not drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setColors(int... colors) {
    }

    public void setHighLightAlpha(int alpha) {
    }
}
