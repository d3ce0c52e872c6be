/*
 * Stand-in for MPAndroidChart's CombinedData (com.github.mikephil.charting), written for this
 * project: line and candle data shown together. Its data sets are the line sets, then the candle
 * sets.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData lineData;
    private CandleData candleData;

    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(CandleData data) {
        candleData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public CandleData getCandleData() {
        return candleData;
    }

    @Override
    public List<IDataSet<? extends Entry>> getDataSets() {
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        if (lineData != null) {
            sets.addAll(lineData.getDataSets());
        }
        if (candleData != null) {
            sets.addAll(candleData.getDataSets());
        }
        return sets;
    }
}
