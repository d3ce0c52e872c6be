/*
 * Carries a PHRDataEvent from the event-bus handler to the UI thread. When the activity is ready,
 * it posts a ResponseParseRunnable that parses the event's response into the fragment.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.PHRDataEvent;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class ResponseCallback implements PHRBaseFragment.ActivityCallback {
    final EpidemicRecordFragment fragment;
    final PHRDataEvent event;

    ResponseCallback(EpidemicRecordFragment fragment, PHRDataEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new ResponseParseRunnable(this));
    }
}
