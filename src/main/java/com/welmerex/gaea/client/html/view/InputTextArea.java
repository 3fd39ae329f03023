package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.EditText;

import com.welmerex.gaea.client.config.FormField;

/**
 * The multi-line editor that a ScreenView lays over the text area being edited. It keeps the
 * field it edits for.
 */
public class InputTextArea extends EditText {
	/** The page field the text goes to. */
	public FormField callback;

	public InputTextArea(Context context) {
		super(context);
	}

	public void setCallBack(FormField callback) {
		this.callback = callback;
	}
}
