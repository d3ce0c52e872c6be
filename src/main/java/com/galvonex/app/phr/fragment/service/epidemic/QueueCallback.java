/*
 * Waits for the fragment's activity to be available, then posts a QueueUiTask to its UI thread,
 * which reads the event and fragment held here.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.QueueFinishedEvent;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class QueueCallback implements PHRBaseFragment.ActivityCallback {
    final QueueFinishedEvent event;
    final EpidemicHealthFragment2 fragment;

    QueueCallback(final EpidemicHealthFragment2 epidemicHealthFragment, final QueueFinishedEvent event) {
        this.fragment = epidemicHealthFragment;
        this.event = event;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new QueueUiTask(this));
    }
}
