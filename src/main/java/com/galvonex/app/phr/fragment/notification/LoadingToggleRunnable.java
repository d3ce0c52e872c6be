/*
 * Runs on the UI thread and reads the flag from the shared callback: true starts the fragment's
 * loadingView animation and false stops it.
 */
package com.galvonex.app.phr.fragment.notification;

class LoadingToggleRunnable implements Runnable {

    final LoadingToggleCallback callback;

    LoadingToggleRunnable(LoadingToggleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.refreshing) {
            callback.fragment.loadingView.start();
        } else {
            callback.fragment.loadingView.stop();
        }

    }

}
