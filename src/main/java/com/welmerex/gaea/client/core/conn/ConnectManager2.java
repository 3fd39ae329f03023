/*
 * Queues HTTP requests that pages start from script (ajax calls, downloads, form submits and URL
 * loads) and runs them through one shared Apache HttpClient and a worker thread. The send methods
 * register a PendingAjax in ajaxQueue under a fresh id, build a NetRequest and pass it to
 * dispatcher module 2. enqueueRequest and enqueueFormSubmit turn a NetRequest into a ConnRequest
 * and put it in reqList under reqLock. sendRequests starts at most one pending entry per call,
 * either directly or by posting message 101 to the worker. The on*Response methods find the
 * PendingAjax by id, fill its AjaxValueInfo, call the page's JS callbacks and drop the entry.
 * Static state (instance, connMode, paused, httpParams, uploadFileIndex) is shared by every
 * caller.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.view.LoadingDialog;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.net.http.HttpSender;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.CancelRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.InstallProgressView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.CharsetType;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConnectManager2 {
	/**
	 * Shared by every client built here: the static block sets a 15000 ms connection timeout on
	 * it, and the constructor adds HTTP/1.1.
	 */
	public static HttpParams httpParams = new BasicHttpParams();
	/**
	 * Counter behind temp upload file names. buildUploadEntity post-increments it and resets it
	 * once it passes 100, so the names cycle through uploadfile0 to uploadfile100.
	 */
	private static int uploadFileIndex = 0;
	/**
	 * While true, sendRequests only prunes finished entries and starts nothing. onRequestDone
	 * clears it after removing cancelled requests.
	 */
	public static boolean paused = false;
	public Context context;
	public DefaultHttpClient httpClient = null;
	/**
	 * Queue of ConnRequest objects. Adds and removes happen inside reqLock, but sendRequests and
	 * onRequestDone read it without holding the lock.
	 */
	public ArrayList reqList;
	/**
	 * Static and overwritten by every getInstance call, so the latest caller's mode applies to all
	 * requests. Mode 2 groups entries by key in enqueueRequest. dispatchRequest acts only in mode
	 * 3, and onRequestDone's cancel steps also branch on mode 3.
	 */
	public static int connMode;
	public static ConnectManager2 instance = null;
	public ConnectThread workerThread;

	/**
	 * A zero-length array used purely as a monitor guarding reqList mutations.
	 */
	public Object[] reqLock = new Object[0];
	/**
	 * Holds PendingAjax entries from the send methods until the matching response handler removes
	 * them by index.
	 */
	public ArrayList ajaxQueue;
	ConnRequest lastRequest = null;
	public ConnectModule netConfig;
	/**
	 * OS_VESION and PHONE_MODEL are placeholder tokens that setDefaultHeaders replaces. The
	 * spelling must stay as is for the replace to match.
	 */
	public static String userAgentTemplate = "Mozilla/5.0 (Linux; U; OS_VESION; zh-cn; PHONE_MODEL Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	/**
	 * Copies req.body into a ByteArrayEntity. A null or zero-length body gives a null entity, so
	 * the sender is handed no entity at all.
	 */
	public static ByteArrayEntity buildEntity(ConnRequest req, Context context) {
		ByteArrayEntity entity = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (req.body != null) {
			bos.write(req.body, 0, req.body.length);
		}
		if (bos != null) {
			if (bos.size() > 0) {
				entity = new ByteArrayEntity(bos.toByteArray());
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return entity;
	}

	static {
		// This applies to every client created afterwards, because each one reads the same static
		// params object.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);

	}

	/**
	 * Registers only the "http" scheme on port 80 with a thread-safe connection manager. That
	 * manager lets the worker thread and direct sends share the one client. It also takes module 3
	 * as the sequence source and starts the worker thread.
	 */
	public ConnectManager2() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		// Setting the version after the manager is built still reaches the client, because both
		// hold the same params object.
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		httpClient = new DefaultHttpClient(cm, httpParams);
		// The cast requires module 3 to be a ConnectModule. getRequestId depends on it for every
		// ConnRequest id.
		netConfig = (ConnectModule) MessageDispatcher.getInstance().getModule(3);
		if (reqList == null) {
			reqList = new ArrayList<ConnRequest>();
		}
		if (workerThread == null) {
			workerThread = new ConnectThread(this);
			workerThread.start();
		}
		if (ajaxQueue == null) {
			ajaxQueue = new ArrayList();
		}

	}

	/**
	 * The mode is stored even when the instance already exists. A later call with a different mode
	 * therefore changes behaviour for everyone using the singleton.
	 */
	public static ConnectManager2 getInstance(int connMode) {
		ConnectManager2.connMode = connMode;
		if (instance == null)
			instance = new ConnectManager2();

		return instance;
	}

	/**
	 * A non-negative index inserts at that position and shifts later entries back. A negative
	 * index appends. An out-of-range index throws, and the exception is caught and logged, so the
	 * request is silently not queued.
	 */
	private void addRequest(ConnRequest request, int index) {
		synchronized (reqLock) {
			try {
				if (index >= 0) {
					reqList.add(index, request);
				} else {
					reqList.add(request);
				}
			} catch (Exception e) {
				Logger.log("ConnectManager setReqInfo(): " + e.getMessage());
			}
		}

	}

	/**
	 * Runs in two phases: it prunes finished entries, then, unless paused, scans from the front
	 * and starts the first entry that has no sender and is not finished. Example: for [A finished,
	 * B with sender, C new], A is removed, B is skipped and C is started. The return value is
	 * always 0.
	 */
	public int sendRequests(Context context) {
		this.context = context;
		// Walking backwards means removing index i never shifts an entry that has not been visited
		// yet.
		for (int i = reqList.size() - 1; i >= 0; i--) {
			ConnRequest req = (ConnRequest) reqList.get(i);
			if (req.isFinished()) {
				synchronized (reqLock) {
					reqList.remove(i);
				}
			}
		}
		if (!paused) {
			int size = reqList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					ConnRequest req = (ConnRequest) reqList.get(i);
					HttpSender sender = new HttpSender();
					if (req.sender == null && !req.isFinished()) {
						sender.setClient(this.httpClient);
						sender.setTimeout(req.timeout);
						sender.setConnectTimeout(req.connectTimeout);
						sender.setEntity(buildEntity(req,
								GaeaManager.getAppContext()));
						req.setSender(sender);
						// Types 104, 105 and 106 are the ajax, download and form-submit types set
						// by the send methods below. These types, plus 107, are prepared here
						// first. If they do not show progress, they are sent at once on the
						// calling thread and never reach the worker.
						if (req.type == 104
								|| req.type == 105
								|| req.type == 106
								|| req.type == 107) {
							if (req.type == 106) {
								// A form submit with form data swaps the byte-array entity for the
								// multipart temp file. When buildUploadEntity returns null, the
								// byte body set above is kept.
								FileEntity entity = buildUploadEntity(req);
								if (entity != null) {
									sender.setEntity(entity);
								}
							}
							req.prepare();
							if (!req.showProcess) {
								req.send(this.context);
								break;
							}
						}
						// Message 101 carries the request to the worker thread. If the thread
						// reference is null, a new thread is started first so the message is not
						// lost.
						if (this.workerThread != null) {
							Message msg = new Message();

							msg.what = 101;
							msg.obj = req;

							this.workerThread.postMessage(msg);
						} else {
							this.workerThread = new ConnectThread(this);
							this.workerThread.start();
							Message msg = new Message();

							msg.what = 101;
							msg.obj = req;
							this.workerThread.postMessage(msg);
						}

						// only one pending request is started per call
						break;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Does the same backward prune as the first phase of sendRequests, without starting anything.
	 */
	public void removeFinished() {
		for (int i = reqList.size() - 1; i >= 0; i--) {
			ConnRequest req = (ConnRequest) reqList.get(i);
			if (req.isFinished()) {
				synchronized (reqLock) {
					reqList.remove(i);
				}
			}
		}
	}

	/**
	 * Acts only in connMode 3. Types 104 and 106 are posted to the main handler as a
	 * RequestPoster. Type 105 first binds the main install-progress view to this request and then
	 * posts a DownloadPoster. Any other type is ignored.
	 */
	public void dispatchRequest(ConnRequest req) {
		if (ConnectManager2.connMode == 3) {
			switch (req.type) {
			case 104:
			case 106: {
				AppUtil.handler.post(new RequestPoster(this, req));
				break;
			}
			case 105: {
				InstallProgressView installProgressView = null;
				PageManager pm = (PageManager) MessageDispatcher.getInstance()
						.getModule(0);

				installProgressView = pm.mainView;
				if (pm.mode != ShowMode.ShowNcView) {
					installProgressView.showNow = false;
				}
				installProgressView.showNow = true;
				// Links the progress view to this request's id. dialogShown records that the view
				// is already showing for it.
				installProgressView.connectionId = req.requestId;
				req.dialogShown = true;
				AppUtil.handler.post(new DownloadPoster(this, req));
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Fills a header only when get returns null, so a header already set from the page's request
	 * headers always wins over these defaults.
	 */
	public void setDefaultHeaders(ChannelSender channelSender) {
		if (channelSender.get("Accept") == null) {
			channelSender.set("Accept", "*/*");
		}
		if (channelSender.get("Accept-Language") == null) {
			channelSender.set("Accept-Language", "zh-cn");
		}
		if (channelSender.get("Accept-Encoding") == null) {
			channelSender.set("Accept-Encoding", "gzip");
		}
		if (channelSender.get("Accept-Charset") == null) {
			channelSender.set("Accept-Charset", "utf-8");
		}
		if (channelSender.get("User-Agent") == null) {
			// Example: with osName "Android" and osVersion "2.3", OS_VESION becomes "Android2.3",
			// since the two values are joined with no space. PHONE_MODEL becomes the phone model.
			String userAgent = userAgentTemplate.replace("OS_VESION",
					AppConfig2.getInstance().osName
							+ AppConfig2.getInstance().osVersion).replace(
					"PHONE_MODEL", AppConfig2.getInstance().phoneModel);
			channelSender.set("User-Agent", userAgent);
		}
		if (channelSender.get("Connection") == null) {
			channelSender.set("Connection", "Keep-Alive");
		}

	}

	/**
	 * Matches rsp.requestId against the ids given to PendingAjax entries in sendAjax. If nothing
	 * matches, the response is ignored. A matched entry is removed at the end whether or not any
	 * callback ran.
	 */
	public void onAjaxResponse(NetResponse rsp, Context context) {
		int index = findAjaxIndex(rsp.requestId);
		if (index >= 0) {
			PendingAjax pendingAjax = (PendingAjax) ajaxQueue.get(index);
			JSDirectAjaxValue ajaxValue = pendingAjax.ajaxValue;
			if (ajaxValue != null) {
				AjaxValueInfo ajaxValueInfo = pendingAjax.info;

				ajaxValueInfo.mStatus = rsp.status;
				// The charset is chosen in three steps. The one the page set wins. Failing that,
				// the response's own charset is used, and if that is missing too, gb2312.
				if (ajaxValueInfo.rspCharset_.length() <= 0) {
					if (rsp.charset == null || rsp.charset.length() <= 0) {
						ajaxValueInfo.rspCharset_ = "gb2312";
					} else {
						ajaxValueInfo.rspCharset_ = rsp.charset;
					}
				}

				String charset = new String();
				if (ajaxValueInfo.rspCharset_.equalsIgnoreCase("GB2312")) {
					charset = new String("GB2312");
				} else if (ajaxValueInfo.rspCharset_.equalsIgnoreCase("utf-8")) {
					charset = new String("utf-8");
				} else {
					// Takes the value after "charset=" up to the next ';' or the end. Example: for
					// "text/html; charset=GBK" the match is at 11, pos moves to 19 past
					// "charset=", no ';' follows, and the result is "GBK".
					String contentType = rsp.headers.getHeader("contenttype");

					if (contentType.length() > 0) {
						int pos = contentType.indexOf("charset");
						if (pos >= 0) {
							pos += "charset".length() + 1;
							int pos1 = contentType.indexOf(';', pos);
							if (pos1 > 0) {
								charset = contentType.substring(pos, pos1);
							} else {
								charset = contentType.substring(pos);
							}
							charset = charset.trim();
						}
					}
				}
				// A GBK or GB2312 body is decoded as GB2312 and re-encoded with the platform
				// default charset, so the script gets text in that encoding. Bodies in any other
				// charset are passed on raw.
				if (charset.equalsIgnoreCase("GBK")
						|| charset.equalsIgnoreCase("GB2312")) {
					try {
						if (rsp.body != null) {
							String strRet = new String(rsp.body, "GB2312");
							ajaxValueInfo.mResponseText = strRet.getBytes();
						} else {
							ajaxValueInfo.mResponseText = rsp.body;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					ajaxValueInfo.mResponseText = rsp.body;
				}
				JScript script = ajaxValueInfo.mPage.script;
				if (null != script) {
					// On status 200, the direct success function runs if it is non-empty, and then
					// mSuccessFunction runs if it is non-null. Both can run, in that order. Any
					// other status takes the fail path.
					if (ajaxValueInfo.mStatus == 200) {
						if (ajaxValueInfo.mDirectSuccessFunction != null
								&& ajaxValueInfo.mDirectSuccessFunction
										.length() > 0) {
							script.callJSFunction(
									ajaxValueInfo.mDirectSuccessFunction,
									new Object[] { ajaxValue });
						}

						if (ajaxValueInfo.mSuccessFunction != null) {
							script.callJSFunction(
									ajaxValueInfo.mSuccessFunction,
									new Object[] { ajaxValue });
						}
					} else {
						if (ajaxValueInfo.mDirectFailFunction != null
								&& ajaxValueInfo.mDirectFailFunction.length() > 0) {

							// An empty or missing response text becomes a zero-length array, so
							// fail callbacks never see null.
							if (ajaxValueInfo.mResponseText == null
									|| ajaxValueInfo.mResponseText.length <= 0) {
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							script.callJSFunction(
									ajaxValueInfo.mDirectFailFunction,
									new Object[] { ajaxValue });
						}
						if (ajaxValueInfo.mFailFunction != null) {
							if (ajaxValueInfo.mResponseText == null
									|| ajaxValueInfo.mResponseText.length <= 0) {
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							script.callJSFunction(ajaxValueInfo.mFailFunction,
									new Object[] { ajaxValue });
						}
					}
				}
			}
			ajaxQueue.remove(index);
		}

	}

	// Ajax请求
	public void sendAjax(JSDirectAjaxValue ajaxValue) {
		if (ajaxValue == null) {
			return;
		}
		PendingAjax pendingAjax = new PendingAjax(this);

		pendingAjax.info = ajaxValue.ajaxInfo;
		pendingAjax.ajaxValue = ajaxValue;
		pendingAjax.id = AppUtil.nextId();

		ajaxQueue.add(pendingAjax);

		HtmlPage2 htmlPage = pendingAjax.info.mPage;
		String appId = htmlPage.appId;
		NetRequest request = new NetRequest(appId, 104);
		request.params.add("appid", appId);
		// A method of "post" in any case gives POST. Every other value, including an empty one,
		// gives GET.
		boolean bPost = "post".equalsIgnoreCase(pendingAjax.info.mMethod);
		request.params.add("method", "" + (bPost ? "POST" : "GET"));

		Iterator it = pendingAjax.info.mRequestHeader.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) pendingAjax.info.mRequestHeader.get(key);

			request.headers.add(key, value);
		}
		setDefaultHeaders(request.headers);
		// A Content-type default is added only for POST, and only when the page did not supply
		// one.
		if (request.headers.get("Content-type") == null) {
			if (pendingAjax.info.mMethod.equalsIgnoreCase("POST")) {
				request.headers.set("Content-type",
						"application/x-www-form-urlencoded; charset=utf-8");
			}
		}

		String url = "";
		if (pendingAjax.info.isUrlEncode) {
			url = AppUtil.encodeUrl(pendingAjax.info.mUrl,
					pendingAjax.info.reqCharset_, htmlPage);
		} else {
			url = pendingAjax.info.mUrl;
		}

		if (url != null && url.length() > 0) {
			request.url = url;
			request.appId = appId;
			request.id = pendingAjax.id;
			request.timeout = pendingAjax.info.timeout_;
			request.connectTimeout = pendingAjax.info.connectTimeout;
			if (pendingAjax.info != null && pendingAjax.info.mData != null) {
				request.body = AppUtil.encodeData(pendingAjax.info.mData,
						pendingAjax.info.reqCharset_, htmlPage);
			}
			// rspCharset is set only when the page named a charset. The ANSI type maps to GB2312
			// and every other type maps to utf-8; otherwise the NetRequest keeps its own default.
			int charsetType = 0;
			if (pendingAjax.info.rspCharset_ != null
					&& pendingAjax.info.rspCharset_.length() > 0) {
				charsetType = AppUtil.getCharsetType(
						pendingAjax.info.rspCharset_, htmlPage);
				if (charsetType == CharsetType.CHARSET_ANSI) {
					request.rspCharset = "GB2312";
				} else {
					request.rspCharset = "utf-8";
				}
			}
			request.async = true;
			request.reqCharset = pendingAjax.info.reqCharset_;
			request.showProcess = pendingAjax.info.isShowProcess;
			// The request is handed over asynchronously to dispatcher module 2 with target 3.
			MessageDispatcher.getInstance().getModule(2).aSend(3, request,
					htmlPage.context);
		} else if (ajaxValue.ajaxInfo.mDirectFailFunction != null
				&& ajaxValue.ajaxInfo.mDirectFailFunction.length() > 0) {
			// The failure text falls back to the network error text only when no response text
			// exists yet.
			if (ajaxValue.ajaxInfo.mResponseText == null
					|| ajaxValue.ajaxInfo.mResponseText.length <= 0) {
				ajaxValue.ajaxInfo.mResponseText = AppUtil.getNetErrorText()
						.getBytes();
			}
			ajaxValue.ajaxInfo.mPage.script.callJSFunction(
					ajaxValue.ajaxInfo.mDirectFailFunction,
					new Object[] { ajaxValue });
		}
	}

	// 下载请求
	public void sendDownload(JSDirectDownloadValue downloadValue) {
		if (downloadValue == null) {
			return;
		}
		PendingAjax pendingAjax = new PendingAjax(this);

		pendingAjax.info = downloadValue.ajaxInfo;
		pendingAjax.downloadValue = downloadValue;
		pendingAjax.id = AppUtil.nextId();

		ajaxQueue.add(pendingAjax);

		HtmlPage2 htmlPage = pendingAjax.info.mPage;
		String appId = htmlPage.appId;
		NetRequest request = new NetRequest(appId, 105);
		request.params.add("appid", appId);
		boolean bPost = "post".equalsIgnoreCase(pendingAjax.info.mMethod);
		request.params.add("method", "" + (bPost ? "POST" : "GET"));

		Iterator it = pendingAjax.info.mRequestHeader.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) pendingAjax.info.mRequestHeader.get(key);

			request.headers.add(key, value);
		}
		setDefaultHeaders(request.headers);
		if (request.headers.get("Content-type") == null) {
			if (pendingAjax.info.mMethod.equalsIgnoreCase("POST")) {
				request.headers.set("Content-type",
						"application/x-www-form-urlencoded; charset=utf-8");
			}
		}
		String url = "";
		if (pendingAjax.info.isUrlEncode) {
			url = AppUtil.encodeUrl(pendingAjax.info.mUrl,
					pendingAjax.info.reqCharset_, htmlPage);
		} else {
			url = pendingAjax.info.mUrl;
		}

		if (url != null && url.length() > 0) {
			request.url = url;
			request.appId = appId;
			request.id = pendingAjax.id;
			request.timeout = pendingAjax.info.timeout_;
			request.connectTimeout = pendingAjax.info.connectTimeout;
			if (pendingAjax.info != null && pendingAjax.info.mData != null) {
				request.body = AppUtil.encodeData(pendingAjax.info.mData,
						pendingAjax.info.reqCharset_, htmlPage);
			}
			int charsetType = 0;
			if (pendingAjax.info.rspCharset_ != null
					&& pendingAjax.info.rspCharset_.length() > 0) {
				charsetType = AppUtil.getCharsetType(
						pendingAjax.info.rspCharset_, htmlPage);
				if (charsetType == CharsetType.CHARSET_ANSI) {
					request.rspCharset = "GB2312";
				} else {
					request.rspCharset = "utf-8";
				}
			}
			request.reqCharset = pendingAjax.info.reqCharset_;
			request.async = true;
			request.showProcess = pendingAjax.info.isShowProcess;
			MessageDispatcher.getInstance().getModule(2).aSend(3, request,
					htmlPage.context);
		} else if (downloadValue.ajaxInfo.mDirectFailFunction != null
				&& downloadValue.ajaxInfo.mDirectFailFunction.length() > 0) {
			if (downloadValue.ajaxInfo.mResponseText == null
					|| downloadValue.ajaxInfo.mResponseText.length <= 0) {
				downloadValue.ajaxInfo.mResponseText = AppUtil.getNetErrorText()
						.getBytes();
			}
			downloadValue.ajaxInfo.mPage.script.callJSFunction(
					downloadValue.ajaxInfo.mDirectFailFunction,
					new Object[] { downloadValue });
		}
	}

	// 表单提交post
	public void sendFormSubmit(JSDirectFormSubmitValue formSubmitValue) {
		if (formSubmitValue == null) {
			return;
		}
		PendingAjax pendingAjax = new PendingAjax(this);

		pendingAjax.info = formSubmitValue.ajaxInfo;
		pendingAjax.formSubmitValue = formSubmitValue;
		pendingAjax.id = AppUtil.nextId();

		ajaxQueue.add(pendingAjax);

		HtmlPage2 htmlPage = pendingAjax.info.mPage;
		String appId = htmlPage.appId;
		NetRequest request = new NetRequest(appId, 106);
		request.params.add("appid", appId);
		boolean bPost = "post".equalsIgnoreCase(pendingAjax.info.mMethod);
		request.params.add("method", "" + (bPost ? "POST" : "GET"));

		Iterator it = pendingAjax.info.mRequestHeader.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) pendingAjax.info.mRequestHeader.get(key);

			request.headers.add(key, value);
		}
		setDefaultHeaders(request.headers);

		String boundary = "";

		boolean hasUploadFile = false;
		// Only the first file field's boundary goes into the header. enqueueFormSubmit and
		// buildUploadEntity use each field's own boundary_, so every field must carry the same
		// one.
		for (int i = 0; i < formSubmitValue.ajaxInfo.directSubmitDatas_.size(); i++) {
			DirectFormSubmitInfo formInfo = (DirectFormSubmitInfo) formSubmitValue.ajaxInfo.directSubmitDatas_
					.get(i);
			if (formInfo.type_ == 1) {
				boundary = formInfo.boundary_;
				hasUploadFile = true;
				break;
			}
		}
		if (hasUploadFile) {
			StringBuffer sb = new StringBuffer();
			sb.append("multipart/form-data;boundary=").append(boundary);
			request.headers.set("Content-type", sb.toString());
		} else {
			request.headers
					.set("Content-type",
							"application/x-www-form-urlencoded; charset=utf-8");
		}
		String url = "";
		if (pendingAjax.info.isUrlEncode) {
			url = AppUtil.encodeUrl(pendingAjax.info.mUrl,
					pendingAjax.info.reqCharset_, htmlPage);
		} else {
			url = pendingAjax.info.mUrl;
		}
		if (url != null && url.length() > 0) {
			request.url = url;
			request.appId = appId;
			request.id = pendingAjax.id;
			request.timeout = pendingAjax.info.timeout_;
			request.connectTimeout = pendingAjax.info.connectTimeout;
			// The form fields travel with the request so that enqueueFormSubmit can build part
			// headers and buildUploadEntity can write the multipart file.
			request.formDatas = formSubmitValue.ajaxInfo.directSubmitDatas_;
			if (pendingAjax.info != null && pendingAjax.info.mData != null) {
				// For uploads, mData is sent as platform-default bytes without the page's request
				// encoding. Plain forms go through encodeData with reqCharset_.
				if (hasUploadFile) {
					request.body = pendingAjax.info.mData.getBytes();
				} else {
					request.body = AppUtil.encodeData(pendingAjax.info.mData,
							pendingAjax.info.reqCharset_, htmlPage);
				}
			}
			int charsetType = 0;
			if (pendingAjax.info.rspCharset_ != null
					&& pendingAjax.info.rspCharset_.length() > 0) {
				charsetType = AppUtil.getCharsetType(
						pendingAjax.info.rspCharset_, htmlPage);
				if (charsetType == CharsetType.CHARSET_ANSI) {
					request.rspCharset = "GB2312";
				} else {
					request.rspCharset = "utf-8";
				}
			}
			request.async = true;
			request.showProcess = pendingAjax.info.isShowProcess;
			MessageDispatcher.getInstance().getModule(2).aSend(3, request,
					htmlPage.context);
		} else if (formSubmitValue.ajaxInfo.mDirectFailFunction != null
				&& formSubmitValue.ajaxInfo.mDirectFailFunction.length() > 0) {
			if (formSubmitValue.ajaxInfo.mResponseText == null
					|| formSubmitValue.ajaxInfo.mResponseText.length <= 0) {
				formSubmitValue.ajaxInfo.mResponseText = AppUtil
						.getNetErrorText().getBytes();
			}
			formSubmitValue.ajaxInfo.mPage.script.callJSFunction(
					formSubmitValue.ajaxInfo.mDirectFailFunction,
					new Object[] { formSubmitValue });
		}
	}

	/**
	 * Builds a GET page load for a view and target. The encoding comes from the view's charset, or
	 * gb2312 when the view has none. An empty or null URL sends nothing.
	 */
	public void sendUrlRequest(String url, HtmlView2 view, String target,
			HtmlPage2 page, int type) {
		if (url == null || url.length() <= 0) {
			return;
		}
		String appId = page.appId;
		NetRequest request = new NetRequest(appId, type);
		request.params.add("appid", appId);
		request.params.add("method", "GET");
		request.rawUrl = url;
		setDefaultHeaders(request.headers);
		String charset = "gb2312";
		if (view != null) {
			if (view.charset != null && view.charset.length() > 0) {
				charset = view.charset;
			}
		}

		String phoneUrl = "";
		String directUrlHeader = "directurl:";
		if (url.length() > 0 && url.startsWith(directUrlHeader)) {
			phoneUrl = directUrlHeader
					+ AppUtil.encodeUrl(url.substring(10),
							charset, page);
		} else {
			phoneUrl = AppUtil.encodeUrl(url, charset, page);
		}
		request.view = view;
		request.target = target;
		request.url = phoneUrl;
		request.appId = appId;
		request.page = page;
		request.async = true;
		// The page's host id is used as the key, which enqueueRequest compares in connMode 2 to
		// group requests.
		request.key = page.hostId;
		request.timeout = 45;
		request.showProcess = false;
		MessageDispatcher.getInstance().getModule(2).aSend(3, request,
				page.context);
	}

	/**
	 * Copies the NetRequest into a ConnRequest with a fresh sequence id, and keeps the caller's id
	 * as ownerId so responses can be matched to PendingAjax entries. A type 105 request that does
	 * not show progress gets its own loading dialog, shown at once.
	 */
	public boolean enqueueRequest(ActionEvent event) {
		NetRequest req = (NetRequest) event;
		ConnRequest connReq = new ConnRequest();
		connReq.requestId = getRequestId();
		connReq.ownerId = req.id;

		connReq.headers = req.headers;

		connReq.type = req.type;
		connReq.body = req.body;
		connReq.params = req.params;
		connReq.appId = req.appId;
		connReq.cacheMode = req.cacheMode;
		connReq.key = req.key == null ? null : new String(req.key);
		connReq.priority = req.priority;
		connReq.connMode = connMode;
		connReq.showProcess = req.showProcess;
		connReq.retry = req.retry;
		connReq.flag = req.flag;
		connReq.reqCharset = req.reqCharset;
		connReq.netType = req.netType;
		connReq.sendType = req.sendType;
		connReq.recvType = req.recvType;
		connReq.page = req.page;
		connReq.callbackId = req.callbackId;
		connReq.url = req.url;
		connReq.rawUrl = req.rawUrl;
		connReq.recordMode = req.recordMode;
		connReq.storageType = req.storageType;
		connReq.showMode = req.showMode;
		connReq.maxSize = req.maxSize;
		connReq.bufferSize = req.bufferSize;
		connReq.delayTime = req.delayTime;
		connReq.timeout = req.timeout;
		connReq.connectTimeout = req.connectTimeout;
		connReq.view = req.view;
		connReq.target = req.target;
		connReq.dialog = req.dialog;
		if (!connReq.showProcess
				&& connReq.type == 105) {
			connReq.dialog = new LoadingDialog(GaeaManager.rootContext);
			connReq.dialog.setLoadingText("\u8fde\u63a5\u4e2d..."); connReq.dialog.show();
		}

		int pos = 0;
		// In mode 2, a new request goes to the front unless the head shares its key, compared
		// without case. In that case it goes behind the leading run of same-key entries. Example:
		// keys [a, a, b] plus a gives [a, a, a-new, b]. A key of c gives [c, a, a, b]. If every
		// entry has key a, pos reaches the size and the request is appended.
		if (connMode == 2) {
			if (reqList.size() <= 0) {
				this.addRequest(connReq, -1);
			} else {
				ConnRequest firstReq = (ConnRequest) reqList.get(0);
				// A null head or a null key on either request puts the request at the front. This
				// is the only path that returns false, even though the request was queued.
				if (firstReq == null || firstReq.key == null || req.key == null) {
					this.addRequest(connReq, 0);
					return false;
				}
				if (firstReq.key.equalsIgnoreCase(req.key)) {
					// insert behind the leading requests that share the same key
					while (true) {
						if (pos >= reqList.size()) {
							pos = -1;
							break;
						}
						ConnRequest item = (ConnRequest) reqList.get(pos);
						if (item.key == null
								|| !item.key.equalsIgnoreCase(req.key)) {
							break;
						}
						pos++;
					}
					if (pos != -1) {
						this.addRequest(connReq, pos);
						return true;
					}
					this.addRequest(connReq, -1);
					return true;
				}
				this.addRequest(connReq, 0);
			}
		} else {
			this.addRequest(connReq, -1);
		}
		return true;
	}

	/**
	 * Cancels by requestId. Each match is flagged as cancelled. In mode 3 it is also stopped,
	 * completed and collected for removal. Without cancelAll the scan continues over later
	 * entries. With cancelAll it stops at the first match, and outside mode 3 that match is
	 * stopped, completed and collected there. The return value tells whether any entry matched.
	 */
	public boolean onRequestDone(ActionEvent evt, Context context) {
		CancelRequest req = (CancelRequest) evt;
		int requestId = req.requestId;
		ArrayList reqList = new ArrayList();
		boolean cancelled = false;
		Iterator iterator = this.reqList.iterator();
		while (iterator.hasNext()) {
			ConnRequest connReq;
			try {
				connReq = (ConnRequest) iterator.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			if (connReq.requestId == requestId) {
				connReq.cancelled = true;
				switch (connMode) {
				case 3: {
					if (connReq.sender != null)
						connReq.sender.cancel();
					connReq.complete(true);
					reqList.add(connReq);
					break;
				}
				default:
					break;
				}
				if (!req.cancelAll) {
					cancelled = true;
					continue;
				}

				if (connMode != 3) {
					if (connReq.sender != null)
						connReq.sender.cancel();
					connReq.complete(true);
					reqList.add(connReq);
				}
				cancelled = true;
				break;
			}
		}
		// Collected requests are removed under the lock, and paused is cleared, only when the
		// queue is non-empty. Exceptions here are swallowed.
		try {
			if (this.reqList.size() > 0) {
				synchronized (this.reqLock) {
					this.reqList.removeAll(reqList);
				}
				paused = false;
			}
		} catch (ConcurrentModificationException e) {
		} catch (Exception e) {
		}

		return cancelled;
	}

	public int getRequestId() {
		return netConfig.nextSequence();
	}

	/**
	 * Keeps only the text after the last '/' or '\'. Example: "a/b\c.txt" gives "c.txt". A
	 * trailing separator, ".", or ".." gives "".
	 */
	private static String lastPathSegment(String name) {
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(cut + 1);
		if (base.equals(".") || base.equals("..")) {
			return "";
		}
		return base;
	}

	/**
	 * Searches from the end, so when two entries share an id the newest one is found. Returns -1
	 * when nothing matches.
	 */
	public int findAjaxIndex(int id) {
		for (int i = ajaxQueue.size() - 1; i >= 0; i--) {
			PendingAjax pendingAjax = (PendingAjax) ajaxQueue.get(i);
			if (pendingAjax.id == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes a multipart body to a rotating temp file. Each part is CRLF, then the header block
	 * prepared in enqueueFormSubmit, then the file's bytes (type_ 1) or the UTF-8 value. The last
	 * field's boundary closes the body as "\r\n--B--\r\n". Returns null when there are no form
	 * fields.
	 */
	public FileEntity buildUploadEntity(ConnRequest connReq) {
		FileEntity fileEntity = null;
		if (connReq.formDatas != null && connReq.formDatas.size() > 0) {
			String fileName = AppConfig2.getFileRootPath()
					+ "data/tmp/uploadfile" + uploadFileIndex++;
			if (uploadFileIndex > 100) {
				uploadFileIndex = 0;
			}
			File sendFile = FileUtil.createFile(fileName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(sendFile);
			} catch (Exception e1) {
			}

			// Write exceptions are caught here. The stream is closed in finally, and the
			// FileEntity below wraps the file either way.
			try {
				for (int i = 0; i < connReq.formDatas.size(); i++) {
					fos.write("\r\n".getBytes());
					fos.write(((DirectFormSubmitInfo) connReq.formDatas.get(i)).boundaryInfo_
							.toString().getBytes());
					if (((DirectFormSubmitInfo) connReq.formDatas.get(i)).type_ == 1) {
						InputStream inputStream = FileUtil
								.openStream(
										((DirectFormSubmitInfo) connReq.formDatas
												.get(i)).value_, GaeaManager
												.getAppContext());
						if (inputStream != null) {
							// Copies in 1 KB chunks until read returns 0 or -1. A stream that
							// cannot be opened adds no content after that part's header.
							byte[] buff = new byte[1024];
							int len = 0;
							while ((len = inputStream.read(buff)) > 0) {
								fos.write(buff, 0, len);
							}
						}
					} else {
						fos.write(((DirectFormSubmitInfo) connReq.formDatas
								.get(i)).value_.getBytes("UTF-8"));
					}
					if (i == connReq.formDatas.size() - 1) {
						fos.write(("\r\n--"
								+ ((DirectFormSubmitInfo) connReq.formDatas
										.get(i)).boundary_ + "--\r\n")
								.getBytes());
					}
				}
			} catch (Exception e) {

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			fileEntity = new FileEntity(sendFile, "multipart/form-data");
		}
		return fileEntity;
	}

	/**
	 * Follows the same flow as onAjaxResponse, but callbacks receive the form-submit value. One
	 * difference: when a GB-family body is null, mResponseText keeps its previous value instead of
	 * being set.
	 */
	public void onFormSubmitResponse(NetResponse rsp, Context context) {
		int index = findAjaxIndex(rsp.requestId);
		if (index >= 0) {
			PendingAjax pendingAjax = (PendingAjax) ajaxQueue.get(index);
			JSDirectFormSubmitValue formSubmitValue = pendingAjax.formSubmitValue;
			if (formSubmitValue != null) {
				AjaxValueInfo ajaxValueInfo = pendingAjax.info;

				ajaxValueInfo.mStatus = rsp.status;
				if (ajaxValueInfo.rspCharset_.length() <= 0) {
					if (rsp.charset == null || rsp.charset.length() <= 0) {
						ajaxValueInfo.rspCharset_ = "gb2312";
					} else {
						ajaxValueInfo.rspCharset_ = rsp.charset;
					}
				}
				String charset = new String();
				if (ajaxValueInfo.rspCharset_.equalsIgnoreCase("GB2312")) {
					charset = new String("GB2312");
				} else if (ajaxValueInfo.rspCharset_.equalsIgnoreCase("utf-8")) {
					charset = new String("utf-8");
				} else {
					String contentType = rsp.headers.getHeader("contenttype");

					if (contentType.length() > 0) {
						int pos = contentType.indexOf("charset");
						if (pos >= 0) {
							pos += "charset".length() + 1;
							int pos1 = contentType.indexOf(';', pos);
							if (pos1 > 0)
								charset = contentType.substring(pos, pos1);
							else
								charset = contentType.substring(pos);
							charset = charset.trim();
						}
					}
				}
				if (charset.equalsIgnoreCase("GBK")
						|| charset.equalsIgnoreCase("GB2312")) {
					try {
						if (rsp.body != null) {
							String strRet = new String(rsp.body, "GB2312");
							ajaxValueInfo.mResponseText = strRet.getBytes();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					ajaxValueInfo.mResponseText = rsp.body;
				}
				JScript script = ajaxValueInfo.mPage.script;
				if (null != script) {
					if (ajaxValueInfo.mStatus == 200) {
						if (ajaxValueInfo.mDirectSuccessFunction != null
								&& ajaxValueInfo.mDirectSuccessFunction
										.length() > 0) {
							script.callJSFunction(
									ajaxValueInfo.mDirectSuccessFunction,
									new Object[] { formSubmitValue });
						}

						if (ajaxValueInfo.mSuccessFunction != null) {
							script.callJSFunction(
									ajaxValueInfo.mSuccessFunction,
									new Object[] { formSubmitValue });
						}
					} else {
						if (ajaxValueInfo.mDirectFailFunction != null
								&& ajaxValueInfo.mDirectFailFunction.length() > 0) {

							if (ajaxValueInfo.mResponseText == null
									|| ajaxValueInfo.mResponseText.length <= 0) {
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							script.callJSFunction(
									ajaxValueInfo.mDirectFailFunction,
									new Object[] { formSubmitValue });
						}
						if (ajaxValueInfo.mFailFunction != null) {
							if (ajaxValueInfo.mResponseText == null
									|| ajaxValueInfo.mResponseText.length <= 0) {
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							script.callJSFunction(ajaxValueInfo.mFailFunction,
									new Object[] { formSubmitValue });
						}
					}
				}
			}
			ajaxQueue.remove(index);
		}
	}

	/**
	 * Converts a form-submit NetRequest into a ConnRequest that always shows as ShowNcView, and
	 * appends it to the end of reqList with no key ordering. File forms get per-field multipart
	 * headers. Plain forms get an urlencoded body.
	 */
	public void enqueueFormSubmit(ActionEvent event) {
		NetRequest req = (NetRequest) event;
		ConnRequest connReq = new ConnRequest();
		connReq.requestId = getRequestId();
		connReq.ownerId = req.id;
		connReq.headers = req.headers;
		connReq.type = req.type;
		connReq.cacheSize = req.cacheSize;
		connReq.params = req.params;
		connReq.showProcess = req.showProcess;
		connReq.flag = req.flag;
		connReq.reqCharset = req.reqCharset;
		connReq.callbackId = req.callbackId;
		connReq.url = req.url;
		connReq.connMode = connMode;
		connReq.recordMode = req.recordMode;
		connReq.showMode = ShowMode.ShowNcView;
		connReq.delayTime = req.delayTime;
		connReq.timeout = req.timeout;
		connReq.connectTimeout = req.connectTimeout;

		boolean hasUploadFile = false;
		for (int i = 0; i < req.formDatas.size(); i++) {

			DirectFormSubmitInfo formInfo = (DirectFormSubmitInfo) req.formDatas
					.get(i);
			if (formInfo.type_ == 1) {
				hasUploadFile = true;
				break;
			}
		}
		if (hasUploadFile) {
			for (int i = 0; i < req.formDatas.size(); i++) {
				DirectFormSubmitInfo formInfo = (DirectFormSubmitInfo) req.formDatas
						.get(i);
				// Appends to boundaryInfo_ in place. A field gets "--B\r\nContent-Disposition:
				// form-data; name=\"n\"", then for files ";filename=\"v\"\r\nContent-Type:" plus
				// the MIME type, and then a blank line. buildUploadEntity writes this block before
				// each value.
				formInfo.boundaryInfo_.append("--");
				formInfo.boundaryInfo_.append(formInfo.boundary_).append("\r\n");
				formInfo.boundaryInfo_.append(
						"Content-Disposition: form-data; name=\"").append(
						formInfo.name_).append("\"");
				if (formInfo.type_ == 1) {
					formInfo.boundaryInfo_.append(";filename=\"").append(
							formInfo.value_).append("\"\r\n");
					formInfo.boundaryInfo_.append("Content-Type:").append(
							AppUtil.getMimeType(formInfo.value_));
				}
				formInfo.boundaryInfo_.append("\r\n\r\n");
				connReq.formDatas.add(formInfo);
			}

		} else {
			// Without files the body is "name=value" pairs joined by '&', each URL-encoded in
			// UTF-8. For example, fields a=1 and b=2 give "a=1&b=2". With no fields, the body
			// stays unset.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < req.formDatas.size(); i++) {
				DirectFormSubmitInfo formInfo = (DirectFormSubmitInfo) req.formDatas
						.get(i);
				sb.append(AppUtil.urlEncode(formInfo.name_)).append("=").append(AppUtil.urlEncode(formInfo.value_));
				if (i != req.formDatas.size() - 1)
					sb.append("&");
			}
			if (sb.length() > 0) {
				try {
					connReq.body = sb.toString().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		synchronized (this.reqLock) {
			try {
				reqList.add(connReq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finishes a download. On status 200 it moves the temp file at rsp.filePath to its final place
	 * and records that path. It then fills the response fields and calls the JS callbacks with the
	 * download value, in the same order as onAjaxResponse.
	 */
	public void onDownloadResponse(NetResponse rsp, Context context) {
		int index = findAjaxIndex(rsp.requestId);
		if (index >= 0) {
			PendingAjax pendingAjax = (PendingAjax) ajaxQueue.get(index);
			JSDirectDownloadValue downloadValue = pendingAjax.downloadValue;
			if (downloadValue != null) {
				AjaxValueInfo ajaxValueInfo = pendingAjax.info;

				ajaxValueInfo.mStatus = rsp.status;
				if (ajaxValueInfo.rspCharset_.length() <= 0) {
					if (rsp.charset == null || rsp.charset.length() <= 0) {
						ajaxValueInfo.rspCharset_ = "gb2312";
					} else {
						ajaxValueInfo.rspCharset_ = rsp.charset;
					}
				}
				if (ajaxValueInfo.mStatus == 200) {

					// A target path set by the page wins. The file is moved only if the temp file
					// exists; otherwise rsp.filePath is left unchanged.
					if (ajaxValueInfo.mDirectDownloadPath.length() > 0) {
						String pathname = ajaxValueInfo.mDirectDownloadPath;
						File from = new File(rsp.filePath);
						if (from.exists()) {
							AppUtil.moveFile(rsp.filePath, pathname);
							rsp.filePath = pathname;
						}
					} else {
						String name = "";
						StringBuffer sb = new StringBuffer();
						String header = rsp.headers
								.getHeader("Content-Disposition");
						// The name is everything after "filename=", trimmed, charset-converted and
						// cleaned. Example: "attachment; filename=report.pdf" gives "report.pdf",
						// which is saved as the download directory plus "/report.pdf".
						String prefix = "filename=";
						int pos = header.indexOf(prefix);
						if (pos >= 0) {
							name = header.substring(pos + prefix.length())
									.trim();
							name = AppUtil.convertCharset(name,
									ajaxValueInfo.rspCharset_);
							name = AppUtil.cleanFileName(name);
						}
						if (name.length() <= 0) {
							name = AppUtil.getFileNameFromUrl(AppUtil
									.convertCharset(ajaxValueInfo.mUrl,
											ajaxValueInfo.reqCharset_));
							// If the name taken from the URL still contains "filename=", only the
							// text after it is kept.
							prefix = "filename=";
							pos = name.indexOf(prefix);
							if (pos >= 0) {
								name = name.substring(pos + prefix.length());
							}
						}
						if (name != null) {
							// Only the last path segment is kept. A name like "../../x" becomes
							// "x", so the file lands directly in the download directory.
							name = lastPathSegment(name);
						}
						sb.append(AppUtil.getDirectory("download"));
						sb.append("/").append(name);
						File from = new File(rsp.filePath);
						if (from.exists()) {
							AppUtil.moveFile(rsp.filePath, sb.toString());
							rsp.filePath = sb.toString();
						}
					}
				}
				// This runs for non-200 statuses too, so the page sees whatever path the response
				// carried.
				if (rsp.filePath != null && rsp.filePath.length() > 0) {
					ajaxValueInfo.mDirectDownloadPath = rsp.filePath;
				}

				try {
					ajaxValueInfo.mResponseText = rsp.body;
				} catch (Exception e) {
					e.printStackTrace();
				}
				JScript script = ajaxValueInfo.mPage.script;
				if (null != script) {
					if (ajaxValueInfo.mStatus == 200) {
						if (ajaxValueInfo.mDirectSuccessFunction != null
								&& ajaxValueInfo.mDirectSuccessFunction
										.length() > 0) {
							script.callJSFunction(
									ajaxValueInfo.mDirectSuccessFunction,
									new Object[] { downloadValue });
						}

						if (ajaxValueInfo.mSuccessFunction != null) {
							script.callJSFunction(
									ajaxValueInfo.mSuccessFunction,
									new Object[] { downloadValue });
						}
					} else {
						if (ajaxValueInfo.mDirectFailFunction != null
								&& ajaxValueInfo.mDirectFailFunction.length() > 0) {

							if (ajaxValueInfo.mResponseText == null
									|| ajaxValueInfo.mResponseText.length <= 0) {
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							script.callJSFunction(
									ajaxValueInfo.mDirectFailFunction,
									new Object[] { downloadValue });
						}
						if (ajaxValueInfo.mFailFunction != null) {
							if (ajaxValueInfo.mResponseText == null
									|| ajaxValueInfo.mResponseText.length <= 0) {
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							script.callJSFunction(ajaxValueInfo.mFailFunction,
									new Object[] { downloadValue });
						}
					}
				}
			}
			// The entry is removed even when it held no download value, so one response never
			// matches it twice.
			ajaxQueue.remove(index);
		}
	}
}
