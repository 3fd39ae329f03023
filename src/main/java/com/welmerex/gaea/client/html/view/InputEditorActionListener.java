package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Ends single-line editing when the keyboard's action key (done, go, search, next, send) or
 * Enter is pressed: the keyboard is closed and the text is committed to the field.
 */
class InputEditorActionListener implements TextView.OnEditorActionListener {
	final ScreenView owner;

	InputEditorActionListener(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter sends its key down and its key up; only one of them ends editing.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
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
