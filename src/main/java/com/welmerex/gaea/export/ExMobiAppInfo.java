package com.welmerex.gaea.export;

/**
 * An installed app as the engine reports it to its host: id, name, dates, icons and home page.
 */
public class ExMobiAppInfo {
	public String appId;
	public String appName;
	public String date;
	public String description;
	public String homePageSrc;
	public String iconLogo;
	public String iconMain;
	public String iconSelectedLogo;
	public String version;
}
