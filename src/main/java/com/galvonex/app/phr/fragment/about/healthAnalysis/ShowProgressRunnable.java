/*
 * Builds the progress dialog on the UI thread after HealthAnalysisFragment.showProgress posts it.
 * It stores the dialog in the fragment's progressDialog field and shows it under TAG12 +
 * "processing", the tag that showProgress checks for duplicates and DismissProgressRunnable uses
 * to find it. Any exception is only logged.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.os.Bundle;
import android.util.Log;

import com.galvonex.app.phr.fragment.ProgressDialogFragment;

class ShowProgressRunnable implements Runnable {
    final HealthAnalysisFragment fragment;

    ShowProgressRunnable(HealthAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.progressDialog = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", fragment.getString(2131887834));
            args.putInt("color", fragment.getResources().getColor(2131099721));
            fragment.progressDialog.setArguments(args);
            fragment.progressDialog.showWithDelay(fragment.getChildFragmentManager(), HealthAnalysisFragment.TAG12 + "processing", 30000L);
        } catch (Exception e) {
            Log.e(HealthAnalysisFragment.TAG12, "run: ", e);
        }
    }
}
