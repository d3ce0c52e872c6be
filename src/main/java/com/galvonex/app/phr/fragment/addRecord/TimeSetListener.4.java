package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

/**
 * Applies the picked time to the picked date, clamps the result between minDate and maxDate, then
 * stores it in the fragment's recordTimeMillis and label.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final int year;
    final int month;
    final int day;
    final DateSetListener dateSetListener;

    TimeSetListener(DateSetListener dateSetListener, int year, int month, int day) {
        this.dateSetListener = dateSetListener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Writes into the shared calendar from showDateDialog. Seconds are dropped later by the
        // format.
        this.dateSetListener.calendar.set(this.year, this.month, this.day, hourOfDay, minute);
        if (this.dateSetListener.calendar.before(this.dateSetListener.minDate)) {
            this.dateSetListener.calendar.setTimeInMillis(this.dateSetListener.minDate.getTimeInMillis());
        } else if (this.dateSetListener.calendar.after(dateSetListener.maxDate)) {
            dateSetListener.calendar.setTimeInMillis(dateSetListener.maxDate.getTimeInMillis());
            // Only the upper clamp warns the user. A too-early time moves to minDate silently.
            dateSetListener.fragment.showSingleButtonDialog();
        }
        String dateStr = this.dateSetListener.format.format(dateSetListener.calendar.getTime()) + ":00";
        dateSetListener.fragment.recordTimeMillis = AppUtils.parseTime(dateStr, "", Locale.TAIWAN);
        this.dateSetListener.fragment.timeText.setText(AppUtils.formatBirthday(dateSetListener.fragment.recordTimeMillis));
    }
}
