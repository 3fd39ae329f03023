package com.welmerex.gaea.client.core.listener;

import android.content.Context;

import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Starts the open animation of a page built from a template by openPageByTemplate.
 */
class TemplatePageOpenTask implements Runnable {
	final PageStack owner;
	final HtmlPage2 page;
	final PageTemplateRequest request;
	final PageStack stack;
	final Context context;

	TemplatePageOpenTask(PageStack pageStack, HtmlPage2 openedPage, PageTemplateRequest templateRequest, PageStack targetStack, Context ctx) {
		owner = pageStack;
		page = openedPage;
		request = templateRequest;
		stack = targetStack;
		context = ctx;
	}

	@Override
	public void run() {
		owner.startOpenAnimation(page, owner.pages.size(), stack, request, context);
	}
}
