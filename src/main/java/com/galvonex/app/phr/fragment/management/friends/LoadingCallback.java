/*
 * Passed to runWhenActivityReady by showLoading; once an activity is available, it posts a
 * LoadingRunnable carrying the fragment and show flag to the UI thread.
 */
package com.galvonex.app.phr.fragment.management.friends;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class LoadingCallback implements PHRBaseFragment.ActivityCallback {
    final FriendsHealthInfoFragment fragment;
    final boolean show;

    LoadingCallback(FriendsHealthInfoFragment fragment, boolean show) {
        this.fragment = fragment;
        this.show = show;
    }

    @Override
    public void onActivityReady(final FragmentActivity activity) {
        activity.runOnUiThread(new LoadingRunnable(this));
    }
}
