package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.DateView;

/**
 * A message from a date view to its page.
 */
public class EventMessage extends ActionEvent {
	public int type;
	public DateView view;
}
