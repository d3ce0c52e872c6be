/*
 * Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting), written for this
 * project. It keeps its entries; looks are not drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Every styling setter here has an empty body and stores nothing, unlike MPAndroidChart, whose
 * setters keep each value for drawing.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleColors(List<Integer> colors) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setCircleHoleColor(int color) {
    }

    public void setCircleHoleRadius(float radius) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setLineWidth(float width) {
    }

    public void setDrawFilled(boolean enabled) {
    }

    public void setFillColor(int color) {
    }

    public void setFillDrawable(Drawable drawable) {
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
    }

    public void setFormSize(float size) {
    }
}
