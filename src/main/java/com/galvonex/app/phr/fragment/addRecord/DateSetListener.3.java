package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Connects the date picker to the time picker. It carries the shared calendar, the allowed range
 * and the fragment that receives the result.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {

	final AddRecordKetoFragment fragment;
	final Calendar selected;
	final Calendar minCalendar;
	final Calendar maxCalendar;
	final SimpleDateFormat format;
	final int hour;
	final int minute;

	DateSetListener(AddRecordKetoFragment fragment, Calendar selected,
					Calendar minCalendar, Calendar maxCalendar,
					SimpleDateFormat format, int hour, int minute) {
		this.fragment = fragment;
		this.selected = selected;
		this.minCalendar = minCalendar;
		this.maxCalendar = maxCalendar;
		this.format = format;
		this.hour = hour;
		this.minute = minute;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// The time picker opens at the hour and minute that were current when the date picker
		// opened, in 12-hour mode.
		TimePickerDialog dateDialog = new TimePickerDialog(
				new ContextThemeWrapper(fragment.getActivity(), 2131951918),
				new TimeSetListener(this, year, month, dayOfMonth),
				hour, minute, false
		);
		dateDialog.show();
	}
}
