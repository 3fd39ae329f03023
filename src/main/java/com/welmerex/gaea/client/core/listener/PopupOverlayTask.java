package com.welmerex.gaea.client.core.listener;

import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ViewPageCallback;
import com.welmerex.gaea.client.view.ViewHolder;

/**
 * Once a popup page has opened over a page that shows a map view, hides that map's marker popup
 * (ViewPageCallback.dismiss) so that the two popups do not stack; the map view itself stays.
 */
class PopupOverlayTask implements Runnable {
	final PageStack stack;
	final HtmlPage2 page;

	PopupOverlayTask(PageStack pageStack, HtmlPage2 popupPage) {
		stack = pageStack;
		page = popupPage;
	}

	@Override
	public void run() {
		PageManager pmanager = (PageManager) MessageDispatcher.getInstance().getManager(0);
		for (int i = 0; i < pmanager.overlayViews.size(); i++) {
			HtmlView2 view = (HtmlView2) ((ViewHolder) pmanager.overlayViews.get(i)).view;
			if (view instanceof ViewPageCallback) {
				view.dismiss();
				break;
			}
		}
	}
}
