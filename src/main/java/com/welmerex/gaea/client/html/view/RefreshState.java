package com.welmerex.gaea.client.html.view;

/**
 * States of a pull-to-refresh header or footer: idle, being dragged, far enough to refresh on
 * release, and refreshing.
 */
public enum RefreshState {
	State_None, State_Drag, State_Release, State_Refresh
}
