/*
 * Runs on the UI thread and starts the task fragment's loading view when the callback's show flag
 * is true, stopping it otherwise.
 */
package com.galvonex.app.phr.fragment.management.task;

class LoadingRunnable implements Runnable {

	// ========== 物件變數宣告 ==========
	final LoadingCallback callback;

	// ========== 類別建構子宣告 ==========
	LoadingRunnable(final LoadingCallback callback) {
		this.callback = callback;
	}

	// ========== 介面方法宣告 ==========
	@Override
	public void run() {
		if (callback.show) {
			callback.fragment.loadingView.start();
		} else {
			callback.fragment.loadingView.stop();
		}
	}
}
