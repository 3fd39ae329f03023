package com.welmerex.gaea.client.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

/**
 * The date picker of a date field. Its title shows the chosen date in the field's pattern
 * ("yyyy/MM/dd" ...); with yearMonthOnly the day column is hidden.
 */
public class DateDialog extends DatePickerDialog {

	private final String pattern;
	private final boolean yearMonthOnly;

	public DateDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int month,
			int day, String pattern, boolean yearMonthOnly) {
		super(context, listener, year, month, day);
		this.pattern = pattern != null && pattern.length() > 0 ? pattern : "yyyy-MM-dd";
		this.yearMonthOnly = yearMonthOnly;
		updateTitle(year, month, day);
		if (yearMonthOnly) {
			hideDay(getDatePicker());
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		updateTitle(year, month, day);
	}

	private void updateTitle(int year, int month, int day) {
		String title = pattern.replace("yyyy", String.valueOf(year))
				.replace("MM", pad(month + 1));
		if (yearMonthOnly) {
			title = title.replace("dd", "");
		} else {
			title = title.replace("dd", pad(day));
		}
		setTitle(title);
	}

	private static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	// The spinner picker names its day column "day"; other picker modes have no such child.
	private static void hideDay(DatePicker picker) {
		int id = picker.getResources().getIdentifier("day", "id", "android");
		if (id != 0) {
			View day = picker.findViewById(id);
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
	}
}
