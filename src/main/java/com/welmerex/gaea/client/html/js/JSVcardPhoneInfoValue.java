package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A phone number of a contact: type ("1" mobile, "2" telephone, "3" work, "4" home,
 * "5" fax, "6" pager, "7" car, "0" other) and the number.
 */
public class JSVcardPhoneInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 6317722450167733271L;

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
		return "JSVcardPhoneInfoValue";
	}
}
