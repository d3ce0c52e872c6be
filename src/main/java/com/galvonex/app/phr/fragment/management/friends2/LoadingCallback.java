/*
 * Carries the fragment and the wanted spinner state, so that once the activity is ready a
 * LoadingRunnable applies that state on the UI thread.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class LoadingCallback implements PHRBaseFragment.ActivityCallback {
    final FriendsHealthInfoFragment2 fragment;
    final boolean loading;

    LoadingCallback(FriendsHealthInfoFragment2 fragment, boolean loading) {
        this.fragment = fragment;
        this.loading = loading;
    }

    @Override
    public void onActivityReady(final FragmentActivity activity) {
        activity.runOnUiThread(new LoadingRunnable(this));
    }
}
