/*
 * Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting), written for this
 * project: turns an axis or point value into its label text.
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    /**
     * By default the plain number text.
     */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
