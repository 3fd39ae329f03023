/*
 * Web view for ExmobiWebView that keeps the owner's progress bar at the top-left of the visible
 * area while scrolling. It also turns visibility changes into 'onstop' and 'onstart' DOM events
 * dispatched on the page document. A change is ignored when it comes less than 1.5 seconds after
 * the last handled change, timed through the owner's lastCallId field.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

class CustomWebView extends WebView {
	CustomWebView(ExmobiWebView exmobiWebView, Context paramContext, final Context context) {
		super(paramContext);
		this.owner = exmobiWebView;
		this.context = context;
	}

	final ExmobiWebView owner;
	final Context context;
	protected void onAttachedToWindow ()  {
		super.onAttachedToWindow();
	}
	
	protected void onDetachedFromWindow ()  {
		super.onDetachedFromWindow();
	}
	
	// keeps the progress bar pinned to the visible area while scrolling
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The bar's layout params must be AbsoluteLayout params; setting x and y to the scroll
		// offsets places it at the visible top-left, because children sit in content coordinates.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)owner.progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		owner.progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	};
	
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Log.e("webview"+owner.webView.hashCode(), "onVisibilityChanged+"+visibility);
		// For example, with lastCallId 10000 and curr 11200 the gap is 1200 ms, below 1500, so
		// nothing is done; -1 means no change has been handled yet.
		Long curr = System.currentTimeMillis();
		// ignore visibility changes that follow the previous one within 1.5 seconds
		if(owner.lastCallId != -1 && curr - owner.lastCallId < 1500) {
		} else {
			com.welmerex.gaea.client.util.AppUtil.notifyVisibility(context);
			String js="var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);";
			// 8 is View.GONE; INVISIBLE dispatches no event, but the notification and timestamp
			// update below still happen.
			if(visibility==8) 
				owner.webView.loadUrl("javascript:" + js );
			else if(visibility==View.VISIBLE) {
				js="var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);";
				owner.webView.loadUrl("javascript:" + js );
			}
			 // The timestamp is taken after the handling, so the 1.5-second window starts when the
			 // event has been sent.
			 owner.lastCallId = System.currentTimeMillis();
		}
	};
	
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	};
};
