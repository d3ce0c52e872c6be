/*
 * Stand-in for MPAndroidChart's CandleData (com.github.mikephil.charting), written for this
 * project.
 */
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {
}
