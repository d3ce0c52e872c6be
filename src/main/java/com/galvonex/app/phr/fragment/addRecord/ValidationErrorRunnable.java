/*
 * Builds and shows the two-button alert for a failed validation, storing it in the fragment's
 * dialog field so onDestroyView can close it. The failure code picks the field name and, for range
 * failures, the bounds and unit that fill a format string. Both buttons and the dismiss listener
 * set the field back to null and enable submit again.
 */
package com.galvonex.app.phr.fragment.addRecord;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.util.Formatter;

class ValidationErrorRunnable implements Runnable {

    final ValidationErrorAction action;

    ValidationErrorRunnable(ValidationErrorAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        String currentUnit = "";
        Integer maxValue = 0;
        Integer minValue = 0;

        // For an empty field the title names the first empty one in systolic, diastolic, pulse
        // order; with systolic 120 and both other fields empty it names diastolic, and pulse is
        // the fallback.
        if (this.action.errorType == 0) {
            if (this.action.fragment.systolicInput.getText().length() == 0) {
                currentUnit = this.action.fragment.getString(R.string.systolic_title);
            } else if (this.action.fragment.diastolicInput.getText().length() == 0) {
                currentUnit = this.action.fragment.getString(R.string.diastolic_title);
            } else {
                currentUnit = this.action.fragment.getString(R.string.pulse_title);
            }
        } else if (this.action.errorType == 1) {
            currentUnit = this.action.fragment.getString(R.string.systolic_title);
            maxValue = 300;
            minValue = 0;
        } else if (this.action.errorType == 2) {
            currentUnit = this.action.fragment.getString(R.string.diastolic_title);
            maxValue = 300;
            minValue = 0;
        } else {
            // Any code other than 0, 1 or 2 is handled as a pulse failure with bounds 30 to 250.
            currentUnit = this.action.fragment.getString(R.string.pulse_title);
            maxValue = 250;
            minValue = 30;
        }
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.AppTheme_Dialog_Alert, PHRDialogFragment.BUTTON_MODE.TWO);
        this.action.fragment.dialog = dialog;

        if (this.action.errorType == 0) {
            dialog.setTitle(this.action.fragment.getString(R.string.able_title) + currentUnit);
            dialog.setMessage(this.action.fragment.getString(R.string.check_default_region));
        } else {
            // The range message fills should_be_between with the field name, the lower and upper
            // bound and a unit string: the hg string for the two pressures and pulse_unit for
            // pulse.
            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb);
            if (this.action.errorType == 1) {
                formatter.format(this.action.fragment.getString(R.string.should_be_between), currentUnit,
                        minValue, maxValue, this.action.fragment.getString(R.string.hg));
            } else if (this.action.errorType == 2) {
                formatter.format(this.action.fragment.getString(R.string.should_be_between), currentUnit,
                        minValue, maxValue, this.action.fragment.getString(R.string.hg));
            } else {
                formatter.format(this.action.fragment.getString(R.string.should_be_between), currentUnit,
                        minValue, maxValue, this.action.fragment.getString(R.string.pulse_unit));
            }

            formatter.close();
            dialog.setTitle(currentUnit + this.action.fragment.getString(R.string.invalid_time));
            dialog.setMessage(sb.toString());
        }

        // Both buttons get the same handling; with back cancel turned off, these buttons are how
        // the user closes the alert.
        dialog.setLastTwoButtons(this.action.fragment.getString(R.string.close_with_edit), new ErrorPositiveListener(this),
                this.action.fragment.getString(R.string.close_without_edit), new ErrorNegativeListener(this));
        dialog.setCancelable(false); // dialog cannot be cancelled by pressing the back button
        dialog.setOnDismissListener(new ErrorDismissListener(this));
        dialog.show(this.action.fragment.getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());

    }
}
