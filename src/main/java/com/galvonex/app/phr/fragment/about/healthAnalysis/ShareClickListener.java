/*
 * Handles the popup's share entry: it shows the progress dialog, then has HealthAnalysisFragment
 * fetch the report PDF, overwrite a fixed file and offer it through a share chooser.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.view.View;

import app.health.DebouncedClickListener;

class ShareClickListener extends DebouncedClickListener {
    final HealthAnalysisFragment fragment;

    ShareClickListener(HealthAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        fragment.showProgress();
        fragment.requestReport(HealthAnalysisFragment.PdfFileType.SHARE);
    }
}
