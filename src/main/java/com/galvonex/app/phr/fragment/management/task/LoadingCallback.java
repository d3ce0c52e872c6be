/*
 * Posts a loading-indicator update to the UI thread once the fragment's activity is available;
 * onActivityReady wraps this object in a LoadingRunnable, which reads fragment and show when it
 * runs.
 */
package com.galvonex.app.phr.fragment.management.task;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class LoadingCallback implements PHRBaseFragment.ActivityCallback {

	// ========== 物件變數宣告 ==========
	final TaskFragment fragment;
	final boolean show;

	// ========== 類別建構子宣告 ==========
	LoadingCallback(final TaskFragment fragment, final boolean show) {
		this.fragment = fragment;
		this.show = show;
	}

	// ========== 介面方法宣告 ==========
	@Override
	public void onActivityReady(final FragmentActivity activity) {
		activity.runOnUiThread(new LoadingRunnable(this));
	}
}
