package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final DateSetListener dateListener;
    final int year;
    final int month;
    final int day;

    TimeSetListener(DateSetListener dateListener, int year, int month, int day) {
        this.dateListener = dateListener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Combines date and time and clamps the result to [minCalendar, maxCalendar]. Only exceeding
     * the maximum shows the future-time dialog; a time below the minimum is raised without notice.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour,
                          int minute) {
        dateListener.calendar.set(year, month, day, hour, minute);
        if (dateListener.calendar.before(dateListener.minCalendar)) {
            dateListener.calendar.setTimeInMillis(dateListener.minCalendar
                    .getTimeInMillis());
        } else if (dateListener.calendar.after(dateListener.maxCalendar)) {
            dateListener.calendar.setTimeInMillis(dateListener.maxCalendar
                    .getTimeInMillis());

            dateListener.action.fragment.showFutureTimeDialog();
        }


        // Formatting to minutes and appending ":00" drops the seconds. Example: a value clamped to
        // a maximum of 10:31:42 is stored as 10:31:00.
        final String selectedDate = dateListener.format.format(dateListener.calendar.getTime()) + ":00";
        dateListener.action.fragment.recordTimeMillis = AppUtils.parseTime(selectedDate, "", Locale.TAIWAN);
        dateListener.action.fragment.dateText.setText(AppUtils.formatBirthday(dateListener.action.fragment.recordTimeMillis));
    }

}
