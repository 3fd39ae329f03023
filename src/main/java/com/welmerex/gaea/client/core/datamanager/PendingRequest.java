package com.welmerex.gaea.client.core.datamanager;

import com.welmerex.gaea.client.core.event.EventModule;

/**
 * A page, file or session request sent to the connections and waiting for its reply, matched by
 * requestId: what to do with the reply (open it as a page, hand it to a download, forward it to a
 * module or listener) and where.
 */
class PendingRequest {
	int requestId;
	/** the request kind as the connections know it (15 file preview, 18 session, ...) */
	int kind;
	int requestType;
	int requestFlag;
	/** the module a session reply is forwarded to */
	int targetId;
	int pageIndex;
	boolean directOpen;
	boolean isLocal;
	boolean isDownload;
	byte[] payload;
	Object tag;
	String url;
	String sourceUrl;
	String pageUrl;
	String method;
	String extra;
	String downloadUrl;
	String pushIdentifier;
	String channelId;
	String sessionKey;
	String fileType;
	String pageNum;
	String md5;
	String extraInfo;
	String srcFileUrl;
	String originalFileUrl;
	EventModule listener;
}
