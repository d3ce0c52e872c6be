/*
 * On the UI thread, stops the fragment's refresh spinner, then reruns requestBpvEvaluation when
 * the event reports success, or otherwise hides the BPV result group and shows its empty group.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

import android.view.View;

class DmriskAssessRunnable implements Runnable {
    final DmriskAssessCallback callback;

    DmriskAssessRunnable(DmriskAssessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.refreshLayout.setRefreshing(false);
        if (callback.event.success) {
            callback.fragment.requestBpvEvaluation();
        } else {
            callback.fragment.bpvResultGroup.setVisibility(View.GONE);
            callback.fragment.bpvEmptyGroup.setVisibility(View.VISIBLE);
        }
    }
}
