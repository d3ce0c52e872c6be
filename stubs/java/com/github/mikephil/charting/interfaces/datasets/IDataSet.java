/*
 * Stand-in for MPAndroidChart's IDataSet (com.github.mikephil.charting), written for this project:
 * read access to a data set's entries.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    float getYMin();

    float getYMax();
}
