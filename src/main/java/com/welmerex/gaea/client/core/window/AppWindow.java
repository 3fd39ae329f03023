package com.welmerex.gaea.client.core.window;

import com.welmerex.gaea.client.core.listener.PageStack;

/**
 * A window of pages as the dispatcher hands it out by slot; its page manager is the stack of
 * pages the window shows now.
 */
public interface AppWindow {
	PageStack getPageManager();
}
