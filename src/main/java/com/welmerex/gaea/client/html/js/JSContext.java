package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ContextFactory;

/**
 * The Rhino context of one page's {@link JScript}; besides what Rhino offers it runs a script
 * string in that page's scope and hands back its value.
 */
public class JSContext extends org.mozilla.javascript.Context {

	private final JScript script_;

	JSContext(ContextFactory factory, JScript script) {
		super(factory);
		this.script_ = script;
	}

	/** Evaluates a script string, e.g. "eval(\"({'a':'1'})\")", in the page scope. */
	public Object callFunction(String source) {
		synchronized (script_) {
			script_.enter();
			try {
				return evaluateString(script_.getScope(), source, "callFunction", 1, null);
			} finally {
				exit();
			}
		}
	}
}
