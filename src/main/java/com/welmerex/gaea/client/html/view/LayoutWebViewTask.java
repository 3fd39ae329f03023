package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.config.Rect2;

/**
 * Moves a web view element's web view over its visible rectangle, on the UI thread.
 */
class LayoutWebViewTask implements Runnable {
	final ExmobiWebView owner;
	final Rect2 rect;

	LayoutWebViewTask(ExmobiWebView owner, Rect2 rect) {
		this.owner = owner;
		this.rect = new Rect2(rect);
	}

	@Override
	public void run() {
		if (owner.webView == null) {
			return;
		}
		owner.webView.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width, rect.height, rect.x,
				rect.y));
		if (owner.webView.getVisibility() != View.VISIBLE) {
			owner.webView.setVisibility(View.VISIBLE);
		}
	}
}
