package com.galvonex.app.phr.fragment.service.epidemic;

/**
 * Starts or stops the fragment's loading view. Runs on the UI thread.
 */
class LoadingRunnable implements Runnable {

	final LoadingCallback callback;

	LoadingRunnable(LoadingCallback callback) {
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
