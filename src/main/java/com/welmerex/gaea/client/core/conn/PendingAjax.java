package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;

/**
 * A script ajax, download or form-submit call waiting for its reply; the reply is matched by id.
 */
class PendingAjax {
	final ConnectManager2 outer;
	int id;
	AjaxValueInfo info;
	JSDirectAjaxValue ajaxValue;
	JSDirectDownloadValue downloadValue;
	JSDirectFormSubmitValue formSubmitValue;

	PendingAjax(ConnectManager2 outer) {
		this.outer = outer;
	}
}
