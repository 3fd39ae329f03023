package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager2;

/**
 * A script ajax request sent straight to the target server (ConnectManager2), not through the gateway.
 */
public class JSDirectAjaxValue extends JSRequestValue {

	private static final long serialVersionUID = -2651905302611542006L;

	public JSDirectAjaxValue() {
	}

	public JSDirectAjaxValue(JSWindowValue window, Object[] args) {
		super(window, args);
	}

	@Override
	public void jsFunction_send() {
		ConnectManager2.getInstance(2).sendAjax(this);
	}

	@Override
	public String getClassName() {
		return "JSDirectAjaxValue";
	}
}
