package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Carries picker state from the date dialog to the time dialog. The time dialog opens at the hour
 * and minute read when the date dialog opened, in 12-hour mode.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final AddRecordBGFragment fragment;
    final Calendar calendar;
    final Calendar minCalendar;
    final Calendar maxCalendar;
    final SimpleDateFormat format;
    final int hourOfDay;
    final int minute;

    DateSetListener(AddRecordBGFragment f, Calendar c1, Calendar c2, Calendar c3, SimpleDateFormat format, int hourOfDay, int minute) {
        fragment = f;
        calendar = c1;
        minCalendar = c2;
        maxCalendar = c3;
        this.format = format;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        new TimePickerDialog(new ContextThemeWrapper(fragment.getActivity(), 2131951918),
                new TimeSetListener(this, year, month, dayOfMonth),
                hourOfDay, minute, false).show();
    }
}
