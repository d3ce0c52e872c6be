/*
 * Receives the date chosen in the dialog opened by AddRecordUrineFragment.showDatePicker and opens
 * a time picker that starts at the captured hour and minute. It carries the selected calendar, the
 * bounds and the format, which TimePickerListener reads through its parent reference once a time
 * is picked.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import com.galvonex.app.phr.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {

	final AddRecordUrineFragment fragment;
	final Calendar selected;
	final Calendar maxDate;
	final Calendar minDate;
	final SimpleDateFormat format;
	final int hour;
	final int minute;

	DatePickerListener(AddRecordUrineFragment fragment, Calendar selected,  Calendar min, Calendar max,
			SimpleDateFormat format, int hour, int minute) {
		this.fragment = fragment;
		this.selected = selected;
		this.maxDate = max;
		this.minDate = min;
		this.format = format;
		this.hour = hour;
		this.minute = minute;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {

		// The final false gives a 12-hour clock; the chosen date is passed on to
		// TimePickerListener.
		TimePickerDialog tpd = new TimePickerDialog(new ContextThemeWrapper(fragment.getActivity(), R.style.DatePickerDialog),
				new TimePickerListener(this, year, month, day), this.hour, this.minute, false);

		tpd.show();
	}

}
