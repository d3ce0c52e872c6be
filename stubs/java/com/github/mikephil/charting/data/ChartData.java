/*
 * Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting), written for this project:
 * the data sets a chart shows and the value formatter for their labels.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;
    private ValueFormatter valueFormatter;

    public ChartData() {
        dataSets = new ArrayList<>();
    }

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public T getDataSetByIndex(int index) {
        return getDataSets().get(index);
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : getDataSets()) {
            min = Math.min(min, set.getYMin());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : getDataSets()) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }

    /**
     * Only stored here; the library instead hands the formatter to each of its data sets.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Ignored here; the library passes the flag on to every data set.
     */
    public void setHighlightEnabled(boolean enabled) {
    }
}
