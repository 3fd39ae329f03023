package com.welmerex.gaea.client.core.model;

/**
 * A handwriting record: its file, folder, type and update time.
 */
public class HandWritingInfo {
	public String fileName;
	public String folderName;
	public String type;
	public String updateTime;
}
