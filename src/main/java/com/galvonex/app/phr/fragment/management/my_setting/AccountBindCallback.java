/*
 * Holds the fragment and bind result event; when onActivityReady supplies an activity, it posts an
 * AccountBindRunnable there so the result is applied on the UI thread.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import app.event.MultipleLoginAccountBindEvent;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class AccountBindCallback implements PHRBaseFragment.ActivityCallback {

    /**
     * Read by AccountBindRunnable through this object rather than copied.
     */
    final MultipleLoginSettingFragment fragment;
    final MultipleLoginAccountBindEvent event;

    AccountBindCallback(MultipleLoginSettingFragment fragment, MultipleLoginAccountBindEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new AccountBindRunnable(this, activity));
    }
}
