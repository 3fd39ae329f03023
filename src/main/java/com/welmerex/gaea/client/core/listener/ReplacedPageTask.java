package com.welmerex.gaea.client.core.listener;

/**
 * Closes the page whose slot a newly opened page took over, the same way as an origin page.
 */
class ReplacedPageTask extends OriginPageClosedTask {

	ReplacedPageTask(PageStack pageStack) {
		super(pageStack);
	}
}
