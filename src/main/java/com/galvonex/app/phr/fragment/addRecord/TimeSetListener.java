/*
 * Finishes the date-then-time pick. It keeps the date chosen in the first dialog, merges it with
 * the chosen hour and minute in the calendar held by its DateSetListener, then clamps and formats
 * the result and turns it back into epoch millis. The millis and their display text go into
 * whichever add-record form opened the pickers, found by instanceof, each with its own field names
 * and future-time dialog. The calendar is changed in place, so the form's calendar object ends up
 * holding the clamped time.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

/**
 * DateSetListener.onDateSet builds one instance for each chosen date; it holds that date until the
 * time dialog reports.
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

    /**
     * Combines date and time and clamps the result to [minCalendar, maxCalendar]. Only exceeding
     * the maximum shows the form's future-time dialog; a time below the minimum is raised without
     * notice.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // The month is zero-based, as DatePicker reports it. This set leaves seconds and
        // milliseconds as they were in the calendar, so the range checks below compare with those
        // values kept.
        dateSetListener.calendar.set(year, month, day, hourOfDay, minute);
        boolean future = false;
        // clamp the picked time into the allowed range
        if (dateSetListener.calendar.before(dateSetListener.minCalendar)) {
            dateSetListener.calendar.setTimeInMillis(dateSetListener.minCalendar.getTimeInMillis());
        } else if (dateSetListener.calendar.after(dateSetListener.maxCalendar)) {
            dateSetListener.calendar.setTimeInMillis(dateSetListener.maxCalendar.getTimeInMillis());
            // Only the upper clamp sets this flag. The form's dialog is shown below, before its
            // time fields are written.
            future = true;
        }
        // The format has no seconds, so ":00" is appended. The form later replaces the seconds
        // with the current ones. Example: "14:30" becomes "14:30:00".
        String timeStr = dateSetListener.format.format(dateSetListener.calendar.getTime()) + ":00";
        // The stored millis come from parsing this string with AppUtils.parseTime, not from the
        // calendar directly.
        long time = AppUtils.parseTime(timeStr, "", Locale.TAIWAN);
        // A fragment of any other type gets nothing written. Example: on the BG form, a time past
        // now calls showInfoDialog, then recordTimeMillis and timeText take the clamped time.
        if (dateSetListener.fragment instanceof AddRecordBGFragment) {
            AddRecordBGFragment fragment = (AddRecordBGFragment) dateSetListener.fragment;
            if (future) fragment.showInfoDialog();
            fragment.recordTimeMillis = time;
            fragment.timeText.setText(AppUtils.formatBirthday(fragment.recordTimeMillis));
        } else if (dateSetListener.fragment instanceof AddRecordBPFragment) {
            AddRecordBPFragment fragment = (AddRecordBPFragment) dateSetListener.fragment;
            if (future) fragment.showFutureTimeDialog();
            fragment.recordTimeMillis = time;
            fragment.dateText.setText(AppUtils.formatBirthday(fragment.recordTimeMillis));
        } else if (dateSetListener.fragment instanceof AddRecordKetoFragment) {
            AddRecordKetoFragment fragment = (AddRecordKetoFragment) dateSetListener.fragment;
            if (future) fragment.showNoticeDialog();
            fragment.recordTimeMillis = time;
            fragment.dateText.setText(AppUtils.formatBirthday(fragment.recordTimeMillis));
        } else if (dateSetListener.fragment instanceof AddRecordSobrietyFragment) {
            AddRecordSobrietyFragment fragment = (AddRecordSobrietyFragment) dateSetListener.fragment;
            if (future) fragment.showSingleButtonDialog();
            fragment.recordTimeMillis = time;
            fragment.timeText.setText(AppUtils.formatBirthday(fragment.recordTimeMillis));
        } else if (dateSetListener.fragment instanceof AddRecordTCFragment) {
            AddRecordTCFragment fragment = (AddRecordTCFragment) dateSetListener.fragment;
            if (future) fragment.showInfoDialog();
            fragment.recordTimeMillis = time;
            fragment.timeView.setText(AppUtils.formatBirthday(fragment.recordTimeMillis));
        } else if (dateSetListener.fragment instanceof AddRecordTemperatureFragment) {
            AddRecordTemperatureFragment fragment = (AddRecordTemperatureFragment) dateSetListener.fragment;
            if (future) fragment.showSingleButtonDialog();
            fragment.measureTime = time;
            fragment.timeText.setText(AppUtils.formatBirthday(fragment.measureTime));
        } else if (dateSetListener.fragment instanceof AddRecordWeightFragment) {
            AddRecordWeightFragment fragment = (AddRecordWeightFragment) dateSetListener.fragment;
            if (future) fragment.showFutureTimeDialog();
            fragment.recordTime = time;
            fragment.dateText.setText(AppUtils.formatBirthday(fragment.recordTime));
        }
    }
}
