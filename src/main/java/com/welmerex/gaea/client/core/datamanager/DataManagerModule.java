/*
 * Turns page, file, login, form, session and startup events into outgoing requests, and routes
 * each network reply back to the part that asked for it. Each outgoing request that expects a
 * reply first adds a PendingRequest with a fresh id to pendingRequests, then sends a NetRequest or
 * a copied event through aSend(3, ...). That id goes with it. When a NetResponse arrives (event
 * type 45), dispatchNetworkResponse finds the record by id, branches on the response's action and
 * subType, and removes the record. Startup images are fetched from the server, saved to disk,
 * pruned, and one of them is copied into the welcome image folder. pendingRequests only exists
 * after a type 1 event, so that event must come before any other.
 */
package com.welmerex.gaea.client.core.datamanager;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.common.TimeValue;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AppInfoEvent;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.DelayEvent;
import com.welmerex.gaea.client.core.event.DownloadEvent;
import com.welmerex.gaea.client.core.event.DownloadRequest;
import com.welmerex.gaea.client.core.event.ErrorEvent;
import com.welmerex.gaea.client.core.event.ErrorLogResponse;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.FormSubmitRequest;
import com.welmerex.gaea.client.core.event.LoginEvent;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.OpenFileEvent;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.OpenUrlEvent;
import com.welmerex.gaea.client.core.event.ResultEvent;
import com.welmerex.gaea.client.core.event.ServiceEvent;
import com.welmerex.gaea.client.core.event.SessionRequest;
import com.welmerex.gaea.client.core.event.StartupImageEvent;
import com.welmerex.gaea.client.core.event.StartupInfoEvent;
import com.welmerex.gaea.client.core.event.UploadRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageLoader2;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.html.view.WelcomeImage;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Registered as module 1. handleEvent routes on the event type, and most cases return the
 * handler's boolean. Event types that are not listed fall through and return true.
 */
public class DataManagerModule extends EventModule {
	public static int ACTION_NONE = 0;
	public static int ACTION_SEND = 1;
	public static int ACTION_LOAD = 2;
	public static int ACTION_CLOSE = 3;

	/**
	 * Raw list of PendingRequest. It is null until ensurePendingList runs. A record is appended
	 * before its request goes out and removed by dispatchNetworkResponse when the matching reply
	 * is handled. The search runs from the end, so if two records share an id, the newest one is
	 * found.
	 */
	public ArrayList pendingRequests;

	@Override
	public short getModuleId() {
		// Fixed id that identifies this module to the event framework.
		return 1;
	}

	@Override
	public boolean handleEvent(ActionEvent evt, Context context) {
		boolean nRet = true;
		switch (evt.getType()) {
		case 1:
			// Creates the list that every later handler appends to. It must run before any
			// request-making event.
			nRet = ensurePendingList(evt, context);
			break;

		case 3:
			nRet = isReady();
			break;

		case 12:
			nRet = handleOpenFileEvent((OpenFileEvent) evt, context);
			break;

		case 22:
			nRet = handleLoadPageEvent((AppOpenRequest) evt, context);
			break;

		case 30:
			nRet = handleFormSubmitEvent((AppLaunchRequest) evt, context);
			break;

		case 32:
			nRet = handleAppInfoEvent((AppInfoEvent) evt, context);
			break;

		case 45:
			nRet = dispatchNetworkResponse((NetResponse) evt, context);
			break;

		case 47:
			nRet = handleOpenUrlEvent((OpenUrlEvent) evt, context);
			break;

		case 64:
			nRet = startPendingPage((SessionRequest) evt);
			break;

		case 73:
			nRet = handleLoginEvent((LoginEvent) evt, context);
			break;

		case 77:
			nRet = handleStartupImageEvent((StartupImageEvent) evt);
			break;

		case 78:
			nRet = handleDownloadEvent((DownloadRequest) evt, context);
			break;

		case 79:
			nRet = handleUploadEvent((UploadRequest) evt, context);
			break;

		case 83:
			nRet = handleErrorLogEvent((ErrorLogResponse) evt, context);
			break;

		case 112:
		case 113:
		case 114:
			// These three types go straight on through aSend(2, ...) without being inspected. The
			// method returns false here instead of breaking out of the switch.
			aSend(2, (ServiceEvent) evt, context);
			return false;

		case 117:
			nRet = handleStartupInfoEvent((StartupInfoEvent) evt);
			break;
		}

		return nRet;
	}

	/**
	 * Opens a session request. Its kind is 606 when the session type is 606 and 18 for any other
	 * type. It copies requestType, requestFlag, targetId, sessionKey and listener into the record,
	 * because notifyEventHandler reads exactly those fields when a reply with action 18 comes
	 * back.
	 */
	private boolean startPendingPage(SessionRequest evt) {
		PendingRequest request = new PendingRequest();
		request.requestId = AppUtil.nextRequestId();
		request.target = null;
		request.tag = null;
		request.directOpen = false;
		request.isLocal = false;
		request.pageIndex = -1;
		if (evt.sessionType == 606)
			request.kind = 606;
		else
			request.kind = 18;
		request.pageUrl = evt.pageUrl;
		request.method = String.valueOf(evt.method);
		request.extra = "";
		request.isDownload = false;
		request.requestType = evt.requestType;
		request.requestFlag = evt.requestFlag;
		request.targetId = evt.targetId;
		request.sessionKey = evt.sessionKey;
		request.listener = evt.listener;
		pendingRequests.add(request);

		// Sends a copy of the event, not the original, and gives it the record's id so that
		// findPendingIndex can match the reply.
		SessionRequest sendEvt = new SessionRequest(evt);
		sendEvt.requestId = request.requestId;
		aSend(3, sendEvt, GaeaManager.getAppContext());

		return true;
	}

	/**
	 * Only code 529 leads to any work. Every code, including 28, returns true.
	 */
	private boolean handleErrorLogEvent(ErrorLogResponse evt, Context context) {

		if (evt.code == 529) {
			handleErrorLogResponse(evt);
		} else if (evt.code == 28) {
		}
		return true;
	}

