/*
 * Writes the average, minimum and maximum held by a StatsUpdate into the matching section of the
 * chart fragment's view, choosing the text views by the update's type string: "Weight", "BMI" or
 * "Height"; any other type changes nothing. It runs as a Runnable that StatsUpdate posts to the UI
 * thread, because it touches views. For weight and BMI it also recolours the maximum text
 * depending on whether the maximum passes a limit, while the height text keeps its colour.
 */
package com.galvonex.app.phr.fragment.management.record;

import android.graphics.Color;
import android.widget.TextView;

import com.galvonex.app.phr.R;

import java.text.DecimalFormat;

class StatsTextUpdater implements Runnable {

    final StatsUpdate outer;

    StatsTextUpdater(StatsUpdate statsUpdate) {
        this.outer = statsUpdate;
    }

    @Override
    public void run() {
        // The pattern has one decimal and no required integer digit, so 65.27 shows as "65.3" and
        // 0.5 shows as ".5".
        DecimalFormat df = new DecimalFormat(".0");
        if (this.outer.type.equals("Weight")) {
            TextView avgText = (TextView) this.outer.fragment.getView().findViewById(R.id.weight_avg_text);
            TextView minText = (TextView) this.outer.fragment.getView().findViewById(R.id.weight_min_text);
            TextView maxText = (TextView) this.outer.fragment.getView().findViewById(R.id.weight_max_text);
            avgText.setText(df.format(this.outer.average));
            minText.setText(df.format(this.outer.min));
            maxText.setText(df.format(this.outer.max));
            // maxWeight stays 0 when no height was on record, so in that case any positive maximum
            // takes the highlight colour.
            if (this.outer.max > this.outer.fragment.maxWeight) {
                maxText.setTextColor(Color.parseColor("#F06273"));
                return;
            } else {
                maxText.setTextColor(Color.parseColor("#666666"));
                return;
            }
        }
        if (this.outer.type.equals("BMI")) {
            TextView avgText2 = (TextView) this.outer.fragment.getView().findViewById(R.id.bmi_avg_text);
            TextView minText2 = (TextView) this.outer.fragment.getView().findViewById(R.id.bmi_min_text);
            TextView maxText2 = (TextView) this.outer.fragment.getView().findViewById(R.id.bmi_max_text);
            avgText2.setText(df.format(this.outer.average));
            minText2.setText(df.format(this.outer.min));
            maxText2.setText(df.format(this.outer.max));
            // The same fixed 24 that the fragment uses for its upper BMI limit line and its BMI
            // range caption.
            if (this.outer.max > 24.0f) {
                maxText2.setTextColor(Color.parseColor("#F06273"));
                return;
            } else {
                maxText2.setTextColor(Color.parseColor("#666666"));
                return;
            }
        }
        if (this.outer.type.equals("Height")) {
            TextView avgText3 = (TextView) this.outer.fragment.getView().findViewById(R.id.height_avg_text);
            TextView minText3 = (TextView) this.outer.fragment.getView().findViewById(R.id.height_min_text);
            TextView maxText3 = (TextView) this.outer.fragment.getView().findViewById(R.id.height_max_text);
            avgText3.setText(df.format(this.outer.average));
            minText3.setText(df.format(this.outer.min));
            maxText3.setText(df.format(this.outer.max));
        }
    }
}
