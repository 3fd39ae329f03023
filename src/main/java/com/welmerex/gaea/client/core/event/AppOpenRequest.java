package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.config.ChannelSender;

/**
 * Asks the data manager (code 22) to load a page or resource; the answer goes back to the page or
 * listener.
 */
public class AppOpenRequest extends ActionEvent {
	public Object attachment;
	/** a download in the background: the bytes go to listener instead of opening as a page */
	public boolean background;
	public boolean binaryResponse;
	public Object callbackData;
	public Object callbackTarget;
	public boolean cancelable;
	public String content;
	public boolean directOpen;
	public String fallbackUrl;
	public boolean fromGroup;
	public boolean initialLoad;
	public boolean isFrame;
	public boolean isImage;
	public boolean isImageRequest;
	public boolean isLocal;
	public int kind;
	/** the view a download's bytes are handed to (onBytesReceived) */
	public HtmlView2 listener;
	public String method;
	public int mode;
	public boolean needCache;
	public String netExtra;
	/** where the page opens, as OpenPageRequest.openMode */
	public int openMode;
	public Object pageId;
	public String pageUrl;
	public ChannelSender params = new ChannelSender();
	public int priority;
	public int requestFlag;
	public int requestType;
	public int retryCount;
	public int sendFlag;
	public boolean showLoading;
	public boolean showProgress;
	public HtmlPage2 sourcePage;
	public String sourceUrl;
	public int tag;
	public int timeout;
	/** The unique id of the page that asks. */
	public String hostId;

	public AppOpenRequest() {
		super(22);
	}

	/**
	 * The data manager asks the gateway for pageUrl (an app id or url) with request kind kind.
	 */
	public AppOpenRequest(String pageUrl, int kind) {
		super(22);
		this.pageUrl = pageUrl;
		this.kind = kind;
	}
}
