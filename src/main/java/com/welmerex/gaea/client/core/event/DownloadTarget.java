package com.welmerex.gaea.client.core.event;

/**
 * What a download is for: the page manager writes the bytes to the image cache when
 * cacheToFile is set, else hands them to onDownloaded.
 */
public abstract class DownloadTarget {
	public boolean cacheToFile;

	public abstract void onDownloaded(byte[] data, Object type, Object encoding, Object tag);
}
