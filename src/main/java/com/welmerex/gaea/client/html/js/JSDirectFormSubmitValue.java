package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager2;

/**
 * A script form submit straight to the target server (ConnectManager2), multipart when it has files.
 */
public class JSDirectFormSubmitValue extends JSRequestValue {

	private static final long serialVersionUID = 3305950960591045284L;

	public JSDirectFormSubmitValue() {
	}

	public JSDirectFormSubmitValue(JSWindowValue window, Object[] args) {
		super(window, args);
	}

	@Override
	public void jsFunction_send() {
		ConnectManager2.getInstance(3).sendFormSubmit(this);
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
		return "JSDirectFormSubmitValue";
	}
}
