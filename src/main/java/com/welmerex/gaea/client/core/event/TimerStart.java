package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.Marquee;

/**
 * Asks the page manager (code 53) to start the repeating timer of a view, by its id and interval.
 */
public class TimerStart extends ActionEvent {
	public int interval;
	public Marquee owner;
	public int timerId;

	public TimerStart() {
		super(53);
	}
}
