package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import com.galvonex.app.phr.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds the shared target calendar, the range bounds and the format for TimeSetListener.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final Calendar target;
    final Calendar minDate;
    final Calendar maxDate;
    final SimpleDateFormat format;
    final int hour;
    final int minute;
    final AddRecordTCFragment fragment;

    /**
     * hour and minute are captured when the date dialog opens and only prefill the time dialog.
     */
    DateSetListener(AddRecordTCFragment fragment, Calendar target, Calendar startDate, Calendar endDate, SimpleDateFormat datetimeFormat, int hour, int minute) {
        this.fragment = fragment;
        this.target = target;
        this.minDate = startDate;
        this.maxDate = endDate;
        this.format = datetimeFormat;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month,
                          int day) {
        // After a date is picked, ask for the time of day
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(fragment.getActivity(),
                R.style.DialogStytle);
        // The last argument false shows the picker in 12-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(contextThemeWrapper,
                new TimeSetListener(this, year, month, day), hour, minute, false);
        dialog.show();
    }

}
