package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Carries picker state from the date dialog to the time dialog. The time dialog opens at the hour
 * and minute read when the date dialog opened, in 12-hour mode. One listener serves every form
 * (BG, BP through DateTimePickerAction, Keto, Sobriety, TC, Temperature, Weight); TimeSetListener
 * writes the result into the form's own fields.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final PHRBaseFragment fragment;
    /**
     * The activity passed by BP, Temperature and Weight; null for the forms that read it from the
     * fragment when the date is picked.
     */
    final FragmentActivity activity;
    final Calendar calendar;
    final Calendar minCalendar;
    final Calendar maxCalendar;
    final SimpleDateFormat format;
    final int hourOfDay;
    final int minute;

    DateSetListener(PHRBaseFragment f, Calendar c1, Calendar c2, Calendar c3, SimpleDateFormat format, int hourOfDay, int minute) {
        this(f, null, c1, c2, c3, format, hourOfDay, minute);
    }

    DateSetListener(DateTimePickerAction action, FragmentActivity activity, Calendar calendar, Calendar minCalendar, Calendar maxCalendar, SimpleDateFormat format, int hourOfDay, int minuteOfHour) {
        this(action.fragment, activity, calendar, minCalendar, maxCalendar, format, hourOfDay, minuteOfHour);
    }

    DateSetListener(PHRBaseFragment fragment, FragmentActivity activity, Calendar selected, Calendar minDate, Calendar today, SimpleDateFormat format, int hour, int minute) {
        this.fragment = fragment;
        this.activity = activity;
        this.calendar = selected;
        this.minCalendar = minDate;
        this.maxCalendar = today;
        this.format = format;
        this.hourOfDay = hour;
        this.minute = minute;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        new TimePickerDialog(new ContextThemeWrapper(activity != null ? activity : fragment.getActivity(), R.style.DatePickerTheme),
                new TimeSetListener(this, year, month, dayOfMonth),
                hourOfDay, minute, false).show();
    }
}
