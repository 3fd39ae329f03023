package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Ends multi-line editing when the keyboard's action key is pressed: the keyboard is closed and
 * the text is committed to the field. Enter itself is left to the editor, which starts a new line.
 */
class AreaEditorActionListener implements TextView.OnEditorActionListener {
	final ScreenView owner;

	AreaEditorActionListener(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		owner.hideInput();
		return true;
	}
}
