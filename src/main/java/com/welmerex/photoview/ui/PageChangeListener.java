/*
 * Feeds ViewPager scroll and selection events back into the shared fields of a ViewPagerActivity.
 * Coming to rest resets pagingDirection to IDLE, and a user drag at the first or last item shows
 * an edge toast. Each selection steps the 1-based currentPage, refreshes the page counter and may
 * preload the neighbour in the direction of travel.
 */
package com.welmerex.photoview.ui;

import com.welmerex.xloc.log.Logger;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final ViewPagerActivity activity;
	
	PageChangeListener(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 1 is ViewPager.SCROLL_STATE_DRAGGING, which onPageScrolled checks to tell a user
		// drag from a programmatic move.
		activity.scrollState = state;
	}

	@Override
	public void onPageScrolled(int selectIndex, float positionOffset,
			int positionOffsetPixels) {

		if(activity.isZero(positionOffset)) {
			positionOffset = 0;
		}
		if (positionOffset == 0) {
			// 页面停止滚动
			activity.pagingDirection = PagingDirection.IDLE;
		}

		if (selectIndex == 0) {
			// 滚动到首页了
			if (positionOffsetPixels == 0 && activity.scrollState == 1) {
				// 用户滚动
				activity.showBeginToast();
			}
		} else if (selectIndex == activity.totalPage - 1) {
			// 滚动到最后一页了
			if (positionOffsetPixels == 0 && activity.scrollState == 1) {

				// 用户滚动
				activity.showEndToast();
			}
		}
	}

	@Override
	public void onPageSelected(int selectIndex) {
		Logger.log("jdoe&&&&&&==selectIndex==="+selectIndex);
		Logger.log("jdoe&&&&&&==currentPage_pre==="+activity.currentPage);
		int preLoadPageNum = 0;
		// On a jump (skipNextSelect or jumpPending), currentPage is left as the caller set it, and
		// swipes step it by one. The direction comes from comparing the new index with
		// lastSelectedPage: last 3 and new 2 turn currentPage 4 into 3 and preload page 2. The
		// first selection, with lastSelectedPage still -1, counts as forward.
		if (activity.skipNextSelect || activity.jumpPending) {
			// 页面跳转时，不做页面预加载
			preLoadPageNum = 0;
		} else {
			// 页面滚动时，更新当前页并计算预加载页

			if (activity.lastSelectedPage != -1
					&& activity.lastSelectedPage > selectIndex) {
				activity.currentPage--;
				if (activity.currentPage <= 1) {
					activity.currentPage = 1;
				}
				preLoadPageNum = activity.currentPage - 1;
			} else {
				activity.currentPage++;
				if (activity.currentPage >= activity.totalPage) {
					activity.currentPage = activity.totalPage;
				}
				preLoadPageNum = activity.currentPage + 1;
			}


		}

		activity.lastSelectedPage = selectIndex;
		Logger.log("jdoe&&&&&&==currentPage_end==="+activity.currentPage);
		activity.pageText.setText(activity.currentPage + "/" + activity.totalPage);

		// skipNextSelect covers a single selection, while jumpPending stays set until
		// onPreloadFinished clears it.
		activity.skipNextSelect = false;
		if (activity.preloadNeeded) {
			if (preLoadPageNum >= 1 && preLoadPageNum <= activity.totalPage) {
				activity.adapter.preloadPage(preLoadPageNum, "1");
			}
		}
	}

}
