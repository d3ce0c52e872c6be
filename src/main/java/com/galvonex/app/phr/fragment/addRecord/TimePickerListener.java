/*
 * Combines the date from DatePickerListener with the picked time, clamps the result to the bounds
 * fixed when the picker opened, and writes it back to the fragment's recordTimeMillis and date
 * label.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    final DatePickerListener parent;
    final int year;
    final int month;
    final int day;

    TimePickerListener(DatePickerListener parent, int year, int month, int day) {
        this.parent = parent;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {

        parent.selected.set(year, month, day, hour, minute);

        // A moment before midnight three years ago becomes that midnight. A time later than the
        // instant the picker opened, such as a later hour today, becomes that instant and shows
        // the future-date dialog.
        if (parent.selected.before(parent.minDate)) {

            parent.selected.setTimeInMillis(parent.minDate.getTimeInMillis());

        } else if (parent.selected.after(parent.maxDate)) {

            parent.selected.setTimeInMillis(parent.maxDate.getTimeInMillis());
            this.parent.fragment.showSingleButtonDialog();
        }

        // The format stops at minutes, so appending ":00" zeroes the seconds; submitRecord later
        // fills the seconds in from the clock.
        String dateStr = parent.format.format(parent.selected.getTime()) + ":00";
        parent.fragment.recordTimeMillis = AppUtils.parseTime(dateStr, "", Locale.TAIWAN);
        parent.fragment.dateTimeText.setText(AppUtils.formatBirthday(parent.fragment.recordTimeMillis));
    }
}
