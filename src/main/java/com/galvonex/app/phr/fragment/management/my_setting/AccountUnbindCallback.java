/*
 * Holds the fragment and unbind result event; when onActivityReady supplies an activity, it posts
 * an AccountUnbindRunnable there and passes the activity along for the failure toast.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import app.event.MultipleLoginAccountUnbindEvent;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class AccountUnbindCallback implements PHRBaseFragment.ActivityCallback {

    /**
     * Read directly by AccountUnbindRunnable through this object.
     */
    final MultipleLoginSettingFragment fragment;
    final MultipleLoginAccountUnbindEvent event;

    AccountUnbindCallback(MultipleLoginSettingFragment fragment, MultipleLoginAccountUnbindEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new AccountUnbindRunnable(this, activity));
    }
}
