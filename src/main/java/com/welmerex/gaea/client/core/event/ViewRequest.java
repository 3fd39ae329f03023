package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 19) to show a view or page of an app.
 */
public class ViewRequest extends ActionEvent {
	public boolean forceRefresh;
	public boolean goWelcome;
	public boolean immediate;
	public int stackIndex;
	public Object view;

	public ViewRequest() {
		super(19);
	}
}
