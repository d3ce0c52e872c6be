/*
 * Carries one set of chart statistics (type, average, min, max) from WeightChartFragment.showStats
 * until the activity is ready, then posts a StatsTextUpdater to the UI thread to write them.
 */
package com.galvonex.app.phr.fragment.management.record;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class StatsUpdate implements PHRBaseFragment.ActivityCallback {
    final float average;
    final WeightChartFragment fragment;
    final float max;
    final float min;
    final String type;

    StatsUpdate(WeightChartFragment fragment, String type, float average, float min, float max) {
        this.fragment = fragment;
        this.type = type;
        this.average = average;
        this.min = min;
        this.max = max;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new StatsTextUpdater(this));
    }
}
