package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * One cache entry as getCaches hands it to script: its key and value.
 */
public class JSCacheInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -2202542400573436720L;

	private String key_;
	private String value_;

	public String jsGet_key() {
		return key_;
	}

	public void jsSet_key(String value) {
		this.key_ = value;
	}

	public String jsGet_value() {
		return value_;
	}

	public void jsSet_value(String value) {
		this.value_ = value;
	}

	@Override
	public String getClassName() {
		return "JSCacheInfoValue";
	}
}
