package com.welmerex.gaea.client.config;

import com.welmerex.gaea.client.core.event.TextEvent;

/**
 * A form control that takes text through the screen's native editor: the screen asks its type,
 * hands it each text change and commits the final text when the editor closes.
 */
public interface FormField {

	/** The view type code (100 is a multi-line text area). */
	int getType();

	/** The view's own type code (a web view's is 147); by default its type. */
	default int getViewType() {
		return getType();
	}

	/** The editor kind the field needs; by default its view type. */
	default int getFieldType() {
		return getViewType();
	}

	/** A change of the edited text while the editor is open. */
	boolean handleEvent(TextEvent event);

	/** The edited text when the editor closes, with the cursor position. */
	void onTextCommit(String text, Object extra, int cursor);
}
