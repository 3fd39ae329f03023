package com.welmerex.gaea.client.app;

/**
 * A row of the download manager: a file being fetched (list 0) or already fetched (list 1).
 */
public class DownloadTask {
	public int taskId;
	public String fileId;
	public String tag;
	public String filePath;
	public String fileName;
	public long totalSize;
	public long downloadedSize;

	/** "done / total" in readable units, e.g. "512.0 KB / 2.0 MB". */
	public String getProgressText() {
		return formatSize(downloadedSize) + " / " + formatSize(totalSize);
	}

	static String formatSize(long bytes) {
		if (bytes < 1000) {
			return bytes + " B";
		}
		float kb = bytes / 1024f;
		if (kb < 1024) {
			return String.format("%.1f", kb) + " KB";
		}
		return String.format("%.1f", kb / 1024) + " MB";
	}
}
