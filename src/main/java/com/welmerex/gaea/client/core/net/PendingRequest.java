package com.welmerex.gaea.client.core.net;

import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSAjaxValue;
import com.welmerex.gaea.client.html.js.JSFormSubmitValue;
import com.welmerex.gaea.client.html.js.WebRequestHolder;

/**
 * A script web request, ajax call or form submit sent through the gateway and waiting for its
 * reply, which is matched by dialog id.
 */
class PendingRequest {
	final AjaxManager outer;
	int dlgId;
	WebRequestHolder holder;
	AjaxValueInfo info;
	JSAjaxValue ajaxValue;
	JSFormSubmitValue formValue;

	PendingRequest(AjaxManager outer) {
		this.outer = outer;
	}
}
