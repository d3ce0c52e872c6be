package com.galvonex.app.phr.fragment.service.epidemic;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

/**
 * Carries the requested loading state and posts the view change to the UI thread, since setLoading
 * is called from request and loader callbacks.
 */
class LoadingCallback implements PHRBaseFragment.ActivityCallback {

	final RapidTestFragment fragment;
	final boolean loading;

	LoadingCallback(RapidTestFragment fragment, boolean loading) {
		this.fragment = fragment;
		this.loading = loading;
	}

	@Override
	public void onActivityReady(FragmentActivity activity) {
		activity.runOnUiThread(new LoadingRunnable(this));
	}
}
