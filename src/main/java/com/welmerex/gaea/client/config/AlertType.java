package com.welmerex.gaea.client.config;

/** Kinds of alert dialog: a plain message, a yes/no question, and an alarm that also rings. */
public enum AlertType {
	ALERT_INFO, ALERT_ASK, ALERT_ALARM
}
