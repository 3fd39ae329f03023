package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Asks the page manager (code 33) to show an alert dialog with its title, message, buttons and
 * callback.
 */
public class AlertMessage extends ActionEvent {
	public String action;
	public AlertType alertType;
	public String buttonText;
	public boolean exclusive;
	public String exitAction;
	public boolean forceDialog;
	public boolean fromConnection;
	public String message;
	public String negativeLabel;
	public String pageUrl;
	public boolean pinned;
	public String positiveLabel;
	public String title;
	public AlertType type;
	public boolean useSystemTheme;

	public AlertMessage() {
		super(33);
	}

	public AlertMessage(AlertType alertType, String title, String message, String action, String callback,
			HtmlPage2 page) {
		super(33);
		this.alertType = alertType;
		this.type = alertType;
		this.title = title;
		this.message = message;
		this.action = action;
		this.callback = callback;
		this.page = page;
	}
}
