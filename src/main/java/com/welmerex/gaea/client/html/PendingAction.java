package com.welmerex.gaea.client.html;

/**
 * An action a view has asked the page to run once the current gesture ends; None when there is
 * none.
 */
public enum PendingAction {
	None
}
