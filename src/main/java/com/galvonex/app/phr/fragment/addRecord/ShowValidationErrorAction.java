/*
 * An ActivityCallback that, once the activity is ready, posts a ValidationDialogRunnable to the UI
 * thread, carrying the fragment and the error type (0 for missing steps, anything else for pulse
 * range).
 */
package com.galvonex.app.phr.fragment.addRecord;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class ShowValidationErrorAction implements PHRBaseFragment.ActivityCallback {

    final AddRecordStepsFragment fragment;

    final int errorType;

    ShowValidationErrorAction(AddRecordStepsFragment fragment, int errorType) {
        this.fragment = fragment;
        this.errorType = errorType;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new ValidationDialogRunnable(this));
    }
}
