package com.welmerex.gaea.client.app;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.ParamMap;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.core.conn.ConnResult;
import com.welmerex.gaea.client.core.conn.ConnectModule;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.net.http.HttpSender;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request in a connection queue: what the event asked for (copied by the managers), the HTTP
 * exchange that carries it to the gateway, and its finished state. send() runs the exchange and
 * onResponse hands the reply to the connect module as a NetResponse.
 */
public class ConnRequest {
	/** Told when a queued download is given up. */
	public interface CancelListener {
		void onCancel();
	}

	public int requestId;
	public int ownerId;
	public int eventType;
	public int type;
	public int cmdType;
	public int connType;
	public int connMode;
	public int status;
	/** The dialog id and request mode of the NetRequest (1: script ajax), handed back on its response. */
	public int dlgId;
	public int requestMode;
	public String appId;
	public String url;
	public String rawUrl;
	public String key;
	public String cookie;
	public String encoding;
	public String reqCharset;
	public String fileName;
	public String fileId;
	public String filePath;
	public String savePath;
	public String sourceUrl;
	public String referer;
	public String userAgent;
	public String contentType;
	public String dataType;
	public String progressTitle;
	public String progressMessage;
	public String callbackName;
	public String errorCallback;
	public String successCallback;
	public String target;
	public Object callbackId;
	public Object method;
	public Object owner;
	public Object tag;
	public Object options;
	public Object listener;
	public Object userData;
	public String extra;
	public Object uploadCallback;
	public CancelListener cancelListener;
	public byte[] body;
	public byte[] payload;
	public ChannelSender params;
	public ChannelSender headers;
	public ChannelSender postParams;
	public ChannelSender fileParams;
	public FormData formData;
	public ArrayList formDatas;
	public JSONObject jsonParams;
	public JSFormResponse formResponse;
	public AppLaunchRequest form;
	public HtmlPage2 page;
	public HtmlView2 view;
	public LoadingDialog dialog;
	public LoadingDialog loadingDialog;
	public int windowIndex;
	public int timeout;
	public int readTimeout;
	public int connectTimeout;
	public int retryCount;
	public int retry;
	public int transferMode;
	public long fileOffset;
	public int fileSize;
	public int downloadType;
	public int downloadedLength;
	public long contentLength;
	public int cacheMode;
	public int cacheSize;
	public int priority;
	public int flag;
	public int netType;
	public Object sendType;
	public int recvType;
	public int recordMode;
	public int storageType;
	public ShowMode showMode;
	public int maxSize;
	public int bufferSize;
	public int delayTime;
	public boolean background;
	public boolean hideProgress;
	public boolean saveToFile;
	public boolean overwrite;
	public boolean useCache;
	public boolean append;
	public boolean cancelAll;
	public boolean keepAlive;
	public boolean gzip;
	public boolean encrypt;
	public boolean redirectDownload;
	public boolean notifyOnCancel;
	public boolean canceled;
	public boolean cancelled;
	public boolean simple;
	public boolean showProcess;
	public boolean dialogShown;
	public boolean chained;
	public boolean needProgress = true;
	/** the exchange of a queue request (ConnectManager), set by createConnection() */
	public HttpSender connection;
	/** the exchange of a script request (ConnectManager2) */
	public HttpSender sender;
	private HttpSender task;
	private volatile boolean finished;
	private String targetUrl;
	private boolean toGateway;
	private Map<String, String> sendHeaders;

	public void setTask(HttpSender task) {
		this.task = task;
	}

	public void setSender(HttpSender sender) {
		this.sender = sender;
	}

	/** Makes the task given by setTask the live connection of this request and prepares it. */
	public void createConnection() {
		this.connection = task;
		prepare();
	}

	public void setPersistent(boolean persistent) {
		if (connection != null) {
			connection.setPersistent(persistent);
		}
	}

