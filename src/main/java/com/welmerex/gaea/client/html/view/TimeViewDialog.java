package com.welmerex.gaea.client.html.view;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker of a time field; when it closes, the field lets go of it.
 */
class TimeViewDialog extends TimePickerDialog {
	final TimeView owner;

	TimeViewDialog(TimeView owner, Context context, OnTimeSetListener listener, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
		this.owner = owner;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (owner.pickerDialog == this) {
			owner.pickerDialog = null;
		}
	}
}
