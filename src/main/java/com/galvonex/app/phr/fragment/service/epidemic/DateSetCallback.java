/*
 * Receives the date chosen in RapidTestFragment's date picker and opens a 12-hour time picker
 * preset to the hour and minute captured when the date picker opened. A TimeSetCallback then
 * combines that date and time and applies this object's bounds and format.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DateSetCallback implements DatePickerDialog.OnDateSetListener {

	final RapidTestFragment fragment;
	/**
	 * Handed in as the Calendar that TimeSetCallback overwrites with the final choice.
	 */
	final Calendar selected;
	final Calendar minDate;
	final Calendar maxDate;
	final SimpleDateFormat format;
	final int hour;
	final int minute;

	DateSetCallback(RapidTestFragment fragment, Calendar selected, Calendar minDate, Calendar maxDate, SimpleDateFormat format, int hour, int minute) {
		this.fragment = fragment;
		this.selected = selected;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.format = format;
		this.hour = hour;
		this.minute = minute;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		TimePickerDialog timeDialog = new TimePickerDialog(
				new ContextThemeWrapper(fragment.getActivity(), 2131951918),
				new TimeSetCallback(this, year, month, day), hour, minute, false);
		timeDialog.show();
	}
}
