package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.view.LoadingDialog;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * A request the connection module (code 46) sends to the gateway.
 */
public class NetRequest extends ActionEvent {
	public int L;
	public boolean O;
	public ShowMode Q;
	public String R;
	public Function U;
	public Function V;
	public String W;
	public Object action;
	public boolean ah;
	public boolean alternate;
	public boolean append;
	public boolean asDownload;
	public boolean async;
	public Object attachment;
	public boolean background;
	public byte[] body;
	public int bufferSize;
	public int cacheMode;
	public int cacheSize;
	public boolean cacheable;
	public Object callbackData;
	public Object callbackId;
	public String callbackName;
	public Object callbackTarget;
	public boolean cancelAll;
	public Object charset;
	public int connectTimeout;
	public int connectType;
	public long contentLength;
	public Object contentType;
	/** The session cookie the request is grouped by; "" when it has none. */
	public String cookie = "";
	public String[] cookies;
	public Object data;
	public int delayTime;
	public LoadingDialog dialog;
	public int dlgId;
	public String encoding;
	public boolean encrypt;
	public String errorCallback;
	public Object extraData;
	public Object extraData2;
	public Object extraData3;
	public Object extraParams;
	public HashMap<String,String> extras = new HashMap<String,String>();
	public String fallbackUrl;
	public String fileId;
	public long fileOffset;
	public int flag;
	public int flags;
	public AppLaunchRequest form;
	public ArrayList formDatas = new ArrayList();
	public AppLaunchRequest formRequest;
	public boolean gzip;
	public boolean hasFile;
	public ChannelSender headers = new ChannelSender();
	public String host;
	public int id;
	public boolean internal;
	public boolean isDirectUrl;
	public JSONObject jsonParams;
	public boolean keepAlive;
	/** The key that orders requests of the same key in the alternate queue; "" when it has none. */
	public String key = "";
	public HtmlView2 listener;
	public boolean loginFlag;
	public int maxSize;
	public int method;
	public int mode;
	public int netType;
	public int openMode;
	public Object openParams;
	public Object options;
	public boolean overwrite;
	public Object owner;
	public Object pageId;
	public ChannelSender params = new ChannelSender();
	public byte[] payload;
	public ChannelSender postParams;
	public int priority;
	public String progressMessage;
	public String progressTitle;
	public String pushIdentifier;
	public String rawUrl;
	public int readTimeout;
	public int recordMode;
	public int recvType;
	public String referer;
	public String reqCharset;
	public int requestFlag;
	public int requestMode;
	public int requestType;
	public Object retain;
	public int retry;
	public int retryCount;
	public String rspCharset;
	public String savePath;
	public boolean saveToFile;
	public int sendFlag;
	public Object sendType;
	public ChannelSender sender;
	public int sequenceId;
	public ShowMode showMode;
	public boolean showProcess;
	public boolean showProgress;
	public String sourceUrl;
	public boolean standalone;
	public Object startParams;
	public int startPos;
	public int storageType;
	public String successCallback;
	public int tag;
	public String target;
	public Object targetCharset;
	public int timeout;
	public int transferMode;
	public int type;
	public boolean useCache;
	public boolean useChannel;
	public String userAgent;
	public Object userData;
	public HtmlView2 view;
	public int windowIndex;

	public NetRequest() {
		super(46);
	}

	/** A request of the given type for the app appId. */
	public NetRequest(String appId, int type) {
		super(46);
		this.appId = appId;
		this.type = type;
	}
}
