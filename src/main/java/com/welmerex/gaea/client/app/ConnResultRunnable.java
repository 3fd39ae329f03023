/*
 * Passes a finished connection result to its ConnRequest. When the result also carries a non-empty
 * error message, it raises an info alert through message processor 3. The request's onResponse
 * always runs first with status, headers and data, even when an error message is present.
 */
package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.MessageDispatcher;

class ConnResultRunnable implements Runnable {

	final ConnRequest request;

	final com.welmerex.gaea.client.core.conn.ConnResult result;

	ConnResultRunnable(ConnRequest cr, com.welmerex.gaea.client.core.conn.ConnResult cresult) {
		request = cr;
		result = cresult;

	}

	public void run() {
		// 响应处理
		request.onResponse(result.status, result.headers, result.data);
		// A null or empty error message skips the alert, but the response callback above has
		// already run in either case.
		if (result.errorMessage != null && result.errorMessage.length() > 0) {
			//用于显示前端的信息
			AlertMessage alertmsg = new AlertMessage(
					AlertType.ALERT_INFO, StringResources.getString(
							"EXMOBI_RES_MSG_TIP", GaeaManager.getAppContext()),
					result.errorMessage, null, "", null);
			// These two fields are set on the alert before aSend hands it to processor 3: the
			// connection flag, and the request URL as the page URL.
			alertmsg.fromConnection = true;
			alertmsg.pageUrl = request.url;
			MessageDispatcher.getInstance().getProcessor(3)
					.aSend(0, alertmsg, GaeaManager.getAppContext());
		}
		
	}
}
