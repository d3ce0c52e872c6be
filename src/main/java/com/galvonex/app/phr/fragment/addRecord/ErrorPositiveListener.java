/*
 * First-button handler of the validation alert, with the same steps as the second: it dismisses
 * the alert held in the fragment's dialog field, sets the field to null and enables submit again.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.view.View;

class ErrorPositiveListener implements View.OnClickListener {

    final ValidationErrorRunnable runnable;

    ErrorPositiveListener(ValidationErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        this.runnable.action.fragment.dialog.dismiss();
        this.runnable.action.fragment.dialog = null;
        this.runnable.action.fragment.submitButton.setEnabled(true);
    }
}
