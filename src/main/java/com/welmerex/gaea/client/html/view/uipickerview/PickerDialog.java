package com.welmerex.gaea.client.html.view.uipickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

import java.util.ArrayList;

/**
 * A wheel picker at the bottom of the screen with up to three columns, opened by a page's
 * script. OK hands the chosen values to the script's callback as a JSON array of
 * {"name": value, "index": n} objects, one per column.
 */
public class PickerDialog extends Dialog {
	/** The script function told of the choice, and the page it runs in. */
	public static Function callback;
	public static HtmlPage2 page;

	private final PickerData data;
	private final NumberPicker[] wheels;

	public PickerDialog(Context context, int theme, PickerData data) {
		super(context, theme);
		this.data = data;
		int columns = Math.max(1, Math.min(3, data.col));
		if ("normal".equals(data.type)) {
			columns = Math.min(columns, Math.max(1, data.normalData.size()));
		}
		wheels = new NumberPicker[columns];
		build(context);
	}

	private void build(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout title = new LinearLayout(context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setBackgroundColor(parseColor(data.titleBgColor, Color.WHITE));
		int pad = AppUtil.dip2px(12);
		title.setPadding(pad, pad, pad, pad);
		TextView cancel = new TextView(context);
		cancel.setText(AppUtil.getResourceId(context, "R.string.exmobi_button_cancel"));
		cancel.setTextColor(parseColor(data.titleColor, Color.DKGRAY));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView ok = new TextView(context);
		ok.setText(AppUtil.getResourceId(context, "R.string.exmobi_button_ok"));
		ok.setTextColor(parseColor(data.selectColor, Color.DKGRAY));
		ok.setGravity(Gravity.RIGHT);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				deliver();
			}
		});
		title.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		title.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(title);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setBackgroundColor(parseColor(data.contentBgColor, Color.WHITE));
		for (int i = 0; i < wheels.length; i++) {
			NumberPicker wheel = new NumberPicker(context);
			wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			wheels[i] = wheel;
			content.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(content);
		setContentView(root);

		String[] initial = { data.firstValue, data.secondValue, data.thirdValue };
		for (int i = 0; i < wheels.length; i++) {
			setValues(i, valuesOf(i));
			select(i, initial[i]);
			final int column = i;
			wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					refreshAfter(column);
				}
			});
		}

		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(data.overlayOpacity);
		}
	}

	/** The values column i shows now: its own list, or the one that follows the columns before. */
	private String[] valuesOf(int column) {
		if (!"union".equals(data.type)) {
			return column < data.normalData.size() ? data.normalData.get(column) : new String[0];
		}
		if (column == 0) {
			return data.unionNames.toArray(new String[data.unionNames.size()]);
		}
		int first = wheels[0].getValue();
		if (column == 1) {
			return first < data.unionChildren.size() ? data.unionChildren.get(first) : new String[0];
		}
		int second = wheels[1].getValue();
		if (first < data.unionGrandChildren.size()) {
			ArrayList<String[]> grand = data.unionGrandChildren.get(first);
			if (second < grand.size()) {
				return grand.get(second);
			}
		}
		return new String[0];
	}

	private void setValues(int column, String[] values) {
		NumberPicker wheel = wheels[column];
		String[] shown = values.length > 0 ? values : new String[] { "" };
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(shown.length - 1);
		wheel.setDisplayedValues(shown);
		wheel.setValue(0);
	}

	private void select(int column, String name) {
		String[] values = wheels[column].getDisplayedValues();
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i].equals(name)) {
				wheels[column].setValue(i);
				return;
			}
		}
	}

	/** In a union picker, the columns after a changed one follow its value. */
	private void refreshAfter(int column) {
		if (!"union".equals(data.type)) {
			return;
		}
		for (int i = column + 1; i < wheels.length; i++) {
			setValues(i, valuesOf(i));
		}
	}

	private void deliver() {
		JSONArray result = new JSONArray();
		try {
			for (int i = 0; i < wheels.length; i++) {
				String[] values = wheels[i].getDisplayedValues();
				int index = wheels[i].getValue();
				JSONObject item = new JSONObject();
				item.put("name", values != null && index < values.length ? values[index] : "");
				item.put("index", index);
				result.put(item);
			}
		} catch (JSONException e) {
			return;
		}
		if (callback != null && page != null && page.jsScript != null) {
			page.jsScript.callJSFunction(callback, new Object[] { result.toString() });
		}
	}

	private static int parseColor(String color, int fallback) {
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
