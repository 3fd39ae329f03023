package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.EditText;

import com.welmerex.gaea.client.config.FormField;

/**
 * The single-line editor that a ScreenView lays over the page field being edited. It keeps the
 * field it edits for.
 */
public class InputTextField extends EditText {
	/** The page field the text goes to. */
	public FormField callback;

	public InputTextField(Context context) {
		super(context);
	}

	public void setCallBack(FormField callback) {
		this.callback = callback;
	}
}
