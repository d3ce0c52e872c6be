/*
 * Marker that writes the highlighted entry's y value, cut to an int, into its tvContent view.
 */
package com.galvonex.app.phr.view;

import android.content.Context;
import android.widget.TextView;

import com.galvonex.app.phr.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Shows the tapped bar's value (for a stacked bar, the sum of its parts).
 */
public class CustomMarkerView extends MarkerView {

    private TextView tvContent;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast truncates toward zero, so 72.9 shows as 72. The text is set before super so the
        // marker is measured with it.
        tvContent.setText(String.valueOf((int) e.getY()));
        super.refreshContent(e, highlight);
    }
}
