/*
 * Handles the popup's download entry: it shows the progress dialog, then has
 * HealthAnalysisFragment fetch the report PDF, save it under a new name and open it in a viewer.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.view.View;

import app.health.DebouncedClickListener;

class DownloadClickListener extends DebouncedClickListener {
    final HealthAnalysisFragment fragment;

    DownloadClickListener(HealthAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        fragment.showProgress();
        fragment.requestReport(HealthAnalysisFragment.PdfFileType.DOWNLOAD);
    }
}
