/*
 * Bridges the date picker to the time picker. Once a date is picked, a themed TimePickerDialog
 * opens in 12-hour mode, starting at the hour and minute captured when the date picker was built.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import com.galvonex.app.phr.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DatePickerSetListener implements DatePickerDialog.OnDateSetListener {

    /**
     * The calendar that receives the final choice; it and the two range bounds are read directly
     * by TimePickerSetListener, which clamps the result between min and max.
     */
    final Calendar selectedCalendar;

    final Calendar minCalendar;

    final Calendar maxCalendar;

    final SimpleDateFormat format;

    final int hour;

    final int minute;

    final AddRecordStepsFragment fragment;

    DatePickerSetListener(
            AddRecordStepsFragment fragment,
            Calendar selectedCalendar,
            Calendar minCalendar,
            Calendar maxCalendar,
            SimpleDateFormat format,
            int hour,
            int minute) {
        this.fragment = fragment;
        this.selectedCalendar = selectedCalendar;
        this.minCalendar = minCalendar;
        this.maxCalendar = maxCalendar;
        this.format = format;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * The chosen date is held only in the new TimePickerSetListener, so cancelling the time picker
     * leaves the fragment's selectedTime unchanged.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        new TimePickerDialog(
                new ContextThemeWrapper(fragment.getActivity(), R.style.AppCompatAlertDialogStyle),
                new TimePickerSetListener(this, year, monthOfYear, dayOfMonth),
                hour,
                minute,
                false
        ).show();
    }
}
