package com.welmerex.gaea.client.app;

/**
 * One row of the opened-files cache: the source url, the local copy and when it was stored.
 */
public class OpenFileEntry {
	public String url;
	public String fileName;
	public String updateTime;
}
