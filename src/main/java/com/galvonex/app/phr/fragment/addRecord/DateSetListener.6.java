package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Second step of picking the measure time. After a date is chosen, it asks for a time, clamps the
 * result into [minDate, maxDate] and writes it straight into the fragment's measureTime and
 * timeText.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final AddRecordTemperatureFragment fragment;
    final FragmentActivity activity;
    final Calendar selected;
    final Calendar minDate;
    final Calendar maxDate;
    final SimpleDateFormat format;

    final int hour;
    final int minute;

    DateSetListener(AddRecordTemperatureFragment fragment,
                    FragmentActivity activity,
                    Calendar selected,
                    Calendar minDate,
                    Calendar today,
                    SimpleDateFormat format,
                    int hour,
                    int minute)
    {
        this.fragment = fragment;
        this.activity = activity;
        this.selected = selected;
        this.minDate = minDate;
        this.maxDate = today;
        this.format = format;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        //new timePicker
        Context dialogContext = new ContextThemeWrapper(activity, R.style.DialogTheme);
        // is24HourView is false, so this is a 12-hour picker. It starts at the hour and minute
        // captured when the date picker opened.
        TimePickerDialog timePickerDialog = new TimePickerDialog(dialogContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                // set() leaves the seconds and milliseconds already in selected unchanged. The
                // format below drops them.
                selected.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);
                // A time too early is clamped to minDate silently, and a time too late is clamped
                // to maxDate with a warning. maxDate is the moment the picker opened, so a later
                // time on that same day counts as too late. Example: opened at 14:00, picking
                // today at 15:30 stores 14:00.
                if(selected.before(minDate)) {
                    selected.setTimeInMillis(minDate.getTimeInMillis());
                }
                else if(selected.after(maxDate)) {
                    selected.setTimeInMillis(maxDate.getTimeInMillis());
                    fragment.showSingleButtonDialog();
                }

                // The format stops at minutes, so ":00" is appended for parseTime. submitRecord
                // later replaces these seconds with the clock's.
                String formatDate = format.format(selected.getTime()) + ":00";
                fragment.measureTime = AppUtils.parseTime(formatDate, "", Locale.TAIWAN);
                fragment.timeText.setText(AppUtils.formatBirthday(fragment.measureTime));
            }
        }, hour, minute, false);

        timePickerDialog.show();
    }
};
