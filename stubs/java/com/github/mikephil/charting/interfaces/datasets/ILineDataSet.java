/*
 * Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting), written for this
 * project.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
