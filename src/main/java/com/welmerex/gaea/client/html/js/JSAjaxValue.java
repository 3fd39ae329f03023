package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.net.AjaxManager;

/**
 * A script ajax request sent through the gateway (AjaxManager); its callbacks get this object.
 */
public class JSAjaxValue extends JSRequestValue {

	private static final long serialVersionUID = 5528810236018391650L;

	public JSAjaxValue() {
	}

	public JSAjaxValue(JSWindowValue window, Object[] args) {
		super(window, args);
	}

	@Override
	public void jsFunction_send() {
		AjaxManager.getInstance().sendJSAjax(this);
	}

	@Override
	public String getClassName() {
		return "JSAjaxValue";
	}
}
