/*
 * On the UI thread, stops the fragment's refresh spinner, then reruns requestFrsEvaluation when
 * the event reports success, or otherwise hides the blood-sugar result group and shows its empty
 * group.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

import android.view.View;

class FrsAssessRunnable implements Runnable {
    final FrsAssessCallback callback;

    FrsAssessRunnable(FrsAssessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.refreshLayout.setRefreshing(false);
        if (callback.event.success) {
            callback.fragment.requestFrsEvaluation();
        } else {
            callback.fragment.bloodSugarResultGroup.setVisibility(View.GONE);
            callback.fragment.bloodSugarEmptyGroup.setVisibility(View.VISIBLE);
        }
    }
}
