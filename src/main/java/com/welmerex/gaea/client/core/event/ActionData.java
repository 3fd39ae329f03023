package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.export.ExMobiEngineListener;

import org.mozilla.javascript.Function;

/**
 * A script action ("script:close", "script:exit", ...) for the logic manager (code 17).
 */
public class ActionData extends ActionEvent {
	public boolean data;
	public ExMobiEngineListener listener;
	public boolean promptUser;
	public String script;
	/** The file name a download link gives. */
	public String title;
	public String signature;
	public Function successCallback;
	public Function failCallback;
	/** Set when an update runs without the user asking for it. */
	public boolean automatic;
	public String charset;

	public ActionData() {
		super(17);
	}
}
