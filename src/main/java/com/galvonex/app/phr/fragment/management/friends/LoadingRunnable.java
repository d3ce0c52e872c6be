/*
 * Starts or stops the fragment's loadingView according to the callback's show flag, and is run on
 * the UI thread by LoadingCallback.
 */
package com.galvonex.app.phr.fragment.management.friends;

class LoadingRunnable implements Runnable {
    final LoadingCallback callback;

    LoadingRunnable(LoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.show) {
            callback.fragment.loadingView.start();
        } else {
            callback.fragment.loadingView.stop();
        }
    }
}