	public boolean isCompleted() {
		return finished;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** Marks the request done and closes the dialog that was shown for it. */
	public void complete(boolean done) {
		this.finished = done;
		if (done) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Works out where the request goes and what headers it carries: an explicit url that is a
	 * gateway address, or any url of a direct request (ConnectManager2's, which has no queue
	 * connection), is used as it is; anything else goes to the gateway's command url with the
	 * target in the "url" header. Headers are the device headers, the request's params and headers,
	 * the event type as "cmdtype", and the session cookie.
	 */
	public void prepare() {
		int kind = type != 0 ? type : (eventType != 0 ? eventType : cmdType);
		String serverUrl = AppConfig2.getInstance().getServerUrl(kind);
		Map<String, String> hs = new LinkedHashMap<String, String>();
		Map device = RequestHeaders.getHeaders();
		for (Iterator it = device.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() != null) {
				hs.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		copy(params, hs);
		copy(headers, hs);
		copy(jsonParams, hs);
		hs.put("cmdtype", String.valueOf(kind));
		if (appId != null && appId.length() > 0 && !hs.containsKey("appid")) {
			hs.put("appid", appId);
		}
		String sessionCookie = cookie;
		boolean gatewayCookie = false;
		if (sessionCookie == null || sessionCookie.length() == 0) {
			sessionCookie = AppConfig2.getInstance().cookie;
			gatewayCookie = true;
		}
		if (sessionCookie != null && sessionCookie.length() > 0) {
			hs.put("Cookie", sessionCookie);
		}
		if (userAgent != null && userAgent.length() > 0) {
			hs.put("User-Agent", userAgent);
		}
		if (referer != null && referer.length() > 0) {
			hs.put("Referer", referer);
		}
		String dest = url;
		if (dest != null && dest.startsWith("directurl:")) {
			dest = dest.substring(10);
		}
		if (dest != null && (dest.startsWith(serverUrl) || connection == null && dest.startsWith("http"))) {
			targetUrl = dest;
			// the gateway is the whole host of its command url, as for the WebView cookie
			toGateway = dest.startsWith(serverUrl.replace("/process/c", "/"));
		} else {
			targetUrl = serverUrl;
			toGateway = true;
			if (dest != null && dest.length() > 0) {
				hs.put("url", dest);
			}
		}
		if (gatewayCookie && !toGateway) {
			// the gateway's session cookie stays with the gateway
			hs.remove("Cookie");
		}
		sendHeaders = hs;
	}

	private static void copy(ChannelSender from, Map<String, String> to) {
		if (from == null) {
			return;
		}
		for (int i = 0; i < from.size(); i++) {
			String name = from.getName(i);
			String value = from.getValue(i);
			if (name != null && name.length() > 0 && value != null) {
				to.put(name, value);
			}
		}
	}

	/** The JSON parameters go out like the others: each named value as one pair. */
	private static void copy(JSONObject from, Map<String, String> to) {
		if (from == null) {
			return;
		}
		for (Iterator it = from.keys(); it.hasNext();) {
			String name = String.valueOf(it.next());
			Object value = from.opt(name);
			if (name.length() > 0 && value != null && value != JSONObject.NULL) {
				to.put(name, String.valueOf(value));
			}
		}
	}

	/**
	 * Runs the exchange and, unless the request was cancelled, posts the result to the UI thread,
	 * where onResponse hands it on; script requests get theirs even on failure, so their fail
	 * callbacks run. A session cookie in the reply becomes the client's cookie. Returns false when
	 * nothing came back.
	 */
	public boolean send(Context context) {
		HttpSender exchange = connection != null ? connection : sender;
		if (exchange == null || finished) {
			return false;
		}
		if (targetUrl == null) {
			prepare();
		}
		int code;
		try {
			code = exchange.execute(targetUrl, sendHeaders);
		} catch (IOException e) {
			code = -1;
		}
		if (canceled || cancelled || exchange.isCancelled()) {
			complete(true);
			return false;
		}
		boolean ok = code > 0;
		String setCookie = exchange.headers.get("set-cookie");
		if (toGateway && setCookie != null && setCookie.length() > 0) {
			int semi = setCookie.indexOf(';');
			AppConfig2.getInstance().setCookie(semi > 0 ? setCookie.substring(0, semi) : setCookie);
		}
		if (code == 200 && eventType == 5 && isSetup() && exchange.body != null) {
			// an install or update package: kept where the setup unpacks it from
			filePath = AppUtil.resolvePath("tmp", "appinfo.dat");
			if (!FileUtil.writeFile(filePath, exchange.body)) {
				filePath = null;
			}
		}
		if (code == 200 && eventType == 9 && listener == null && exchange.body != null) {
			// a download link (a chart's data request has its chart as listener): the file goes to the download
			// folder under its name, recorded as a finished download
			String link = params.get("url");
			filePath = AppUtil.getFilePath("download", fileName != null && fileName.length() > 0 ? fileName : AppUtil.getFileName(link));
			if (FileUtil.writeFile(filePath, exchange.body)) {
				DownloadManager.getInstance(null).addRecord(requestId, link, DownloadManager.DOWNLOAD_TAG, filePath, exchange.body.length);
			}
		}
		if (code == 200 && type == 105 && exchange.body != null) {
			// a direct download: kept in a file of its own, which the connect manager moves where it goes
			filePath = AppUtil.resolvePath("tmp", "download" + requestId + ".dat");
			FileUtil.writeFile(filePath, exchange.body);
		}
		if (ok || connection == null) {
			ConnResult result = new ConnResult();
			result.status = code;
			result.data = exchange.body != null ? exchange.body : new byte[0];
			result.headers = new ParamMap();
			for (Map.Entry<String, String> e : exchange.headers.entrySet()) {
				result.headers.put(e.getKey(), e.getValue());
			}
			result.errorMessage = exchange.headers.get("errormessage");
			AppUtil.handler.post(new ConnResultRunnable(this, result));
		}
		complete(true);
		return ok;
	}

	/**
	 * Hands a reply on as a NetResponse of this request's type, carrying the id the event that
	 * asked for it had (ownerId) so the asking module can match it, or the queue's id when the
	 * event had none. App, login, version and script replies go to the logic module (2), page and
	 * file replies to the data module (1).
	 */
	public void onResponse(int code, ParamMap replyHeaders, byte[] data) {
		if (listener instanceof HtmlView2) {
			// a view's own request (a chart's data): the answer goes to the view that asked
			((HtmlView2) listener).onBytesReceived(data, -1, -1, url);
			return;
		}
		boolean script = connection == null;
		int kind = script ? type : eventType;
		NetResponse response = new NetResponse();
		response.requestId = ownerId != 0 ? ownerId : requestId;
		response.eventType = kind;
		response.action = kind == 5 ? (isSetup() ? 9 : 11) : kind;
		response.appId = appId;
		response.owner = owner;
		response.tag = tag;
		response.payload = payload;
		response.background = background;
		response.view = view;
		response.url = url;
		response.dlgId = dlgId;
		response.requestMode = requestMode;
		response.appFile = filePath;
		response.filePath = filePath;
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				response.params.put(params.getName(i), params.getValue(i));
			}
		}
		response.status = code;
		response.responseCode = code;
		response.headers = replyHeaders;
		String contentType = replyHeaders.get("content-type");
		response.charset = charsetOf(contentType);
		response.subType = isPage(contentType) ? 1 : 2;
		response.body = data;
		response.rawData = data;
		response.data = data;
		int module;
		switch (kind) {
		case 5:
		case 8:
		case 12:
		case 13:
		case 104:
		case 105:
		case 106:
		case 108:
			module = 2;
			break;
		default:
			module = 1;
			break;
		}
		ConnectModule.getInstance().aSend(module, response, GaeaManager.getAppContext());
	}

	/**
	 * Whether this app request (type 5) asked for an install (its "action" is 2) rather than the
	 * app list (action 1); the logic module tells the answers apart by action 9 and 11.
	 */
	private boolean isSetup() {
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				if ("action".equals(params.getName(i))) {
					return "2".equals(params.getValue(i));
				}
			}
		}
		return false;
	}

	/** The charset named in a content type, or "" when it names none. */
	private static String charsetOf(String contentType) {
		if (contentType == null) {
			return "";
		}
		int pos = contentType.toLowerCase().indexOf("charset=");
		if (pos < 0) {
			return "";
		}
		String cs = contentType.substring(pos + 8);
		int end = cs.indexOf(';');
		return (end >= 0 ? cs.substring(0, end) : cs).trim();
	}

	private static boolean isPage(String contentType) {
		if (contentType == null) {
			return true;
		}
		String t = contentType.toLowerCase();
		return t.startsWith("text/") || t.contains("xml") || t.contains("html");
	}
}
