package com.galvonex.app.phr.fragment.service.epidemic;

/**
 * Runs on the UI thread because it drives the loading view.
 */
class LoadingRunnable implements Runnable {
    final LoadingCallback callback;

    LoadingRunnable(LoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(callback.show) {
            callback.fragment.loading.start();
        } else {
            callback.fragment.loading.stop();
        }
    }
}
