/*
 * Carries a target fragment and a start/stop flag into the activity-ready callback, which hops to
 * the UI thread and runs LoadingToggleRunnable to toggle that fragment's loading spinner.
 */
package com.galvonex.app.phr.fragment.notification;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class LoadingToggleCallback implements PHRBaseFragment.ActivityCallback {

    final NotificationFriendsFragment fragment;

    final boolean refreshing;

    LoadingToggleCallback(NotificationFriendsFragment fragment, boolean refreshing) {
        this.fragment = fragment;
        this.refreshing = refreshing;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new LoadingToggleRunnable(this));
    }

}
