/*
 * Starts or stops the fragment's loadingView on the UI thread, following the state stored in its
 * LoadingStateCallback.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

class LoadingStateRunnable implements Runnable {
    final LoadingStateCallback callback;

    LoadingStateRunnable(LoadingStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.loading) {
            callback.fragment.loadingView.start();
        } else {
            callback.fragment.loadingView.stop();
        }
    }
}
