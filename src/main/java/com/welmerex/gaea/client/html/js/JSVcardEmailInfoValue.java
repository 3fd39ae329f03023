package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * An e-mail address of a contact: type ("1" e-mail, "2" work, "3" home, "0" other) and
 * the address.
 */
public class JSVcardEmailInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -5338830190427730553L;

	private String type_;
	private String value_;

	public String jsGet_type() {
		return type_;
	}

	public void jsSet_type(String value) {
		this.type_ = value;
	}

	public String jsGet_value() {
		return value_;
	}

	public void jsSet_value(String value) {
		this.value_ = value;
	}

	@Override
	public String getClassName() {
		return "JSVcardEmailInfoValue";
	}
}
