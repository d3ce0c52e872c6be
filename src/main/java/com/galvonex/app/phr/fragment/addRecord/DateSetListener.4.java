package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Runs after a date is picked and opens the time picker. It holds the calendar, bounds and format
 * that TimeSetListener uses.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final int hour;
    final int minute;
    final Calendar calendar;
    final Calendar minDate;
    final Calendar maxDate;
    final SimpleDateFormat format;
    final AddRecordSobrietyFragment fragment;

    DateSetListener(AddRecordSobrietyFragment fragment, Calendar calendar, Calendar minDate, Calendar maxDate, SimpleDateFormat format, int hour, int minute) {
        this.fragment = fragment;
        this.calendar = calendar;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.format = format;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The time picker is prefilled with the hour and minute from when the date dialog opened.
        // It uses a 12-hour view because the last argument is false.
        new TimePickerDialog(new ContextThemeWrapper(this.fragment.getActivity(), 2131951918), new TimeSetListener(this, year, month, dayOfMonth), this.hour, this.minute, false).show();

    }
}
