/*
 * Runs on the UI thread for LoadingCallback. It takes the spinner field of whichever of the two
 * fragments the callback holds, then starts or stops that spinner according to the show flag.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import com.galvonex.app.phr.helper.RotateLoading;

class LoadingRunnable implements Runnable {
    final LoadingCallback callback;

    LoadingRunnable(LoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        RotateLoading loading = callback.fragment instanceof RapidTestFragment
                ? ((RapidTestFragment) callback.fragment).loadingView
                : ((MyRecordFragment) callback.fragment).loading;
        if(callback.show) {
            loading.start();
        } else {
            loading.stop();
        }
    }
}
