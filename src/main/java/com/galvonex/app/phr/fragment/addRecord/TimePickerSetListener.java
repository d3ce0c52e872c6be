/*
 * Final step of the date and time pick: joins the picked date with the picked time, clamps the
 * result into the range held by DatePickerSetListener, and writes it to the fragment's
 * selectedTime and dateText.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

class TimePickerSetListener implements TimePickerDialog.OnTimeSetListener {

    final DatePickerSetListener dateListener;

    final int year;

    final int month;

    final int dayOfMonth;

    TimePickerSetListener(DatePickerSetListener dateListener, int year, int month, int dayOfMonth) {
        this.dateListener = dateListener;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Calendar.set keeps the seconds and milliseconds from the moment the picker opened. A
        // value before the lower bound silently snaps to it. A value after the moment the picker
        // opened snaps to that moment and shows the alert: opened at 10:15, choosing today at
        // 11:00 gives 10:15 plus the alert.
        dateListener.selectedCalendar.set(year, month, dayOfMonth, hourOfDay, minute);
        if (dateListener.selectedCalendar.before(dateListener.minCalendar)) {
            dateListener.selectedCalendar.setTimeInMillis(dateListener.minCalendar.getTimeInMillis());
        } else if (dateListener.selectedCalendar.after(dateListener.maxCalendar)) {
            dateListener.selectedCalendar.setTimeInMillis(dateListener.maxCalendar.getTimeInMillis());
            dateListener.fragment.showAlertDialog();
        }

        // The format keeps only minutes, so appending ":00" zeroes the seconds before the string
        // is parsed back into milliseconds.
        String dateStr = dateListener.format.format(dateListener.selectedCalendar.getTime()) + ":00";
        dateListener.fragment.selectedTime = AppUtils.parseTime(dateStr, "", Locale.TAIWAN);
        dateListener.fragment.dateText.setText(AppUtils.formatBirthday(dateListener.fragment.selectedTime));
    }
}
