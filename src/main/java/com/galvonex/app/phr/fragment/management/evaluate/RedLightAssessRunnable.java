/*
 * On the UI thread, stops the refresh spinner and reruns requestPpgEvaluation only when the event
 * reports success; a failed event leaves the views as they were.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

class RedLightAssessRunnable implements Runnable {
    final RedLightAssessCallback callback;

    RedLightAssessRunnable(RedLightAssessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.refreshLayout.setRefreshing(false);
        if (callback.event.success) {
            callback.fragment.requestPpgEvaluation();
        }
    }
}
