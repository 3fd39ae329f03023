package com.welmerex.gaea.client.core.listener;

import android.content.Context;
import android.view.animation.Animation;

import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Completes the open of a page when its open animation ends.
 */
class OpenAnimationListener implements Animation.AnimationListener {
	final PageStack owner;
	final HtmlPage2 page;
	final PageStack stack;
	final ActionEvent request;
	final Context context;

	OpenAnimationListener(PageStack pageStack, HtmlPage2 openedPage, PageStack targetStack, ActionEvent event, Context ctx) {
		owner = pageStack;
		page = openedPage;
		stack = targetStack;
		request = event;
		context = ctx;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.onPageOpened(page, stack, request, context, false);
	}
}
