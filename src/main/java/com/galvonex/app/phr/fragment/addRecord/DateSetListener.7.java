package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
 * Date callback for the weight form. It opens a time picker, combines the two choices, clamps the
 * result to the picker range, and writes it back into the fragment's recordTime and dateText.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final AddRecordWeightFragment fragment;
    final FragmentActivity activity;
    final Calendar selected;
    final Calendar min;
    final Calendar max;
    final SimpleDateFormat sdf;
    /**
     * hour and minute are only the time picker's starting values. onTimeSet's own minute parameter
     * shadows the field.
     */
    final int hour;
    final int minute;

    DateSetListener(AddRecordWeightFragment f, FragmentActivity ac, Calendar se, Calendar mi, Calendar ma, SimpleDateFormat sim, int ho, int mi2) {
        fragment = f;
        activity = ac;
        selected = se;
        min = mi;
        max = ma;
        sdf = sim;
        hour = ho;
        minute = mi2;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                new ContextThemeWrapper(activity, R.style.PHRMaterialTheme),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // This mutates the calendar the fragment created when the picker opened.
                        // Its seconds and milliseconds are still those of that moment.
                        selected.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                        // Clamp the chosen time into the allowed range
                        if (selected.before(min)) {
                            // Times before the minimum are clamped silently. Only future times
                            // show a dialog.
                            selected.setTimeInMillis(min.getTimeInMillis());
                        } else if (selected.after(max)) {
                            selected.setTimeInMillis(max.getTimeInMillis());
                            fragment.showFutureTimeDialog();
                        }

                        // The seconds are always written as ":00", e.g. "... 14:05" becomes "...
                        // 14:05:00".
                        String timeString = sdf.format(selected.getTime()) + ":00";
                        fragment.recordTime = AppUtils.parseTime(timeString, "", Locale.TAIWAN);
                        fragment.dateText.setText(AppUtils.formatBirthday(fragment.recordTime));
                    }
                }, hour, minute, false);
        timePickerDialog.show();
    }
}
