/*
 * Dismisses the progress dialog that ShowProgressRunnable registers under TAG12 + "processing".
 * HealthAnalysisFragment.hideProgress posts it to the UI thread once a report download or share
 * ends, and any exception during lookup or dismissal is only logged.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

class DismissProgressRunnable implements Runnable {
    final HealthAnalysisFragment fragment;

    DismissProgressRunnable(HealthAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Fragment f = fragment.getChildFragmentManager().findFragmentByTag(HealthAnalysisFragment.TAG12 + "processing");
            if (f instanceof DialogFragment) ((DialogFragment)f).getDialog().dismiss();
        } catch (Exception e) {
            Log.e(HealthAnalysisFragment.TAG12, "run: ", e);
        }
    }
}
