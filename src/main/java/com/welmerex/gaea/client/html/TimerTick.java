package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.TimerTask;

/**
 * The one-second tick of a page group. On each tick the timer scripts of its main, left and right
 * pages (timerAction, then timerTarget) run on the UI thread.
 */
public class TimerTick extends TimerTask {
	private final HtmlPage page;

	public TimerTick(HtmlPage page) {
		this.page = page;
	}

	public void run() {
		AppUtil.handler.post(new Runnable() {
			public void run() {
				tick(page.mainPage);
				tick(page.leftPage);
				tick(page.rightPage);
			}
		});
	}

	private static void tick(HtmlPage2 child) {
		if (child == null || child.jsScript == null || child.destroyed) {
			return;
		}
		try {
			if (child.timerAction != null && child.timerAction.length() > 0) {
				child.jsScript.callJSFunction(child.timerAction);
			}
			if (child.timerTarget != null && child.timerTarget.length() > 0) {
				child.jsScript.callJSFunction(child.timerTarget);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
