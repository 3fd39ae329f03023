package com.welmerex.gaea.client.config;

/** A page waiting in a stack to be shown again; refresh redraws it once its activity is back. */
public interface ViewTask {
	void refresh();
}
