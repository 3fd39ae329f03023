package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * A file choice a page script waits on: the file chooser page fills in the chosen path and calls
 * the callback with it.
 */
public class JSFileChoiceValue extends ScriptableObject {

	private static final long serialVersionUID = -4212364300581373013L;

	/** The chosen file's path. */
	public String value_;

	/** Called with the chosen path. */
	public Function onCallBack_;

	public String jsGet_value() {
		return value_;
	}

	public void jsSet_onCallback(Function cb) {
		onCallBack_ = cb;
	}

	@Override
	public String getClassName() {
		return "FileChoice";
	}
}
