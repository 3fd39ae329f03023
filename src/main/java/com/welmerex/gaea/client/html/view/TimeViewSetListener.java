package com.welmerex.gaea.client.html.view;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Takes the time picked in a time field's dialog into the field and saves it.
 */
class TimeViewSetListener implements TimePickerDialog.OnTimeSetListener {
	final TimeView owner;

	TimeViewSetListener(TimeView owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		owner.hour = hourOfDay;
		owner.minute = minute;
		owner.saveTime();
		owner.requestRedraw();
	}
}
