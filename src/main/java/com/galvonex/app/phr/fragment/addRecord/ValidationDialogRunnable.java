/*
 * Builds and shows the two-button validation dialog on the UI thread. Error type 0 gets the
 * empty-steps title and message, and any other type gets a pulse range message formatted from a
 * resource string. This instance is handed to the button and dismiss listeners, which reach the
 * fragment through action to clear errorDialog and re-enable submit.
 */
package com.galvonex.app.phr.fragment.addRecord;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.util.Formatter;

class ValidationDialogRunnable implements Runnable {

    final ShowValidationErrorAction action;

    ValidationDialogRunnable(ShowValidationErrorAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        String start = action.errorType == 0 ? action.fragment.getString(R.string.nav_step) : action.fragment.getString(R.string.pulse);
        action.fragment.errorDialog = PHRDialogFragment.newInstance(2, R.style.AppCompatDialogStyle, PHRDialogFragment.BUTTON_MODE.TWO);
        final PHRDialogFragment dialog = action.fragment.errorDialog;
        if (action.errorType == 0) {
            dialog.setTitle(action.fragment.getString(R.string.error_title_emptyStep) + start);
            dialog.setMessage(action.fragment.getString(R.string.error_msg_emptyStep));
        } else {
            StringBuilder message = new StringBuilder();
            Formatter formatter = new Formatter(message);
            // The format string receives the pulse label, the bounds 30 and 250 matching the check
            // in submitStepsRecord, and a further resource string.
            formatter.format(action.fragment.getString(R.string.error_msg_stepFormat), start, 30, 250, action.fragment.getString(R.string.uncontinue));
            formatter.close();
            dialog.setTitle(start + action.fragment.getString(R.string.alert_pleaseSelectDate));
            dialog.setMessage(message.toString());
        }

        dialog.setLastTwoButtons(action.fragment.getString(R.string.rewrite), new ConfirmClickListener(this), action.fragment.getString(R.string.cancel), new CancelClickListener(this));
        // Not cancelable, so back presses and outside touches do not close it; it closes through
        // its buttons.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.show(action.fragment.getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }
}
