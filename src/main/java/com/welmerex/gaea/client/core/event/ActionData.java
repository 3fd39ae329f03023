package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.export.ExMobiEngineListener;

/**
 * A script action ("script:close", "script:exit", ...) for the logic manager (code 17).
 */
public class ActionData extends ActionEvent {
	public boolean data;
	public ExMobiEngineListener listener;
	public boolean promptUser;
	public String script;

	public ActionData() {
		super(17);
	}
}
