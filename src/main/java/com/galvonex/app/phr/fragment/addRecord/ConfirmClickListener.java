/*
 * Handles the rewrite button of the validation dialog: it closes the dialog, clears the fragment's
 * errorDialog field and enables submit again so the form can be corrected.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final ValidationDialogRunnable runnable;

    ConfirmClickListener(ValidationDialogRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(View v) {
        runnable.action.fragment.errorDialog.dismiss();
        runnable.action.fragment.errorDialog = null;
        runnable.action.fragment.submitButton.setEnabled(true);
    }
}
