/*
 * Opens a date picker for AddRecordBPFragment that starts on today and is limited to the span from
 * three years ago up to now. The listener receives the calendar, the current hour and minute, both
 * limits and a yyyy/MM/dd HH:mm format together with the chosen date.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

class DateTimePickerAction implements PHRBaseFragment.ActivityCallback {

    final AddRecordBPFragment fragment;

    DateTimePickerAction(AddRecordBPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm",
                Locale.TAIWAN);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);


        final Calendar calendar_limit = Calendar.getInstance();
        // Midnight on the same month and day three years earlier; on 29 February the lenient
        // calendar rolls the missing date to 1 March.
        final Calendar calendar_limit_min = new GregorianCalendar(calendar_limit.get(Calendar.YEAR) - 3, calendar_limit.get(Calendar.MONTH), calendar_limit.get(Calendar.DAY_OF_MONTH));
        final DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this, activity, calendar, calendar_limit_min, calendar_limit, format, hour, minute);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(new ContextThemeWrapper(activity, R.style.AppTheme_Dialog_Alpha), dateSetListener,
                year, month, day);
        // Touching outside does not close the picker.
        datePickerDialog.setCanceledOnTouchOutside(false);

        datePickerDialog.getDatePicker().setMaxDate(calendar_limit.getTimeInMillis());
        datePickerDialog.getDatePicker().setMinDate(calendar_limit_min.getTimeInMillis());
        datePickerDialog.show();
    }
}
