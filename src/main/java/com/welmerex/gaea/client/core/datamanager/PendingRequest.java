package com.welmerex.gaea.client.core.datamanager;

import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.HtmlView2;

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
	/** the view a download's bytes are handed to, and the page it is on */
	HtmlView2 target;
	HtmlPage2 page;
	/** the bytes go to the image cache before the target is told */
	boolean needCache;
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
