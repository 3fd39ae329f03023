package com.welmerex.gaea.client.core.listener;

import android.content.Context;

import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Starts the open animation of a page put on the stack by openPage; the animation finishes the open.
 */
class PageOpenTask implements Runnable {
	final PageStack owner;
	final HtmlPage2 page;
	final OpenPageRequest request;
	final PageStack stack;
	final Context context;

	PageOpenTask(PageStack pageStack, HtmlPage2 openedPage, OpenPageRequest openRequest, PageStack targetStack, Context ctx) {
		owner = pageStack;
		page = openedPage;
		request = openRequest;
		stack = targetStack;
		context = ctx;
	}

	@Override
	public void run() {
		owner.startOpenAnimation(page, owner.pages.size(), stack, request, context);
	}
}
