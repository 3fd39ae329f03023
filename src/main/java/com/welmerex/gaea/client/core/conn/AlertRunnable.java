/*
 * Shows a connection-failure message on the UI thread. When run, it resets the current main page
 * view, if one exists, and then shows an info alert with the stored message, titled with the tip
 * string resource.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;

class AlertRunnable
implements Runnable
{
	final String message;
	final Context context;
	final ConnectModule outer;
	AlertRunnable(ConnectModule paramConnectModule, String paramString, Context paramContext)
	{
		this.outer = paramConnectModule;
		this.message = paramString;
		this.context = paramContext;
	}
	@Override
	public void run()
	{
		// Module 0 of the dispatcher is cast to PageManager. mainView is checked because it can be
		// null, so the reset is skipped and the alert still shows.
		PageManager pageManager = (PageManager)MessageDispatcher.getInstance().getModule(0);
		if(pageManager.mainView != null)
			pageManager.mainView.resetState();
		AppUtil.showAlert(AlertType.ALERT_INFO, this.message, StringResources.getString("EXMOBI_RES_MSG_TIP", this.context), "", this.context);
	}
}
