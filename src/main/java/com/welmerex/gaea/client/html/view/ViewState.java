package com.welmerex.gaea.client.html.view;

/**
 * The editing state a view is in; a signature view is NORMAL while it shows its pad and buttons.
 */
public enum ViewState {
	NORMAL
}
