package com.welmerex.xpush.data;

/**
 * One push message as the message store keeps it: its record id (also its notification id), the
 * server's push id, the document it points to and the app page that opens it.
 */
public class PushInfo {
	public int recordId;
	public String pushId = "";
	public long docId = -1;
	public String title = "";
	public String channel = "";
	public String appId = "";
	public String pageUrl = "";
	/** "true" when the message carries an attachment. */
	public String hasAttach = "false";
	public String receiveDate = "";
	public boolean read;
}
