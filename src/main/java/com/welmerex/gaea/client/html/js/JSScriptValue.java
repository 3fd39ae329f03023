package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script objects that hold something (a database, a view) which must be let go when
 * their page is destroyed; {@link JScript#onDestroyed()} calls {@link #onDestroy()} on each.
 */
public abstract class JSScriptValue extends ScriptableObject {

	private static final long serialVersionUID = 2375120418417262117L;

	/**
	 * Lets go of what the object holds; subclasses add their own and call this first. The base
	 * part cuts the object off the page scope so the page can be collected.
	 */
	public void onDestroy() {
		setParentScope(null);
		setPrototype(null);
	}
}
