/*
 * Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting), written for this
 * project.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
