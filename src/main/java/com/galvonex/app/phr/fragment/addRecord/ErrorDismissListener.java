/*
 * Runs whenever the validation alert is dismissed: it sets the fragment's dialog field back to
 * null and enables submit again, which ends the disabled state begun by the submit click.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {

    final ValidationErrorRunnable runnable;

    ErrorDismissListener(ValidationErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.runnable.action.fragment.dialog = null;
        this.runnable.action.fragment.submitButton.setEnabled(true);
    }
}
