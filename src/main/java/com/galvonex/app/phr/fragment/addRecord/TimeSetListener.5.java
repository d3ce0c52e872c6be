package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

/**
 * Final step of the date-time choice. It clamps the picked moment into the range and writes the
 * result back into the fragment.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final DateSetListener dateSetListener;
    private final int year, month, day;

    TimeSetListener(DateSetListener dateSetListener, int year, int month, int day) {
        this.dateSetListener = dateSetListener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onTimeSet(final TimePicker view, int hourOfDay,
                          int minute) {
        // The month is zero-based, as DatePicker and Calendar both use.
        dateSetListener.target.set(year, month, day, hourOfDay, minute);
        // Clamp the picked time into the allowed range
        if (dateSetListener.target.before(dateSetListener.minDate)) {
            dateSetListener.target.setTimeInMillis(dateSetListener.minDate.getTimeInMillis());
        } else if (dateSetListener.target.after(dateSetListener.maxDate)) {
            // Clamping to the upper bound tells the user with the info dialog. Clamping to the
            // lower bound is silent.
            dateSetListener.target.setTimeInMillis(dateSetListener.maxDate.getTimeInMillis());
            dateSetListener.fragment.showInfoDialog();
        }
        // The format drops seconds, so ":00" is appended. For example "14:30" becomes "14:30:00".
        String startString = dateSetListener.format.format(dateSetListener.target.getTime()) + ":00";

        dateSetListener.fragment.recordTimeMillis = AppUtils.parseTime(startString, "", Locale.TAIWAN);
        dateSetListener.fragment.timeView.setText(AppUtils.formatBirthday(dateSetListener.fragment.recordTimeMillis));
    }

}
