/*
 * Delivers a prepared page request from the UI handler. While the app is in the foreground it is
 * sent to dispatcher module 0 as an event; otherwise AppUtil.openPage opens it directly.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.util.AppUtil;

class ResponseRunnable
implements Runnable
{
	/**
	 * In ConnectModule.handleMessages, this carries a page marked fromLocal, whose content was
	 * read from a local file.
	 */
	final OpenPageRequest response;
	final Context context;
	final ConnectModule outer;
	ResponseRunnable(ConnectModule paramConnectModule, OpenPageRequest paramRequest, Context paramContext)
	{
		this.outer = paramConnectModule;
		this.response = paramRequest;
		this.context = paramContext;
	}
	@Override
	public void run()
	{
		if (AppUtil.isForeground(GaeaManager.appContext))
			MessageDispatcher.getInstance().sendEvent(0, this.response, this.context);
		else
			AppUtil.openPage(this.response, this.context);
	}
}
