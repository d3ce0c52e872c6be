/*
 * Carries a setLoading request to the UI thread. Once the activity is ready it posts a
 * LoadingStateRunnable holding the fragment and the on/off state.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class LoadingStateCallback implements PHRBaseFragment.ActivityCallback {
    final EpidemicRecordFragment fragment;
    final boolean loading;

    LoadingStateCallback(EpidemicRecordFragment fragment, boolean loading) {
        this.fragment = fragment;
        this.loading = loading;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new LoadingStateRunnable(this));
    }
}
