/*
 * Stand-in for MPAndroidChart's IMarker (com.github.mikephil.charting), written for this project:
 * the view shown for a selected entry.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    void refreshContent(Entry e, Highlight highlight);
}
