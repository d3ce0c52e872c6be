/*
 * Starts the fragment's loadingView when the callback's loading flag is true, and stops it
 * otherwise.
 */
package com.galvonex.app.phr.fragment.management.friends2;

class LoadingRunnable implements Runnable {
    final LoadingCallback callback;
    LoadingRunnable(LoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.loading)
            callback.fragment.loadingView.start();
        else
            callback.fragment.loadingView.stop();
    }
}
