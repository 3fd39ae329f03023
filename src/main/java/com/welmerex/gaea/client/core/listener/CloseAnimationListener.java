package com.welmerex.gaea.client.core.listener;

import android.view.animation.Animation;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Finishes closing a page when its close animation ends, as closePageAnimated does without one.
 */
class CloseAnimationListener implements Animation.AnimationListener {
	final PageStack stack;
	final HtmlPage2 page;
	final boolean oldPageAvalid;
	final boolean needDelete;
	final int pageIndex;

	CloseAnimationListener(PageStack pageStack, HtmlPage2 closingPage, boolean pageAvalid, boolean delete, int index) {
		stack = pageStack;
		page = closingPage;
		oldPageAvalid = pageAvalid;
		needDelete = delete;
		pageIndex = index;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		stack.closePage(page, stack.pages.size(), oldPageAvalid, needDelete, pageIndex);
		page.inAnimation = false;
	}
}
