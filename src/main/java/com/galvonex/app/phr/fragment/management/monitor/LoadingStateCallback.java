/*
 * Carries a MonitorFragment and a target loading state; once the host activity is ready it posts a
 * LoadingStateRunnable to the UI thread, which starts or stops the fragment's loadingView.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class LoadingStateCallback implements PHRBaseFragment.ActivityCallback {

    final MonitorFragment fragment;
    final boolean loading;

    LoadingStateCallback(MonitorFragment fragment,
            boolean isLoading) {
        this.fragment = fragment;
        this.loading = isLoading;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new LoadingStateRunnable(this));
    }
}
