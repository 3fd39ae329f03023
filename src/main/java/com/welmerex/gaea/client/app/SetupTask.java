package com.welmerex.gaea.client.app;

import android.content.Context;

import org.mozilla.javascript.Function;

/**
 * What one app install or update needs: the app, where its package was saved, how it is applied
 * and whom to tell when it is done.
 */
public class SetupTask {
	public SrvManager manager;
	public Context context;
	public String appId;
	public String appPath;
	/** the downloaded package that finishSetup unpacks; the default temp file when empty */
	public String infoPath;
	public boolean isCurrentApp;
	/** true when the package is a difference against the installed version */
	public boolean diffUpgrade;
	/** non-zero to tell the user how much was updated */
	public int mode;
	public double resourceSize;
	public Object updateInfo;
	public int updateType;
	public Function callback;

	public SetupTask(SrvManager manager) {
		this.manager = manager;
	}
}
