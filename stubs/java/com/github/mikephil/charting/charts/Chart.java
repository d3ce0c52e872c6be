/*
 * Stand-in for MPAndroidChart's Chart base class (com.github.mikephil.charting), written for this
 * project. No renderer: a plain View that keeps the data, axes, listener and marker it is given so
 * screens run and tests can read them back. highlightValue stands in for a tap on a point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A drawless chart that keeps the data, axes, listener and marker it is given, with empty bodies
 * for the display setters, where MPAndroidChart's Chart is a ViewGroup that draws them.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private OnChartValueSelectedListener selectionListener;
    private IMarker marker;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public float getYMin() {
        return data.getYMin();
    }

    public float getYMax() {
        return data.getYMax();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setNoDataText(String text) {
    }

    /**
     * Selects the entry at x in the given data set as a tap would: the marker is refreshed and the
     * listener told; with no such entry the listener hears onNothingSelected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        Entry entry = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(dataSetIndex);
            // Only an entry whose x equals the given x exactly is picked here; MPAndroidChart
            // picks the entry closest to x.
            for (int i = 0; i < set.getEntryCount() && entry == null; i++) {
                if (set.getEntryForIndex(i).getX() == x) {
                    entry = set.getEntryForIndex(i);
                }
            }
        }
        if (entry == null) {
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        Highlight highlight = new Highlight(x, entry.getY(), dataSetIndex);
        if (marker != null) {
            // The marker is refreshed here at once; MPAndroidChart refreshes it as it draws the
            // highlight.
            marker.refreshContent(entry, highlight);
        }
        if (selectionListener != null) {
            selectionListener.onValueSelected(entry, highlight);
        }
    }

    public void resetTracking() {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setExtraBottomOffset(float offset) {
    }

    public void setMaxVisibleValueCount(int count) {
    }
}
