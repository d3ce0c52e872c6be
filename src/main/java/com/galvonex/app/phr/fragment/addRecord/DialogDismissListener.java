/*
 * On any dismissal of the validation dialog, clears the fragment's errorDialog reference and
 * enables the submit button again, matching the two button handlers.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final ValidationDialogRunnable runnable;

    DialogDismissListener(ValidationDialogRunnable runnable) {
        this.runnable = runnable;
    }

    public void onDismiss(DialogInterface dlg) {
        runnable.action.fragment.errorDialog = null;
        runnable.action.fragment.submitButton.setEnabled(true);
    }
}
