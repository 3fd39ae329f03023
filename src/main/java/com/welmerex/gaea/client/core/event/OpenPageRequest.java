package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Asks the page manager (code 4) to open a page.
 */
public class OpenPageRequest extends ActionEvent {
	public boolean addHistory;
	public int animation;
	public Object cacheData;
	public int cacheMode;
	public boolean cacheable;
	public boolean cached;
	public String channelId = "";
	public boolean closeCurrent;
	public Object closeOnExit;
	public String content;
	public boolean directOpen;
	public EventModule eventModule;
	public Object extraParams;
	public boolean fromLocal;
	public boolean fullScreen;
	public String groupPage;
	public String html;
	public boolean initApp;
	public String jsonData;
	public String localPath;
	public boolean newStack;
	public Object openFlag;
	public boolean openInNewActivity;
	/** where the page goes in its stack: 0 replaces the current page, 1 goes above it, 2 replaces its parent */
	public int openMode;
	public int openType;
	public String pageData;
	public Object pageId;
	public String pageName;
	public int pageType;
	public String pageUrl;
	public HashMap<String,String> params = new HashMap<String,String>();
	public ByteArrayOutputStream postData;
	public String pushIdentifier = "";
	public String rawContent;
	public boolean reload;
	public String requestId;
	public Object sender;
	public String source;
	public String sourceId;
	public HtmlView2 sourceView;
	public int transition;
	public Object userData;
	public int windowId;

	public OpenPageRequest() {
		super(4);
	}
}
