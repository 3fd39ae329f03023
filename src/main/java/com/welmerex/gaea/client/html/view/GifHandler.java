/*
 * Runs on the thread whose looper the handler was bound to when the view created it, turning each
 * frame notice from the draw thread into a page event, or stopping the animation once the page is
 * gone or hidden.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage2;

class GifHandler extends Handler
{
	final GifImgView view;

	GifHandler(GifImgView gifview)
	{
		view = gifview;
	}

	@Override
	public void handleMessage(Message msg)
	{
		HtmlPage2 page = view.getPage();
		if (page != null && page.visibleFlag)
		{
			HtmlPage2 current = view.getPage();
			if ((current == null) || (current.visibleFlag && !current.suspended))
			{
				HtmlView2.lastActionTime = System.currentTimeMillis();
				BackPressEvent event = new BackPressEvent();
				event.view = null;
				event.page = current;
				PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
				// 当前页面显示对话框时不刷新
				if (pm == null || pm.currentStack() == null || pm.currentStack().getCurrentPage() == null
						|| !pm.currentStack().getCurrentPage().dialogShowing)
				{
				    GaeaManager.getInstance().dispatchEvent(event);
				}
			}
		}
		else
		{
			view.stopDrawThread();
		}
	}
}
