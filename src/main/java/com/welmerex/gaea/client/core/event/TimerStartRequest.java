package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.FormItemView;

/**
 * Asks the page manager (code 53) to start the repeating timer of a form item, by its id and
 * interval.
 */
public class TimerStartRequest extends ActionEvent {
	public int interval;
	public FormItemView listener;
	public int timerId;

	public TimerStartRequest() {
		super(53);
	}
}
