/*
 * Second-button handler of the validation alert: it dismisses the alert held in the fragment's
 * dialog field, sets that field to null and enables submit again, leaving the inputs as typed.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.view.View;

class ErrorNegativeListener implements View.OnClickListener {


    final ValidationErrorRunnable runnable;

    ErrorNegativeListener(ValidationErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {

        this.runnable.action.fragment.dialog.dismiss();
        this.runnable.action.fragment.dialog = null;
        this.runnable.action.fragment.submitButton.setEnabled(true);
    }
}
