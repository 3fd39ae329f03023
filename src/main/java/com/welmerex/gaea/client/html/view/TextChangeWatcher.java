package com.welmerex.gaea.client.html.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.welmerex.gaea.client.core.event.TextEvent;

/**
 * Follows the text typed into a ScreenView's editor: the screen keeps it as its current text and
 * the edited field gets it as a text event, so it can react while the user types.
 */
class TextChangeWatcher implements TextWatcher {
	final ScreenView owner;

	TextChangeWatcher(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (!owner.editing || text.equals(owner.currentText)) {
			return;
		}
		owner.currentText = text;
		if (owner.inputCallback != null) {
			TextEvent event = new TextEvent();
			event.text = text;
			owner.inputCallback.handleEvent(event);
		}
	}
}
