package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * Base of the views that show an Android view laid over the page; when the page hides them, the
 * Android view is taken off its layer.
 */
public class EmbeddedView extends HtmlView2 {
	/** The Android view shown over the page, or null while none is attached. */
	public View nativeView;

	public EmbeddedView(HtmlNode node) {
		super(node);
	}

	/**
	 * Removes the Android view from the layer that holds it.
	 */
	public void detachNativeView() {
		if (nativeView != null && nativeView.getParent() instanceof ViewGroup) {
			((ViewGroup) nativeView.getParent()).removeView(nativeView);
		}
	}
}
