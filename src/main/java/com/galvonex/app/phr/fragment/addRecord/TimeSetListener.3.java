package com.galvonex.app.phr.fragment.addRecord;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Locale;

/**
 * Completes a date-and-time pick and writes the result into the fragment's recordTimeMillis and
 * dateText.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final DateSetListener dateListener;
	final int year;
	final int month;
	final int day;

	TimeSetListener(DateSetListener listener, int y, int m, int d) {
		dateListener = listener;
		year = y;
		month = m;
		day = d;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		dateListener.selected.set(year, month, day, hour, minute);
		// A time before the minimum is raised to that minimum without notice.
		if (dateListener.selected.before(dateListener.minCalendar)) {
			dateListener.selected.setTimeInMillis(dateListener.minCalendar.getTimeInMillis());
		} else if (dateListener.selected.after(dateListener.maxCalendar)) {
			dateListener.selected.setTimeInMillis(dateListener.maxCalendar.getTimeInMillis());
			dateListener.fragment.showNoticeDialog();
		}
		String format = dateListener.format.format(dateListener.selected.getTime());
		// Seconds are always recorded as zero here. saveRecord later fills them in from the clock.
		String sec = ":00";
		long time = AppUtils.parseTime(
				format + sec,
				"",
				Locale.TAIWAN
		);
		dateListener.fragment.recordTimeMillis = time;
		dateListener.fragment.dateText.setText(AppUtils.formatBirthday(dateListener.fragment.recordTimeMillis));
	}
}
