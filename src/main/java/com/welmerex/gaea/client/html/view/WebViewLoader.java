package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.InputInfo;

/**
 * Shows the web view of a web-backed field in the screen, over the field's rectangle, on the main
 * thread.
 */
class WebViewLoader implements Runnable {
	final ScreenView owner;
	final InputInfo info;

	WebViewLoader(ScreenView owner, InputInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public void run() {
		WebView webView = info.extra.webView;
		if (webView == null) {
			return;
		}
		Rect2 rect = info.bounds;
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(rect.width, rect.height,
				rect.x, rect.y);
		if (webView.getParent() == null) {
			owner.addView(webView, params);
		} else {
			webView.setLayoutParams(params);
		}
		webView.setVisibility(View.VISIBLE);
	}
}
