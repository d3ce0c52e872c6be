/*
 * Holds the fragment and the account state event; onActivityReady posts an AccountStateRunnable on
 * that activity's UI thread, which refreshes all three binding rows.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import app.event.MultipleAccountStateEvent;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class AccountStateCallback implements PHRBaseFragment.ActivityCallback {

    final MultipleLoginSettingFragment fragment;
    final MultipleAccountStateEvent event;

    AccountStateCallback(MultipleLoginSettingFragment fragment, MultipleAccountStateEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        // No activity is passed, since this runnable shows no toast.
        activity.runOnUiThread(new AccountStateRunnable(this));
    }
}
