package com.welmerex.gaea.client.app;

/**
 * The stored record of a partly or fully downloaded file: where it is kept and how big it is.
 */
public class DownloadInfo {
	public int taskId;
	public String fileId;
	public String tag;
	public String filePath;
	public long totalSize;
	public long downloadedSize;
}
