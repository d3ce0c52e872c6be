/*
 * Carries the fragment and the history text from uploadStoredData until an activity is ready, then
 * schedules UploadRunnable on that activity's UI thread, which reads both back.
 */
package com.galvonex.app.phr.fragment.about.device;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class UploadCallback implements PHRBaseFragment.ActivityCallback {
    final BTDeviceFragment fragment;
    final String syncData;

    UploadCallback(BTDeviceFragment fragment, String syncData) {
        this.fragment = fragment;
        this.syncData = syncData;
    }

    @Override
    public void onActivityReady(
            FragmentActivity activity) {
        activity.runOnUiThread(new UploadRunnable(UploadCallback.this));

    }
}
