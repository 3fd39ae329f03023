package com.welmerex.gaea.client.html.view;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Takes the date picked in a date field's dialog into the field and commits it.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final DateView owner;

	DateSetListener(DateView owner) {
		this.owner = owner;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		owner.year = year;
		// The picker counts months from 0, the field from 1.
		owner.month = monthOfYear + 1;
		owner.day = dayOfMonth;
		owner.commitValue();
		owner.requestRedraw();
	}
}
