/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting), written for this project:
 * one point at x, y with an attached object.
 */
package com.github.mikephil.charting.data;

public class Entry extends BaseEntry {

    private float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        setData(data);
    }

    public float getX() {
        return x;
    }
}