	/**
	 * A null or empty body does nothing, even when the status is 200.
	 */
	private void handleErrorLogResponse(ErrorLogResponse evt) {
		if (evt.body != null && evt.body.length > 0) {
			String text;
			try {
				text = new String(evt.body, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If decoding fails the text becomes empty. That skips the parse below but still
				// allows the file to be deleted on a 200 status.
				text = "";
			}
			if (evt.status == 200) {
				// the error log was accepted, drop the local copy
				String path = AppUtil.getLocalFilePath("data", "emperrorlog_");
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			} else if (text != null && text.length() > 0) {
				// errno starts as "-1" and all four buffers are discarded afterwards. Only what
				// parseResponse itself does with the text has any effect here.
				AppUtil.parseResponse(new String(text), new StringBuffer("-1"),
						new StringBuffer(), new StringBuffer(), new StringBuffer());
			}
		}
	}

	/**
	 * Requests a file preview. An empty or missing page number becomes "1". If the cached preview
	 * for the same key can be shown, no request is made. Either way the method returns false.
	 */
	private boolean handleOpenUrlEvent(OpenUrlEvent evt, Context context) {
		if (evt.pageNum == null || evt.pageNum.length() <= 0)
			evt.pageNum = "1";

		// 已经预览过且md5值相同
		String md5Str = BrowserHelper.getInstance().computePreviewKey(evt);
		boolean b = BrowserHelper.getInstance().tryShowCachedPreview(evt,
				md5Str, context, evt.filename, "");
		if (b == true) {
			return false;
		}

		// Kind 15 matches the action that dispatchNetworkResponse sends to showFilePreview. That
		// branch receives this record, so the file type, download path, page number, md5 and
		// source urls are stored here.
		PendingRequest request = new PendingRequest();
		request.requestId = AppUtil.nextRequestId();
		request.target = null;
		request.tag = null;
		request.directOpen = false;
		request.isLocal = false;
		request.pageIndex = evt.pageIndex;
		request.kind = 15;
		request.pageUrl = new String(evt.data);
		request.method = new String(evt.body);
		request.extra = "";
		request.isDownload = false;
		request.fileType = evt.fileType;
		request.downloadUrl = evt.path;
		request.pageNum = evt.pageNum;
		request.sourceUrl = evt.url;
		request.md5 = md5Str;
		request.extraInfo = evt.extraInfo;
		request.srcFileUrl = evt.srcFileUrl;
		request.originalFileUrl = evt.originalFileUrl;
		pendingRequests.add(request);

		// The request id set below is the number that findPendingIndex later uses to match the
		// reply to this record.
		NetRequest evtForSend = new NetRequest(evt.data, 15);
		evtForSend.mode = 4;
		evtForSend.params.put("url", evt.url);
		
		evtForSend.params.put("pagenum", evt.pageNum);
		
		evtForSend.params.put("type", evt.fileType);
		
		evtForSend.params.put("method", evt.method);
		
		evtForSend.params.put("charset", evt.charset);
		// The same preview key used for the cache lookup above goes to the server, so that both
		// sides identify the preview alike.
		evtForSend.params.put("md5", md5Str);
		evtForSend.params.put("datatype", "1");
		// The original file url and its md5 are sent only when that url is non-empty.
		if (evt.originalFileUrl != null && evt.originalFileUrl.length() > 0) {
			
			evtForSend.params.put("srcfileurl", evt.originalFileUrl);
			String srcFileUrlMd5 = AppUtil.md5(evt.originalFileUrl);
			
			
			evtForSend.params.put("srcfilemd5", srcFileUrlMd5);
		}
		if (evt.filename != null && evt.filename.length() > 0) {
			evtForSend.params.put("filename", evt.filename);
		}
		if (evt.path != null && evt.path.length() > 0) {
			
			evtForSend.params.put("path", evt.path);
		}
		evtForSend.encoding = evt.charset;
		evtForSend.id = request.requestId;
		evtForSend.sendFlag = 1;
        evtForSend.cacheable = false;
		evtForSend.sendType = evt.body;
		// A form carried on the event is moved to the request and cleared on the event, so it is
		// sent only once. Otherwise the static FormView.pendingForm is used and left as it is.
		if (evt.form != null) {
			evtForSend.form = evt.form;
			evt.form = null;
		} else if (FormView.pendingForm != null) {
			evtForSend.form = FormView.pendingForm;
		}
		if (evt.hasFile) {
			evtForSend.hasFile = true;
		} else {
			evtForSend.hasFile = false;
		}

		aSend(3, evtForSend, context);

		return false;
	}
	
	/**
	 * Returns the index of the newest record with the given id, or -1 if there is none. Null
	 * entries are skipped. The list must already exist.
	 */
	private int findPendingIndex(int nId) {
		int nRet = -1;
		PendingRequest pRequest = null;
		for (int i = pendingRequests.size() - 1; i >= 0; i--) {
			pRequest = (PendingRequest) pendingRequests.get(i);
			if (pRequest == null)
				continue;
			if (pRequest.requestId == nId) {
				nRet = i;
				break;
			}
		}

		return nRet;
	}

	/**
	 * If no server address or port is configured, or keepAlive is off, it posts a non-blocking
	 * DelayEvent of type 1005 with a 5 * 1000 = 5000 ms timeout. Otherwise it asks the server for
	 * startup images. For example, an empty ip leads to the delay, and so does ip "host" with port
	 * 80 when keepAlive is false.
	 */
	public boolean handleStartupImageEvent(StartupImageEvent evt) {
		ClientSettings clientSetting = AppConfig2.getSetting();
		String serverAddress = clientSetting.ip;
		int port = clientSetting.normalPort;
		boolean isNeedStartTime = true;
		if (serverAddress.length() > 0 && port > 0)
			isNeedStartTime = false;
		// The keepAlive check comes after the address check, so it overrides a configured address
		// and port.
		if(!AppConfig2.getInstance().keepAlive)
			isNeedStartTime = true;
		if (isNeedStartTime) {
			DelayEvent delayEvent = new DelayEvent();
			delayEvent.type = 1005;
			delayEvent.blocking = false;
			delayEvent.timeoutMs = 5 * 1000;
			aSend(0, delayEvent, GaeaManager.getAppContext());
		} else {
			Log.e("startupimg", "@@@@@@@@@@@startupimg###########=== isNeedStartTime=="
					+ isNeedStartTime);
			PendingRequest request = new PendingRequest();
			request.requestId = AppUtil.nextRequestId();
			// This record carries only the id. The action 25 branch of dispatchNetworkResponse
			// passes the reply to handleStartupImageResponse without reading any other field of
			// the record.
			this.pendingRequests.add(request);
			String url = AppConfig2.getInstance().ringtone;
			NetRequest reqEvt = new NetRequest(url, 25);
			reqEvt.id = request.requestId;
			aSend(3, reqEvt, GaeaManager.getAppContext());
		}

		return true;
	}
	
	/**
	 * Deletes images whose end time has passed, picks one active image and copies it alone into
	 * data/welcomeimage/. Among active images it keeps the one with the smallest curr - duration,
	 * which is the one with the largest duration. For example, with curr 100 and durations 10 and
	 * 30, the values are 90 and 70, so the second image wins. A duration of 0 or less is never
	 * picked, because beforeTime starts at curr. On a tie, the earlier image wins.
	 */
	public void updateWelcomeImage(){
		ArrayList startImgs =  ImageLoader2.getInstance().getAll();
		TimeValue currTime = new TimeValue();
		int curr = currTime.getValue();
		int nPos = -1;
		int beforeTime = curr;
		for (int i = 0;  i < startImgs.size(); i++) {
			WelcomeImage img = (WelcomeImage)startImgs.get(i);
			TimeValue startTime = TimeValue.parseStart(img.startTime);
			TimeValue endTime = TimeValue.parseEnd(img.endTime);
			TimeValue duration = TimeValue.parseStart(img.duration);
			int startValue = startTime.getValue();
			int endValue = endTime.getValue();
			int durationValue = duration.getValue();
			// An image is expired only when curr is strictly after its end. curr equal to the end
			// still counts as active.
			if (curr > endValue) {
				File file = new File(img.localPath);
				if(file.exists()){
					file.delete();
					// The welcome copy is named after the image id. It is looked for only when the
					// downloaded file still existed.
					String path = AppConfig2.getFileRootPath()+"data/welcomeimage/"+img.id+".jpg";
					File fileTemp = new File(path);
					// The id comes from server XML. The path built from it is deleted only when it
					// resolves inside the welcome folder.
					if(fileTemp.exists() && isInsideFolder(new File(AppConfig2.getFileRootPath()+"data/welcomeimage/"), fileTemp))
						fileTemp.delete();
				}
				ImageLoader2.getInstance().remove(img.id);
				continue;
			}
			if (curr >= startValue && curr <= endValue) {
				int showTime = curr - durationValue;
				if (showTime < beforeTime) {
					beforeTime = showTime;
					nPos = i;
				}
			}
		}
		if (nPos != -1) {
			WelcomeImage file = (WelcomeImage)startImgs.get(nPos);
			File destFile = new File(file.localPath);
			if (destFile != null && destFile.exists()) {
				String path = AppConfig2.getFileRootPath()+"data/welcomeimage/"+file.id+".jpg";
				File fileTemp = new File(path);
				// If <id>.jpg is already in the folder, the chosen image is in place and nothing
				// is copied.
				if(!fileTemp.exists()){
					String folder = AppConfig2.getFileRootPath()+"data/welcomeimage/";
					File fileFolder = new File(folder);
					if(fileFolder.exists()){
						// The folder is emptied first, so at most one welcome image is left after
						// the copy.
						File[] fileList = fileFolder.listFiles();
						if(fileList != null && fileList.length > 0){
							for(int i=0;i<fileList.length;i++){
								fileList[i].delete();
							}
						}
					}
					// The copy keeps the source's file name. Downloads are saved as <id>.jpg,
					// which is the same name checked above.
					String filePath = folder + destFile.getName();
					File dest = new File(filePath);
				    FileUtil.copyFile(destFile, dest);
				  
				}
				
			}
		}
	}
	
	/**
	 * Any status other than 200 is ignored, and in that case updateWelcomeImage does not run
	 * either. For each <image> node it reads id, starttime, endtime, msg and url. It downloads
	 * images whose id is not yet known, deletes stored images whose id the reply no longer lists,
	 * and then picks the welcome image.
	 */
	public boolean handleStartupImageResponse(NetResponse evt) {
		if(evt.status == 200){
			String xml = new String(evt.body);
			Log.e("DataManagerModule", "handleGetClientStartupImageRsp@@##==="+xml);
			XmlNode root = SettingLoader.parse(xml);
			if (root != null) {
				ArrayList imageNodeList = root.getChildren("image");
				if(imageNodeList != null && imageNodeList.size() > 0){
					ClientSettings clientSetting = AppConfig2.getSetting();
					String serverAddress = clientSetting.ip;
					int port = clientSetting.normalPort;
					for(int i = 0;i < imageNodeList.size();i++){
						XmlNode imgNo = (XmlNode)imageNodeList.get(i);
						WelcomeImage image = new WelcomeImage();
						XmlNode idNode = imgNo.getChild("id");
						if(idNode != null)
							image.id = idNode.getText();
						XmlNode startNode = imgNo.getChild("starttime");
						if(startNode!= null)
							image.startTime = startNode.getText();
						XmlNode endNode = imgNo.getChild("endtime");
						if(endNode!= null)
							image.endTime = endNode.getText();
						XmlNode msgNode = imgNo.getChild("msg");
						if(msgNode!= null)
							image.msg = msgNode.getText();
						XmlNode urlNode = imgNo.getChild("url");
						if(urlNode!= null){
							String urlPath = urlNode.getText();
							StringBuffer buffer = new StringBuffer();
							// The url is built from the configured ip and port plus the node's
							// path. Backslashes anywhere in the result become slashes, so
							// "img\a.jpg" ends up as "img/a.jpg".
							buffer.append("http://").append(serverAddress).append(":").append(port);
							buffer.append("/").append(urlPath);
							image.url = buffer.toString().replace("\\", "/");
						}
						
						// An image already stored under this id is neither downloaded again nor
						// updated from the new node, so changed times in the reply do not replace
						// the stored ones.
						WelcomeImage loadImg = ImageLoader2.getInstance().getById(image.id);
						if(loadImg == null){
							// The image is added before the download. Each failure path below
							// removes it again, so only successful downloads stay.
							ImageLoader2.getInstance().add(image);
							URL imgUrl = null;
						    try {
						        imgUrl = new URL(image.url);
						     } catch (MalformedURLException e) {
						        e.printStackTrace();
						        ImageLoader2.getInstance().remove(image.id);
						        continue;
						     }
						    HttpURLConnection conn = null;
						    try {
						    	conn = (HttpURLConnection) imgUrl.openConnection();
							} catch (IOException e1) {
								e1.printStackTrace();
								
							}
						    InputStream is = null;
						    FileOutputStream fos = null;
						    String targetUrl = "";
						    try {
						    	is = conn.getInputStream();
						    	if(is == null) {
						    		targetUrl = "";
						    	} else {
						    		// Downloads go to sys:data/startupimg/<id>.jpg. The folder is
						    		// created when it is missing.
						    		targetUrl = AppUtil.resolvePath("sys:data/startupimg");
						    		File fileFolder = new File(targetUrl);
						    		if(!fileFolder.exists()){
						    			fileFolder.mkdirs();
						    		}
						    		targetUrl += "/"+image.id+".jpg";
						    		File destFile = new File(targetUrl);
						    		// A path built from the id that resolves outside the folder
						    		// raises IOException. The catch below then drops the image.
						    		if(!isInsideFolder(fileFolder, destFile)){
						    			throw new IOException("invalid image id: " + image.id);
						    		}
						    		if(destFile.exists()){
						    			destFile.delete();
						    		}
						    		fos = new FileOutputStream(targetUrl);
						    		byte[] temp = new byte[1024];
						    		int i1 = 0;
						    		// Copies the stream in 1024-byte chunks until read returns a
						    		// count of 0 or less, which includes the -1 at end of stream.
						    		while ((i1 = is.read(temp)) > 0) {
						    			fos.write(temp, 0, i1);
						    		}
						    	}
	
							} catch (IOException e) {
								ImageLoader2.getInstance().remove(image.id);
								e.printStackTrace();
							}finally {
								if(fos != null){
									try {
										fos.close();
									} catch (IOException e) {
										
									}
								}
							}
							// The image is looked up again because the catch may have removed it.
							// A null result means the download failed, and localPath is not set.
							image = ImageLoader2.getInstance().getById(image.id);
							if(image != null){
								image.localPath = targetUrl;
								ImageLoader2.getInstance().update(image);
							}
						}
					}
				}
				// Any stored image whose id matches no node id, ignoring case, is deleted from
				// disk and from ImageLoader2.
				ArrayList startImgs =  ImageLoader2.getInstance().getAll();
				for (int i = 0;  i < startImgs.size(); i++) {
					WelcomeImage startImg = (WelcomeImage)startImgs.get(i);
					boolean isDel = true;
					for(int j = 0;j < imageNodeList.size();j++){
						XmlNode imgNo = (XmlNode)imageNodeList.get(j);
						XmlNode idNode = imgNo.getChild("id");
						if(idNode == null)
							break;
						String id = idNode.getText();
						if(id != null && id.equalsIgnoreCase(startImg.id)){
							isDel = false;
							break;
						}
					}
					if(isDel){
						File file = new File(startImg.localPath);
						if(file.exists()){
							file.delete();
							String path = AppConfig2.getFileRootPath()+"data/welcomeimage/"+startImg.id+".jpg";
							File fileTemp = new File(path);
							if(fileTemp.exists() && isInsideFolder(new File(AppConfig2.getFileRootPath()+"data/welcomeimage/"), fileTemp))
								fileTemp.delete();
							
						}
						ImageLoader2.getInstance().remove(startImg.id);
					}
				}
				
			}
			updateWelcomeImage();
		}
		
		return true;
	}


	/**
	 * Canonical paths resolve ".." parts before the prefix test. The separator is appended so that
	 * a sibling folder such as "startupimg2" does not pass as inside "startupimg". If
	 * canonicalization fails, the file counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends a kind 605 request to the configured url. No PendingRequest is recorded and no id is
	 * set.
	 */
	public boolean handleStartupInfoEvent(StartupInfoEvent evt) {
		String url = AppConfig2.getInstance().ringtone;
		NetRequest reqEvt = new NetRequest(url, 605);
		aSend(3, reqEvt, GaeaManager.getAppContext());
		return true;
	}

	/**
	 * Reads the file as text. If the read returns null, it returns false and sends nothing.
	 * Otherwise it builds a page request from the text and the event's fields. A direct-open page
	 * is opened on the spot when there is no network. In every other case it goes through aSend(0,
	 * ...).
	 */
	public boolean handleOpenFileEvent(OpenFileEvent e, Context context) {
		boolean nRet = false;
		String text = FileUtil.readText(e.path, context);
		OpenPageRequest request = null;
		if (text != null) {
			request = new OpenPageRequest();
			request.content = text;
			request.openMode = e.openMode;
			request.directOpen = e.directOpen;
			request.pageUrl = e.pageUrl;
			request.extra = e.extra;
			request.closeOnExit = e.closeOnExit;
			request.sourceId = e.path;
			request.pushIdentifier = e.pushIdentifier;
			request.channelId = e.channelId;
			nRet = true;
			if (request.directOpen
					&& !AppUtil.isNetworkAvailable(GaeaManager.appContext)) {
				// Only this direct path falls back to the application context when context is
				// null. The aSend path passes context unchanged.
				AppUtil.openPage(request,
						context == null ? GaeaManager.appContext : context);
			} else {
				aSend(0, request, context);
			}
		}
		return nRet;
	}

	/**
	 * The target url starts as the built-in home page. A non-empty userDefinedHome replaces it,
	 * and the event's page url replaces both when that page is registered with ViewManager. The
	 * reply comes back with action 23 and goes through handleJsCallback.
	 */
	private boolean handleLoginEvent(LoginEvent evt, Context context) {

		PendingRequest request = new PendingRequest();
		request.requestId = AppUtil.nextRequestId();
		pendingRequests.add(request);
		String homePage = "home_exmobi@welmerex";
		if(AppConfig2.userDefinedHome != null && AppConfig2.userDefinedHome.length() > 0)
			homePage = AppConfig2.userDefinedHome;
		String url = homePage;
		if (ViewManager.getInstance().isRegistered(evt.page))
			url = evt.page.pageUrl;
		NetRequest reqEvt = new NetRequest(url, 23);
        reqEvt.id = request.requestId;
        // The request's hasFile flag takes the event's isLocal value.
        reqEvt.hasFile = evt.isLocal;
		reqEvt.params.put("ec", evt.ec);
		reqEvt.params.put("name", evt.name);
		reqEvt.params.put("msisdn", evt.msisdn);
		reqEvt.sendFlag = 1;
		reqEvt.action = evt.page;
		reqEvt.extraData = evt.arg1;
		reqEvt.extraData2 = evt.arg2;
		reqEvt.extraData3 = evt.arg3;
		aSend(3, reqEvt, context);
		return true;
	}

	/**
	 * Sends a page load. The record keeps everything needed to act on the reply. openMode becomes
	 * pageIndex, and background becomes isDownload. The url parameter is stored as url, and also
	 * as downloadUrl for background loads. pushidentifier and channelid are stored only when
	 * non-empty.
	 */
	private boolean handleLoadPageEvent(AppOpenRequest evt, Context context) {
		PendingRequest request = new PendingRequest();
		request.requestId = AppUtil.nextRequestId();
		request.target = evt.listener;
		request.page = evt.page;
		request.needCache = evt.needCache;
		request.sourceUrl = evt.sourceUrl;
		request.tag = evt.tag;
		request.directOpen = evt.directOpen;
		request.isLocal = evt.isLocal;
		request.pageIndex = evt.openMode;
		request.kind = evt.kind;
		request.pageUrl = evt.pageUrl;
		request.method = evt.method;
		request.extra = evt.extra;
		request.isDownload = evt.background;
		request.requestFlag = evt.requestFlag;
		request.requestType = evt.requestType;
		if (request.isDownload)
			request.downloadUrl = evt.params.get("url");
		if (evt.params != null) {
			String pushIdentifier = evt.params.get("pushidentifier");
			String channelId = evt.params.get("channelid");
			request.url = evt.params.get("url");
			if (pushIdentifier != null && pushIdentifier.length() > 0)
				request.pushIdentifier = pushIdentifier;
			if (channelId != null && channelId.length() > 0)
				request.channelId = channelId;
		}
		pendingRequests.add(request);

		NetRequest reqEvt = new NetRequest(evt.pageUrl, evt.kind);
		// The request gets the event's own params map, not a copy. Later changes to either are
		// seen by both.
		reqEvt.params = evt.params;
		reqEvt.id = request.requestId;
		reqEvt.callbackTarget = evt.callbackTarget;
		reqEvt.callbackData = evt.callbackData;
		reqEvt.sendFlag = evt.sendFlag;
		// cacheable follows the background flag, the same flag that marks the record as a
		// download.
		reqEvt.cacheable = evt.background;
		reqEvt.requestFlag = evt.requestFlag;
		reqEvt.requestType = evt.requestType;
		reqEvt.sourceUrl = evt.sourceUrl;
		reqEvt.tag = evt.tag;
		reqEvt.action = evt.listener;
		reqEvt.attachment = evt.attachment;
		reqEvt.fallbackUrl = evt.fallbackUrl;
		reqEvt.extra = evt.netExtra;
		reqEvt.sendType = evt.method;
		aSend(3, reqEvt, context);
		return true;
	}

	/**
	 * Requests with file parameters are turned into a FormSubmitRequest when form submit is
	 * enabled and there is no non-empty Range header. Otherwise an AppLaunchRequest copy is sent
	 * with a PendingRequest behind it. A null headers object is replaced with an empty
	 * ChannelSender first.
	 */
	private boolean handleFormSubmitEvent(AppLaunchRequest evt, Context context) {
		if (evt.headers == null)
			evt.headers = new ChannelSender();
		// requests with files are sent as a form submit unless a range is requested
		if (evt.fileParams != null && evt.fileParams.size() > 0
				&& AppConfig2.getInstance().formSubmitEnabled) {
			String range = evt.headers.get("Range");
			if (range == null || range.length() <= 0) {
				FormSubmitRequest submitEvt = new FormSubmitRequest();
				// The signature is computed before the params are moved, because it reads
				// postParams and fileParams from the event.
				String formId = buildFormSignature(evt);
				// Headers, post params and file params are moved to the submit request and set to
				// null on the event, so the event no longer holds them. No PendingRequest is
				// recorded on this path.
				submitEvt.headers = evt.headers;
				evt.headers = null;
				submitEvt.headers.put("formsubmitid", formId);
				submitEvt.headers.put("appid", evt.appId);
				submitEvt.postParams = evt.postParams;
				evt.postParams = null;
				submitEvt.fileParams = evt.fileParams;
				evt.fileParams = null;
				submitEvt.originData = evt.originData;
				submitEvt.origin = evt.origin;
				submitEvt.owner = evt.owner;
				// Only request kind 108 keeps the caller's kind and id. Other kinds leave the
				// submit request's defaults.
				if (evt.requestKind == 108) {
					submitEvt.requestKind = evt.requestKind;
					submitEvt.requestId = evt.requestId;
				}
				aSend(3, submitEvt, context);
				return true;
			}
		}
		// This path needs postParams to be non-null.
		String url = evt.postParams.get("url");
		String appId = "";
		// The appid header is used only while form submit is enabled. If it is empty or unused,
		// the event's appId is used. For example, with form submit disabled, appId stays "" and
		// then becomes evt.appId.
		if (AppConfig2.getInstance().formSubmitEnabled)
			appId = evt.headers.get("appid");
		String target = evt.headers.get("target");
		if (appId == null || appId.length() <= 0)
			appId = evt.appId;

		PendingRequest request = new PendingRequest();
		// Kind 108 reuses the caller's id, so the reply matches an id the caller already knows.
		// Every other kind gets a new id.
		if (evt.requestKind == 108)
			request.requestId = evt.requestId;
		else
			request.requestId = AppUtil.nextRequestId();
		request.extra = AppUtil.getUrlExtra(url);
		request.pageUrl = appId;
		request.pageIndex = AppUtil.getTargetIndex(target);
		if (evt.headers != null) {
			String pushIdentifier = evt.headers.get("pushidentifier");
			if (pushIdentifier != null && pushIdentifier.length() > 0)
				request.pushIdentifier = pushIdentifier;
			String channelId = evt.headers.get("channelid");
			if (channelId != null && channelId.length() > 0)
				request.channelId = channelId;
		}
		pendingRequests.add(request);

		// The copy is made after the record so that it can carry the record's id.
		AppLaunchRequest sendEvt = new AppLaunchRequest(evt);
		sendEvt.requestId = request.requestId;
		sendEvt.origin = evt.origin;
		aSend(3, sendEvt, context);
		return true;
	}

	/**
	 * Parses the reply into error number, message, data and UI parts, then settles the final
	 * status. Error numbers "1011" and "101" end the method at once, with no callback and no
	 * report. The method always returns 0, and the caller ignores the result.
	 */
	private int handleJsCallback(NetResponse response, Context context) {
		String respStr = "";
		if (response.body != null)
			respStr = new String(response.body);

		StringBuffer errno = new StringBuffer();
		StringBuffer retMsg = new StringBuffer();
		StringBuffer retData = new StringBuffer();
		StringBuffer uiData = new StringBuffer();
		boolean successed = AppUtil.parseResponse(respStr, errno, retMsg,
				retData, uiData);
		if (errno.toString().equals("1011")
			|| errno.toString().equals("101")) {
			return 0;
		}

		if (successed) {
			// A parsed reply takes its error number as the status, or 500 if that number is not an
			// integer. For example, errno "abc" gives 500, which later sends an ErrorEvent of type
			// 26.
			response.status = AppUtil.parseIntOr(errno.toString(), 500);

		} else {
			if(response.status == 403 || response.status == 7001 ){
				response.status = response.status;
			}else{
				// An unparsable reply counts as 200, and "0" is appended to errno, unless its
				// status is 403 or 7001. Those two statuses are kept.
				response.status = 200; 
				errno.append("0");
			}
		}

		if (response.successCallback != null || response.failCallback != null) {
			HtmlPage page = (HtmlPage) response.page;
			// A page that is no longer registered gets no callback, and nothing is reported
			// either.
			if (!ViewManager.getInstance().isRegistered(page))
				return 0;
			
			JScript s = page.getScript();
			if (response.responseInfo == null) {
				return 0;
			}
			JSResponseInfoValue jsResponse = response.responseInfo;
			// The status seen by the script is the error number as an integer, or -1 if it is not
			// one. The fail callback replaces it with the final status.
			jsResponse.status = AppUtil.parseIntOr(errno.toString(), -1);
		
			if (response.body != null) {
				jsResponse.responseText = new String(response.body);
			}

			if (s != null) {
				if (response.status == 200) {
					if (response.successCallback != null) {
						s.callJSFunction(response.successCallback,
								new Object[] { jsResponse });
						return 0;
					}
				} else {
					if (response.failCallback != null) {
						jsResponse.status = response.status;
						// An empty reply body is replaced with AppUtil's empty response before the
						// fail callback runs.
						if (jsResponse.responseText == null
								|| jsResponse.responseText.length() <= 0)
							jsResponse.responseText = AppUtil
									.getEmptyResponse();
						s.callJSFunction(response.failCallback,
								new Object[] { jsResponse });
						return 0;
					}
				}
			}
		}
		// This is reached when no callback ran. 500 and 412 also raise an ErrorEvent of type 26.
		// Any other non-200 status is only reported.
		if (response.status != 200) {
			if (response.status == 500
					|| response.status == 412) {
				ErrorEvent errEvt = new ErrorEvent();
				errEvt.type = 26;
				aSend(0, errEvt, context);
			}
			AppUtil.reportFailure(retMsg.toString(), errno.toString(),
					response.url, GaeaManager.getAppContext(), "");
		} else {
			if (response.status != 403 && response.status != 7001)
				AppUtil.onRequestSucceeded(GaeaManager.getAppContext());
		}
		return 0;
	}

	/**
	 * Returns false and does nothing when no record has the reply's id. Otherwise it acts on the
	 * action and subType, removes the record and returns true. Action 23 first goes through
	 * handleJsCallback, and no other branch below handles 23.
	 */
	private boolean dispatchNetworkResponse(NetResponse evt, Context context) {
		boolean nRet = false;
		int nIndex = findPendingIndex(evt.requestId);
		if (nIndex >= 0) {
			if (23 == evt.action) {
				handleJsCallback(evt, context);
			}

			PendingRequest pRequest = (PendingRequest) pendingRequests
					.get(nIndex);

			// Actions 6, 7 and 11 are handled by subType in the else part. Every other action is
			// handled by its own branch here.
			if (evt.action != 6 && evt.action != 7 && evt.action != 11) {
				if (evt.action == 15) {
					// The filepreview header is split into keys for the preview. The content type
					// is looked up under the lowercase key "content-type".
					String fileViewSig =   evt.headers.get("filepreview");
					String reqType  = evt.headers.get("Content-Type".toLowerCase());
					
					 String[] strArr = BrowserHelper.getInstance().parsePreviewKeys(fileViewSig);

					String truthName = evt.params.get("filename");

					// Plain text, images, XML and HTML are shown as a preview. The uixml type is
					// opened as a page. Any other type, or no content type at all, leads to
					// nothing more.
					if (reqType != null && (reqType.indexOf("text/plain") >= 0 || reqType.startsWith("image") || reqType.indexOf("text/xml") >= 0
							|| reqType.indexOf("text/html") >= 0))
						BrowserHelper.getInstance().showFilePreview(pRequest, evt.body, strArr,
								context, evt.previewMode,truthName,evt.fallbackUrl);
					else if (reqType != null && reqType.indexOf("application/uixml+xml") >= 0){
						String xmlStr = new String(evt.body);
						String idStr = evt.headers.get("pageid");
						
						OpenPageRequest openPage = new OpenPageRequest();
						openPage.content = xmlStr;
						openPage.pageUrl = pRequest.pageUrl;
						openPage.directOpen = pRequest.directOpen;
						openPage.openMode = pRequest.pageIndex;
						
						if (idStr != null && idStr.length() > 0) {
							openPage.pageId = idStr;
						}
						
						openPage.extra = pRequest.extra;
						aSend(0, openPage, context);
					}
				} else if (evt.action == 26) {
					String fileViewSig =   evt.headers.get("filepreview");
					String reqType  = evt.headers.get("Content-Type".toLowerCase());
					
					 String[] strArr = BrowserHelper.getInstance().parsePreviewKeys(fileViewSig);
					 String truthName = evt.params.get("filename");
					 // The page url is the response page's content when that is non-empty, and the
					 // fallback url otherwise.
					 String pageUrl = evt.page != null && evt.page.content != null
							 && evt.page.content.length() > 0 ? evt.page.content : evt.fallbackUrl;
					if (reqType != null && (reqType.indexOf("text/plain") >= 0 ||
							reqType.startsWith("image") || reqType.indexOf("text/xml") >= 0 
							|| reqType.indexOf("text/html") >= 0))
						
						BrowserHelper.getInstance().showFilePreviewInView(pRequest, evt.body, strArr, evt.view, 
						       context,evt.previewMode,truthName,pageUrl);
				} else if (evt.action == 18) {
					notifyEventHandler(evt, pRequest);
				} else if (evt.action == 25) {
					handleStartupImageResponse(evt);
				} else if (evt.action == 27) {
					HtmlView2 html = BrowserHelper.getInstance().currentView;
					if(html != null){
						HtmlPage2 currPageTemp = BrowserHelper.getInstance().currentView.getPage(); 
						String _url = currPageTemp.pageUrl;
						String _pageName = currPageTemp.pageName;
						// Upload records hold the page url and page name in pageUrl and method.
						// The current view is reloaded only when both match, ignoring case. The
						// view must be a SignatureView.
						if(pRequest.pageUrl.equalsIgnoreCase(_url)
								&& _pageName.equalsIgnoreCase(pRequest.method)){
							((SignatureView)html).reloadPage();
						}
					}
				}
			} else {
				// For subType 1, a normal page load goes to sendPageRequest when blocking, or is
				// opened as a page. A download record produces a DownloadEvent instead.
				int subType = evt.subType;
				if (subType == 1) {
					if (!pRequest.isDownload) {
						if (evt.isBlocking) {

							sendPageRequest(evt, pRequest, context);
						} else {
							String xmlStr = new String(evt.body);
							String idStr = evt.headers.get("pageid");

							OpenPageRequest openPage = new OpenPageRequest();
							openPage.sourceId = pRequest.url;
							openPage.content = xmlStr;
							// the page's url, against which its relative links resolve, is the url it came from
							openPage.pageUrl = pRequest.url != null ? pRequest.url : pRequest.pageUrl;
							openPage.directOpen = pRequest.directOpen;
							openPage.openMode = pRequest.pageIndex;
							if (idStr != null && idStr.length() > 0) {
								openPage.pageId = idStr;
							}
							if (null != pRequest.pushIdentifier && pRequest.pushIdentifier.length() > 0)
								openPage.pushIdentifier = pRequest.pushIdentifier;
							if (null != pRequest.channelId && pRequest.channelId.length() > 0)
								openPage.channelId = pRequest.channelId;
							openPage.extra = pRequest.extra;
							// This uses the same rule as handleOpenFileEvent: a direct-open page
							// is opened on the spot when there is no network, and is otherwise
							// sent.
							if(pRequest.directOpen && !AppUtil.isNetworkAvailable(GaeaManager.appContext))
								AppUtil.openPage(openPage, context);
							else
							   aSend(0, openPage, context);
						}
					} else if (pRequest.isDownload) {
						// Passes the raw body to the download handler. url is set again from
						// downloadUrl further down, so the final value comes from the record's
						// downloadUrl.
						DownloadEvent dlEvt = new DownloadEvent();
						dlEvt.tag = pRequest.tag;
						dlEvt.target = pRequest.target;
						dlEvt.url = pRequest.method;
						dlEvt.content = evt.body;
						dlEvt.pageUrl = pRequest.pageUrl;
						dlEvt.cacheToFile = pRequest.needCache;
						// The page manager looks for the asking page in its app's stack by these.
						if (pRequest.page != null) {
							dlEvt.page = pRequest.page;
							dlEvt.appId = pRequest.page.appId;
							dlEvt.pageUrl = pRequest.page.pageUrl;
						}

						dlEvt.requestType = pRequest.requestType;
						dlEvt.requestFlag = pRequest.requestFlag;
						dlEvt.url = pRequest.downloadUrl;
						dlEvt.extra = evt.extra;
						aSend(0, dlEvt, context);
					} else if (pRequest.isLocal) {
						String xmlStr = new String(evt.body);
						String idStr = evt.headers.get("pageid");

						OpenPageRequest openPage = new OpenPageRequest();
						openPage.content = xmlStr;
						openPage.pageUrl = pRequest.pageUrl;
						openPage.directOpen = pRequest.directOpen;
						openPage.openMode = 0;
						if (idStr != null && idStr.length() > 0) {
							openPage.pageId = idStr.toString();
						}
						openPage.extra = pRequest.extra;
						aSend(0, openPage, context);
					}
				} else if (!pRequest.isDownload && !pRequest.isLocal) {
					if (subType != 2 && subType != 3 && subType != 4
							|| !pRequest.isDownload && !pRequest.isLocal) {
						if ((subType == 2 || subType == 3 || subType == 4)
								&& !pRequest.isDownload && evt.body.length > 0) {
							String fileViewSig =   evt.headers.get("filepreview");
							String reqType  = evt.headers.get("Content-Type".toLowerCase());

							String[] strArr = BrowserHelper.getInstance().parsePreviewKeys(fileViewSig);
							String truthName = evt.params.get("filename");
							if (reqType != null && (reqType.indexOf("text/plain") >= 0 || reqType.startsWith("image")
									|| reqType.indexOf("text/xml") >= 0 || reqType.indexOf("text/html") >= 0))
								BrowserHelper.getInstance().showFilePreview(pRequest, evt.body, strArr,
										context, evt.previewMode,truthName,evt.fallbackUrl);
						}
					} else {
						DownloadEvent dlEvt = new DownloadEvent();
						dlEvt.tag = pRequest.tag;
						dlEvt.target = pRequest.target;
						dlEvt.url = pRequest.method;
						dlEvt.content = evt.body;
						dlEvt.pageUrl = pRequest.pageUrl;
						dlEvt.cacheToFile = pRequest.needCache;
						// The page manager looks for the asking page in its app's stack by these.
						if (pRequest.page != null) {
							dlEvt.page = pRequest.page;
							dlEvt.appId = pRequest.page.appId;
							dlEvt.pageUrl = pRequest.page.pageUrl;
						}

						dlEvt.requestType = pRequest.requestType;
						dlEvt.requestFlag = pRequest.requestFlag;
						dlEvt.url = pRequest.downloadUrl;
						dlEvt.extra = evt.extra;
						aSend(0, dlEvt, context);
					}
				} else {
					DownloadEvent dlEvt = new DownloadEvent();
					dlEvt.tag = pRequest.tag;
					dlEvt.target = pRequest.target;
					dlEvt.url = pRequest.method;
					dlEvt.content = evt.body;
					dlEvt.pageUrl = pRequest.pageUrl;
					dlEvt.cacheToFile = pRequest.needCache;
					// The page manager looks for the asking page in its app's stack by these.
					if (pRequest.page != null) {
						dlEvt.page = pRequest.page;
						dlEvt.appId = pRequest.page.appId;
						dlEvt.pageUrl = pRequest.page.pageUrl;
					}

					dlEvt.requestType = pRequest.requestType;
					dlEvt.requestFlag = pRequest.requestFlag;
					dlEvt.url = pRequest.downloadUrl;
					dlEvt.extra = evt.extra;
					aSend(0, dlEvt, context);
				}
			}
			// The record is removed by the index found at the start, so each reply is handled
			// once. A later reply with the same id finds nothing.
			pendingRequests.remove(nIndex);
			nRet = true;
		}
		return nRet;
	}

	/**
	 * The list is created only once. A repeated type 1 event keeps the records already in it.
	 */
	public boolean ensurePendingList(ActionEvent evt, Context context) {
		if (pendingRequests == null) {
			pendingRequests = new ArrayList();
		}
		return true;
	}

	/**
	 * Always reports readiness as true.
	 */
	private boolean isReady() {
		return true;
	}

	/**
	 * Joins name and value for every post parameter and then every file parameter. For odd file
	 * indexes it also appends the size of the file named by the value, when that file exists, and
	 * then returns the md5 of the result. For example, [("a","x"),("f","/p")] with a 120-byte /p
	 * builds "ax" + "f/p" + "120". A change in the file's size therefore changes the id.
	 */
	public String buildFormSignature(AppLaunchRequest evt) {
		StringBuffer sb = new StringBuffer(500);
		for (int i = 0; i < evt.postParams.size(); i++) {
			String name1 = evt.postParams.getName(i);
			String value = evt.postParams.getValue(i);
			sb.append(name1).append(value);
		}
		for (int i = 0; i < evt.fileParams.size(); i++) {
			String name1 = evt.fileParams.getName(i);
			String value = evt.fileParams.getValue(i);
			sb.append(name1).append(value);

			if (i % 2 != 0) {

				File f = new File(value);
				if (f.exists()) {
					sb.append(f.length());
				}
			}
		}
		return AppUtil.md5(sb.toString());
	}

	/**
	 * A redirect url becomes the page content, and the body is kept as rawContent. A direct-open
	 * page follows the same offline rule as elsewhere. Without a redirect, the response itself
	 * goes to its listener, but only while that listener is registered.
	 */
	private void sendPageRequest(NetResponse evt, PendingRequest pRequest,
			Context context) {
		if (evt.redirectUrl != null && evt.redirectUrl.length() > 0) {
			String xmlStr = new String(evt.body);
			String idStr = evt.headers.get("pageid");
			
			OpenPageRequest openPage = new OpenPageRequest();
			openPage.sourceId = pRequest.url;
			
			openPage.content = evt.redirectUrl;
			openPage.rawContent = xmlStr;
			openPage.pageUrl = pRequest.pageUrl;
			openPage.directOpen = pRequest.directOpen;
			openPage.openMode = pRequest.pageIndex;
			if (idStr != null && idStr.length() > 0) {
				openPage.pageId = idStr;
			}
			if (null != pRequest.pushIdentifier && pRequest.pushIdentifier.length() > 0)
				openPage.pushIdentifier = pRequest.pushIdentifier;
			if (null != pRequest.channelId && pRequest.channelId.length() > 0)
				openPage.channelId = pRequest.channelId;
			openPage.extra = pRequest.extra;
			if(pRequest.directOpen && !AppUtil.isNetworkAvailable(GaeaManager.appContext))
				AppUtil.openPage(openPage, context);
			else
			  aSend(0, openPage, context);
		} else {
			if (ViewManager.getInstance().isRegistered(evt.listener)) {
				evt.listener.handleEvent(evt, GaeaManager.getAppContext());
			}
		}
	}

	/**
	 * A requestType of 2 or 3 sends a new reply carrying the body, page url and session key to the
	 * module given by targetId. Type 3 also carries requestFlag as the sequence. Separately, a
	 * registered listener gets the body as a ResultEvent, so both can happen for one reply.
	 */
	private boolean notifyEventHandler(NetResponse rep, PendingRequest pRequest) {
		if (pRequest.requestType == 2) {
			NetResponse evt = new NetResponse();
			evt.body = rep.body;
			evt.url = pRequest.pageUrl;
			evt.sessionKey = pRequest.sessionKey;
			evt.replyType = 2;
			aSend(pRequest.targetId, evt, GaeaManager.getAppContext());
		} else if (pRequest.requestType == 3) {
			NetResponse evt = new NetResponse();
			evt.body = rep.body;
			evt.url = pRequest.pageUrl;
			evt.sessionKey = pRequest.sessionKey;
			evt.replyType = 3;
			evt.sequence = pRequest.requestFlag;
			aSend(pRequest.targetId, evt, GaeaManager.getAppContext());
		}
		if (pRequest.listener != null) {
			if (ViewManager.getInstance().isRegistered(pRequest.listener)) {
				ResultEvent evt = new ResultEvent();
				evt.data = rep.body;
				pRequest.listener.handleEvent(evt, GaeaManager.getAppContext());
			}
		}

		return true;
	}
	
	/**
	 * Requests app info with the app id as the url and sends appid and appversion as parameters.
	 * The payload is moved to the request and cleared on the event. No PendingRequest is recorded.
	 */
	private boolean handleAppInfoEvent(AppInfoEvent evt, Context context) {
		NetRequest evtForSend = new NetRequest(evt.appId, 10);
		evtForSend.appId = evt.appId;
		evtForSend.params.put("appid", evtForSend.appId);
		evtForSend.params.put("appversion", evt.appVersion);
		evtForSend.payload = evt.payload;
		evtForSend.extra = evt.extra;
		evt.payload = null;
		aSend(3, evtForSend, context);
		return true;
	}
	
	/**
	 * Works like handleOpenUrlEvent, but with kind 26, the action that dispatchNetworkResponse
	 * previews inside the response's view. The md5 is taken straight from the url, and no cached
	 * preview is checked. The record takes extraInfo2 as extraInfo and extraInfo as srcFileUrl.
	 * Returns false.
	 */
	private boolean handleDownloadEvent(DownloadRequest evt, Context context) {
		if (evt.pageNum == null || evt.pageNum.length() <= 0)
			evt.pageNum = "1";

		String md5Str = AppUtil.md5(evt.url);
		
		PendingRequest request = new PendingRequest();
		request.requestId = AppUtil.nextRequestId();
		request.target = null;
		request.tag = null;
		request.directOpen = false;
		request.isLocal = false;
		request.pageIndex = evt.pageIndex;
		request.kind = 26;
		request.pageUrl = new String(evt.data);
		request.method = new String(evt.body);
		request.extra = "";
		request.isDownload = false;
		request.fileType = evt.fileType;
		request.downloadUrl = evt.path;
		request.pageNum = evt.pageNum;
		request.sourceUrl = evt.url;
		request.md5 = md5Str;
		request.extraInfo = evt.extraInfo2;
		request.srcFileUrl = evt.extraInfo;
		pendingRequests.add(request);

		NetRequest evtForSend = new NetRequest(evt.data, 26);
		evtForSend.mode = 4;
		evtForSend.params.put("url", evt.url);
		evtForSend.params.put("pagenum", evt.pageNum);
		evtForSend.params.put("charset", evt.charset);
		evtForSend.params.put("md5", md5Str);
		if (evt.filename != null && evt.filename.length() > 0)
			evtForSend.params.put("filename", evt.filename);
		if (evt.path != null && evt.path.length() > 0)
			evtForSend.params.put("path", evt.path);
		evtForSend.id = request.requestId;
		evtForSend.sendFlag = 1;
        evtForSend.cacheable = false;
		evtForSend.targetCharset = evt.targetCharset;
		evtForSend.sendType = evt.body;
		// A form on the event is moved once. Unlike the open url path, FormView.pendingForm is not
		// used.
		if (evt.form != null) {
			evtForSend.form = evt.form;
			evt.form = null;
		}
		// keepFile sets the request's hasFile flag.
		if (evt.keepFile) {
			evtForSend.hasFile = true;
		} else {
			evtForSend.hasFile = false;
		}

		evtForSend.retain = evt.retain;
		
		evtForSend.action = evt.action;

		aSend(3, evtForSend, context);

		return false;
	}

	/**
	 * Works like handleDownloadEvent, but with kind 27, and it also sends type and method. The
	 * record's pageUrl and method, built from data and body, are the values the action 27 branch
	 * compares with the current view's page url and name. Returns false.
	 */
	private boolean handleUploadEvent(UploadRequest evt, Context context) {
		if (evt.pageNum == null || evt.pageNum.length() <= 0)
			evt.pageNum = "1";

		String md5Str = AppUtil.md5(evt.url);
		
		PendingRequest request = new PendingRequest();
		request.requestId = AppUtil.nextRequestId();
		request.target = null;
		request.tag = null;
		request.directOpen = false;
		request.isLocal = false;
		request.pageIndex = evt.pageIndex;
		request.kind = 27;
		request.pageUrl = new String(evt.data);
		request.method = new String(evt.body);
		request.extra = "";
		request.isDownload = false;
		request.fileType = evt.fileType;
		request.downloadUrl = evt.path;
		request.pageNum = evt.pageNum;
		request.sourceUrl = evt.url;
		request.md5 = md5Str;
		request.extraInfo = evt.extraInfo;
		// The record takes extraInfo as extraInfo and extraInfo2 as srcFileUrl, which is the
		// reverse of the download mapping.
		request.srcFileUrl = evt.extraInfo2;
		pendingRequests.add(request);

		NetRequest evtForSend = new NetRequest(evt.data, 27);
		evtForSend.mode = 4;
		evtForSend.params.put("url", evt.url);
		evtForSend.params.put("pagenum", evt.pageNum);
		evtForSend.params.put("type", evt.fileType);
		evtForSend.params.put("method", evt.method);
		evtForSend.params.put("charset", evt.charset);
		evtForSend.params.put("md5", md5Str);
		if (evt.filename != null && evt.filename.length() > 0)
			evtForSend.params.put("filename", evt.filename);
		if (evt.path != null && evt.path.length() > 0)
			evtForSend.params.put("path", evt.path);
		evtForSend.id = request.requestId;
		evtForSend.sendFlag = 1;
        evtForSend.cacheable = false;
		evtForSend.sendType = evt.body;

		if (evt.form != null) {
			evtForSend.form = evt.form;
			evt.form = null;
		}
		if (evt.hasFile) {
			evtForSend.hasFile = true;
		} else {
			evtForSend.hasFile = false;
		}

		aSend(3, evtForSend, context);

		return false;
	}

}
