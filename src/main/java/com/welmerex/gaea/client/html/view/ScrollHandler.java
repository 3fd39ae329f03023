/*
 * Processes message 1030, which ScrollView.onDraw sends while a fling is active and the offset is
 * nonzero. If the container's needsLayout2 is set, it cancels the active scroller and pins
 * scrollOffsetY to the top or bottom edge when the container has neither that edge's refresher nor
 * a page list view. It then posts onScrollChanged for that edge to AppUtil.handler; otherwise it
 * ends the fling.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

//panel scrollButton触发的边界事件,模拟一个scroll事件
class ScrollHandler extends Handler{
	final PullRefreshContainer2 container;
	
	ScrollHandler(PullRefreshContainer2 pcontainer) {
		this.container = pcontainer;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1030:
			if (container.needsLayout2) {
				try {
					if(container.activeScroller != null) {
						container.cancelFling(container.activeScroller);
					}					

					if (container.scrollOffsetY >= 0) {
						if(container.topRefresher == null && container.getPage().listView == null){
							container.scrollOffsetY = 0;
							AppUtil.handler.post(new Runnable() {
								public void run() {
									container.onScrollChanged(HtmlPage2.SCROLL_TOP);
								}
							});
						}
					}
					// Offsets are zero or negative when scrolled; the bottom is reached when
					// scrolled distance plus viewport covers the content, e.g. viewport 400,
					// content 1000, offset -650 gives 1050 >= 1000 and is clamped to 400 - 1000 =
					// -600.
					if((container.scrollOffsetY<0)&&((Math.abs(container.scrollOffsetY) +
							container.viewportSize.height)>= container.contentSize.height)){
						if(container.bottomRefresher == null && container.getPage().listView == null){
							if(container.contentSize.height>0){
								container.scrollOffsetY = container.viewportSize.height
										- container.contentSize.height;
							}
							AppUtil.handler.post(new Runnable() {
								public void run() {
									container.onScrollChanged(HtmlPage2.SCROLL_BOTTOM);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	else {
				// Clearing flinging stops onDraw from posting further messages.
				container.flinging = false;
				container.activeScroller = null;
			}
			break;
		default:
			break;
		}
	}
	
}
