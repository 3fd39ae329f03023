package com.welmerex.gaea.client.core.event;

/**
 * Asks for a file browser page that picks a file or directory.
 */
public class FileBrowseRequest extends ActionEvent {
	public String action;
	public Object baseDir;
	public Object browserIndex;
	public String defaultPath;
	public String directory;
	public String filter;
	public String mode;
	public String pageName;
	public Object pageUrl;
	public boolean showClose;
	public boolean showDialog;
	public boolean showHidden;
	public String source;
	public String startDir;
	public String title;
	/** The unique id of the page that asks. */
	public String hostId;
}
