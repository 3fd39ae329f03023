package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * A script function kept together with the engine of its page, so that Java code (an alert's
 * buttons, a share answer) can call it back later on the main thread.
 */
public class JsCallBack {

	private final JScript script_;

	private final Function function_;

	public JsCallBack(JScript script, Function function) {
		this.script_ = script;
		this.function_ = function;
	}

	public Function getFunction() {
		return function_;
	}

	/** Calls the function with the arguments. */
	public void call(Object[] args) {
		if (script_ != null && function_ != null) {
			script_.callUIJSFunction(function_, args);
		}
	}
}
