/*
 * Callback that showValidationError hands to runWhenActivityReady; it carries the fragment and the
 * failure code from validateAndSubmit (0 for an empty field, 1 systolic, 2 diastolic, 3 pulse) and
 * posts a ValidationErrorRunnable to the UI thread.
 */
package com.galvonex.app.phr.fragment.addRecord;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class ValidationErrorAction implements PHRBaseFragment.ActivityCallback {

    final AddRecordBPFragment fragment;
    final int errorType;

    ValidationErrorAction(AddRecordBPFragment fragment, int errorType) {
        this.fragment = fragment;
        this.errorType = errorType;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new ValidationErrorRunnable(this));
    }
}
