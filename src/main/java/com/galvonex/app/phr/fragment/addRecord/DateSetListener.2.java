package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Once a date is picked, opens a 12-hour time picker preset to the hour and minute read when the
 * date picker opened. It passes the date on to TimeSetListener, which reads the bounds and format
 * from these fields.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final DateTimePickerAction action;
    final FragmentActivity activity;
    final Calendar calendar;
    final Calendar minCalendar;
    final Calendar maxCalendar;
    final SimpleDateFormat format;
    final int hourOfDay;
    final int minuteOfHour;

    DateSetListener(DateTimePickerAction action, FragmentActivity activity, Calendar calendar, Calendar minCalendar, Calendar maxCalendar, SimpleDateFormat format, int hourOfDay, int minuteOfHour) {
        this.action = action;
        this.activity = activity;
        this.calendar = calendar;
        this.minCalendar = minCalendar;
        this.maxCalendar = maxCalendar;
        this.format = format;
        this.hourOfDay = hourOfDay;
        this.minuteOfHour = minuteOfHour;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month,
                          int dayOfMonth) {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(
                new ContextThemeWrapper(activity, R.style.AppTheme_Dialog_Alpha),
                new TimeSetListener(this, year, month, dayOfMonth),
                hourOfDay, minuteOfHour, false);
        timePickerDialog.show();
    }
}
