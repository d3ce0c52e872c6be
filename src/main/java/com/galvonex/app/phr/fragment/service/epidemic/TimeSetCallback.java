/*
 * Finishes the date-then-time choice by writing the picked moment into DateSetCallback's shared
 * Calendar. The moment is clamped to the three-year minimum or to the maximum taken when the
 * picker opened, with a warning only when the maximum is exceeded. The result goes into the
 * fragment's measureTime and timeView.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

import app.util.AppUtils;

class TimeSetCallback implements TimePickerDialog.OnTimeSetListener {

	final DateSetCallback callback;
	final int year;
	final int month;
	final int day;

	TimeSetCallback(DateSetCallback callback, int year, int month, int day) {
		this.callback = callback;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		callback.selected.set(year, month, day, hour, minute);
		if (callback.selected.before(callback.minDate)) {
			callback.selected.setTimeInMillis(callback.minDate.getTimeInMillis());
		} else if (callback.selected.after(callback.maxDate)) {
			callback.selected.setTimeInMillis(callback.maxDate.getTimeInMillis());
			callback.fragment.showLimitDialog();
		}
		// Formatting to minutes drops the seconds and milliseconds that Calendar.set leaves from
		// the original instance.
		String cDate = callback.format.format(callback.selected.getTime());
		String bDate = cDate + ":00";
		callback.fragment.measureTime = AppUtils.parseTime(bDate, "", Locale.TAIWAN);
		callback.fragment.timeView.setText(AppUtils.formatBirthday(callback.fragment.measureTime));
	}
}
