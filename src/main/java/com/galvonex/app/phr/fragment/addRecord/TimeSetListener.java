package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

/**
 * Second picker step: joins the picked date and time, keeps the result inside the range from
 * DateSetListener, and writes it to the fragment.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final DateSetListener dateSetListener;
    final int year;
    final int month;
    final int day;

    TimeSetListener(DateSetListener listener, int year, int month, int day) {
        dateSetListener = listener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        dateSetListener.calendar.set(year, month, day, hourOfDay, minute);
        // clamp the picked time into the allowed range
        if (dateSetListener.calendar.before(dateSetListener.minCalendar)) {
            dateSetListener.calendar.setTimeInMillis(dateSetListener.minCalendar.getTimeInMillis());
        } else if (dateSetListener.calendar.after(dateSetListener.maxCalendar)) {
            dateSetListener.calendar.setTimeInMillis(dateSetListener.maxCalendar.getTimeInMillis());
            dateSetListener.fragment.showInfoDialog();
        }
        // The format has no seconds, so ":00" is appended. submitRecord later replaces the seconds
        // with the current ones.
        String timeStr = dateSetListener.format.format(dateSetListener.calendar.getTime()) + ":00";
        dateSetListener.fragment.recordTimeMillis = AppUtils.parseTime(timeStr, "", Locale.TAIWAN);
        dateSetListener.fragment.timeText.setText(AppUtils.formatBirthday(dateSetListener.fragment.recordTimeMillis));
    }
}
