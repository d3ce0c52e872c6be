package com.galvonex.app.phr.fragment.service.epidemic;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

/**
 * Carries the show flag to the UI thread, where LoadingRunnable starts or stops the fragment's
 * loading view. Serves MyRecordFragment and RapidTestFragment, whose setLoading is called from
 * request and loader callbacks.
 */
class LoadingCallback implements PHRBaseFragment.ActivityCallback {
    final PHRBaseFragment fragment;
    final boolean show;

    LoadingCallback(MyRecordFragment myRecordFragment, boolean z) {
        fragment = myRecordFragment;
        show = z;
    }

    LoadingCallback(RapidTestFragment fragment, boolean loading) {
        this.fragment = fragment;
        this.show = loading;
    }

    @Override  // com.galvonex.app.phr.fragment.PHRBaseFragment.ActivityCallback
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new LoadingRunnable(this));
    }
}
