package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.config.Rect2;

/**
 * Moves a page's web view over the rectangle its view was drawn in, on the UI thread.
 */
class FitViewTask implements Runnable {
	final HtmlView htmlView;
	final Rect2 rect;

	FitViewTask(HtmlView htmlView, Rect2 rect) {
		this.htmlView = htmlView;
		this.rect = new Rect2(rect);
	}

	@Override
	public void run() {
		if (htmlView.webView == null) {
			return;
		}
		htmlView.webView.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width, rect.height, rect.x,
				rect.y));
		if (htmlView.webView.getVisibility() != View.VISIBLE) {
			htmlView.webView.setVisibility(View.VISIBLE);
		}
	}
}
