package com.galvonex.app.phr.view.mpchart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;

/**
 * The blood pressure chart: candles (systolic to diastolic) with a pulse line, inflated from XML.
 */
public class RoundCombinedChart extends CombinedChart {

    public RoundCombinedChart(Context context) {
        super(context);
    }

    public RoundCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
