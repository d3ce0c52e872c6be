/*
 * Handles the confirm button of the password dialog. It dismisses the fragment's dialog, clears
 * the shared field, then posts RefreshEvent(true) to any EventBus subscriber.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.view.View;

import app.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

class DismissAndRefreshListener implements View.OnClickListener{
    final AccountPasswordFragment fragment;

    DismissAndRefreshListener(AccountPasswordFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        fragment.dialog = null;
        EventBus.getDefault().post(new RefreshEvent(true));
    }
}
