/*
 * Runnable that reports a delete-authorization result on the UI thread. It reads the fragment's
 * package-private loadingView directly, so that field cannot be made private.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

// Stops the loading animation, shows the result and closes the screen on success
class DeleteResultTask implements Runnable {
	final FriendsConfirmFragment2 fragment;
	final FragmentActivity activity;
	final String message;
	final boolean success;

	DeleteResultTask(FriendsConfirmFragment2 fragment, FragmentActivity activity,
					 String message, boolean success) {
		this.fragment = fragment;
		this.activity = activity;
		this.message = message;
		this.success = success;
	}

	@Override
	public void run() {
		if (fragment.loadingView != null) {
			fragment.loadingView.stop();
		}
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		// Only a successful delete pops this screen; after a failure the user stays on it and can
		// try again.
		if (success) {
			activity.getSupportFragmentManager().popBackStack();
		}
	}
}
