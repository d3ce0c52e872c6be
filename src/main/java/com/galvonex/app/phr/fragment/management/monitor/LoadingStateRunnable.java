/*
 * Runs on the UI thread and starts the loadingView of the callback's fragment when
 * callback.loading is true, otherwise stops it.
 */
package com.galvonex.app.phr.fragment.management.monitor;

class LoadingStateRunnable implements Runnable{


    final LoadingStateCallback callback;
    LoadingStateRunnable(LoadingStateCallback callback)
    {
        this.callback=callback;
    }
    @Override
    public void run() {
        if (callback.loading) {
            callback.fragment.loadingView.start();
        }
        else {
            callback.fragment.loadingView.stop();
        }

    }
}
