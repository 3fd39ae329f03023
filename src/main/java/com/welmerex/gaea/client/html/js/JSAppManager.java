package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.EventModule;

/**
 * The target that app install and removal report to when a page script asked for them; it tells
 * the app service whether that page shows the setup or removal progress itself.
 */
public class JSAppManager extends EventModule {

	/** Whether the asking page shows the install progress (the install then runs in front). */
	public boolean isShowSetupAppProgress;

	/** Whether the asking page shows the removal progress. */
	public boolean isShowRemoveAppProgress;
}
