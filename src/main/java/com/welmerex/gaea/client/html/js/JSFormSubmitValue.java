package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.net.AjaxManager;

/**
 * A script form submit sent through the gateway (AjaxManager); file fields are uploaded.
 */
public class JSFormSubmitValue extends JSRequestValue {

	private static final long serialVersionUID = -7714327262606311346L;

	public JSFormSubmitValue() {
	}

	public JSFormSubmitValue(JSWindowValue window, Object[] args) {
		super(window, args);
	}

	@Override
	public void jsFunction_send() {
		AjaxManager.getInstance().sendFormSubmit(this);
	}

	/** Adds a field: type 1 is a file (its value a path), 0 text. */
	public void jsFunction_addField(String name, String value, int type) {
		DirectFormSubmitInfo info = new DirectFormSubmitInfo();
		info.name_ = name != null ? name : "";
		info.value_ = value != null ? value : "";
		info.type_ = type;
		ajaxInfo.directSubmitDatas_.add(info);
	}

	@Override
	public String getClassName() {
		return "JSFormSubmitValue";
	}
}
