/*
 * Routes connection events, chosen by numeric type code, to the Web, Push and Channel connection
 * singletons and to ConnectManager2 queues. handleEvent is the entry point. Request events pass
 * through handleRequest or handleUrlEvent, which filter them with isUrlAllowed against the shared
 * pendingUrls list, and then dispatchRequest queues them on a connection and asks it to send. On
 * connection failure (event 49), handleMessages walks the web connection's queued requests to
 * choose how to report the error, clears every queue, and posts an error page or alert to the UI
 * handler. The constructor starts a MessageThread that receives posted messages and is shut down
 * by state 6.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;
import com.welmerex.gaea.client.core.event.AppRequest;
import com.welmerex.gaea.client.core.event.BackRequest;
import com.welmerex.gaea.client.core.event.CacheRequest;
import com.welmerex.gaea.client.core.event.CloseStackEvent;
import com.welmerex.gaea.client.core.event.CommandEvent;
import com.welmerex.gaea.client.core.event.CookieEvent;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.ErrorEvent;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.MessageEvent;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.RecordRequest;
import com.welmerex.gaea.client.core.event.ResourceRequest;
import com.welmerex.gaea.client.core.event.SessionRequest;
import com.welmerex.gaea.client.core.event.StateEvent;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.nativeapp.request.NativeBrowseRequest;
import com.welmerex.gaea.client.nativeapp.request.NativeResourceDirRequest;
import com.welmerex.gaea.client.nativeapp.request.NativeResourceRequest;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ConnectModule extends EventModule
{
	/**
	 * Read by handleState. When it is true, state 1 or 4 sends the home request over the channel
	 * connection; when it is false, the home page is loaded instead. Event 49 resets it to false.
	 */
	public boolean homeLoaded;
	/**
	 * Set false by a disconnect (event 24) and true by event 49.
	 */
	public boolean connected;
	/**
	 * Set once handleRequest has queued the internal type-12 request. It stops later requests from
	 * queuing that request again.
	 */
	public boolean reconnecting = false;
	/**
	 * Counter behind nextSequence. It stays between 0 and 1,999,999,999.
	 */
	private int sequence;
	
	/**
	 * Receives the messages forwarded by postMessage. It is shut down by state 6.
	 */
	private MessageThread messageThread;
	public byte[] payload = new byte[0];
	/**
	 * Filled by handleMessages. It is blanked only when no home app is configured or a chained
	 * config starts with "res:"; otherwise it keeps its previous value, null at first.
	 */
	String errorDetail = null;
	String errorMessage = null;
	/**
	 * Last state seen by handleState, either 1 or 4; it is -1 until then. Event 49 reloads the
	 * home page only for states 1, 2 or 4.
	 */
	public int state = -1;
	// startpage
	public String startPage = "";

	private static ConnectModule instance = null;
	/**
	 * URLs waiting to be reloaded, compared without case. isUrlAllowed adds to it for ordinary
	 * types and removes an entry when a matching type-14 request arrives; hasPendingUrls clears it
	 * when the page stack has at most one page.
	 */
	private ArrayList<String> pendingUrls;
	
	/**
	 * A new object always has a null messageThread, so each construction starts its own thread.
	 * Callers that go through getInstance share one instance and one thread.
	 */
	public ConnectModule()
	{
		this.pendingUrls = new ArrayList<String>(0);
		if (this.messageThread == null) {
			this.messageThread = new MessageThread(this);
			this.messageThread.start();
		}
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static ConnectModule getInstance() {
		if (instance == null) {
			instance = new ConnectModule();
		}
		return instance;
	}

	/**
	 * Marks the module disconnected, resets all three connections and clears the stored cookie,
	 * logging the cookie clear as an error.
	 */
	private void handleDisconnect() {
		this.connected = false;
		WebConnection.getInstance().reset();
        PushConnection.getInstance().reset();
        ChannelConnection.getInstance().reset();
        
        AppConfig2.getInstance().setCookie((String) null);
        Log.e("ConnectModule",
        		"handleDisconnectEvent(): cookie is set to null!");
	}
	
	/**
	 * Used for session requests (event 64). They go straight to dispatchRequest without the URL
	 * check, and the method reports the event as handled.
	 */
	private boolean handleRequestEvent(ActionEvent event,
			Context context) {
		dispatchRequest(event, context);
		return true;
	}

	/**
	 * Command 12 on any channel except 2 also turns off web reconnection and is first handled by
	 * the channel connection. The event then goes to the connection for its channel: 1 push, 2
	 * channel, 3 web. For example, command 12 on channel 3 is handled by the channel connection
	 * and then by the web connection, each sending its next request.
	 */
	private boolean handleConnectResponse(ActionEvent event,
			Context context) {
		CommandEvent commandEvent = (CommandEvent) event;
		if ((commandEvent.command == 12)
				&& (commandEvent.channel != 2)) {
			WebConnection.reconnectEnabled = false;
			ChannelConnection.getInstance().handleConnEvent(commandEvent, context);
			ChannelConnection.getInstance().sendNext(context);
		}
		switch (commandEvent.channel) {
		case 1:
			PushConnection.getInstance().handleConnEvent(commandEvent, context);
			PushConnection.getInstance().sendNext(context);
			break;
		case 2:
			ChannelConnection.getInstance().handleConnEvent(commandEvent, context);
			ChannelConnection.getInstance().sendNext(context);
			break;
		case 3:
			WebConnection.getInstance().handleConnEvent(commandEvent, context);
			WebConnection.getInstance().sendNext(context);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Reports a connection failure. Status 403 is used when the network is down and 7001
	 * otherwise. While walking the web queue, displayType picks the outcome: 0 shows an error page
	 * or alert, 1 shows only an alert, 2 means a local start page was already posted, and -1 means
	 * a form's JavaScript failure handler was called. Values 2 and -1 show nothing more. Later
	 * requests overwrite earlier ones, so a type-7 form without a failure resets a 1 set earlier
	 * back to 0.
	 */
	public void handleMessages(ActionEvent event,
			Context context) 
	{
		int reCode;
    	if(!AppUtil.isNetworkAvailable(context))
    		reCode = HttpURLConnection.HTTP_FORBIDDEN;
    	else
    		reCode = 7001;
		
		ErrorEvent errorEvent = (ErrorEvent) event;
		// An event without an app id falls back to the configured ringtone id. That id can also be
		// empty.
		if ((errorEvent.appId == null) || (errorEvent.appId.length() <= 0))
			errorEvent.appId = AppConfig2.getInstance().ringtone;
    	
    	int displayType = 0;
    	boolean blCfg = false;
    	AppConfig2 homeConfig = null;
        ArrayList<ConnRequest> rs = WebConnection.getInstance().requestList;
        for(int i = 0; i < rs.size(); ++i)
        {
        	ConnRequest req = rs.get(i);
        	// A launch-config request (type 5) whose "action" parameter is "1" is marked with
        	// status 1 and handed to the UI handler. This thread then waits 300 ms before looking
        	// at the next request; an interrupt only prints a stack trace.
        	if(req.type == 5)
        	{
        		String errFlag = req.params.get("action");
        		if((errFlag != null) && errFlag.equals("1"))
        		{
        			displayType = 1;
        			req.status = 1;
        			AppUtil.handler.post(new LaunchConfigRunnable(this, req, context));
        			try	{
						Thread.sleep(300);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
        		}
        	}else if(req.type == 12){
        		// A chained type-12 request followed by a type-10 request consumes that config
        		// request. Setting its type to -1 makes the next pass of the loop match no branch,
        		// so the request is not handled again as type 10.
        		if(req.chained){
        			if(i+1 < rs.size()){
        				ConnRequest tmpReq = rs.get(i+1);
        				if(tmpReq.type == 10){
        					tmpReq.type = -1;
                			String filePath = AppUtil.getAppFilePath(tmpReq.appId, "config.xml");
                			// loadConfig's result and its startUrl are read without null checks,
                			// so the config file must load with a start URL.
                			homeConfig = AppUtil.loadConfig(filePath, context);
                			if(homeConfig.startUrl.startsWith("http://")){
                				// For an http start URL with a local page such as
                				// "res:page/home.xhtml", the four-character prefix is removed,
                				// giving "page/home.xhtml". That file is read and posted as page
                				// content through ResponseRunnable.
                				if(homeConfig.localPage.length() > 0 && homeConfig.localPage.startsWith("res:")){
                					displayType = 2;
                					String localPath = homeConfig.localPage.substring(4);
                					String tmp = AppUtil.getResourcePath(tmpReq.appId,localPath,"",null);
                					OpenPageRequest pageRequest_ = new OpenPageRequest();
                					pageRequest_.fromLocal = true;
                					pageRequest_.appId = tmpReq.appId;
                					StringBuffer strBuff = new StringBuffer();
                					FileUtil.readFile(tmp,strBuff);
                					pageRequest_.content = strBuff.toString();
                					ResponseRunnable rr = new ResponseRunnable(ConnectModule.this, pageRequest_, context);
                					AppUtil.handler.post(rr);
                				}
                			}else if(homeConfig.startUrl.startsWith("res:")){
                				// A "res:" start URL only sets blCfg, which later blanks
                				// errorDetail.
                				blCfg = true;
                			}
        				}
        			}
        		}
        	}else if(req.type == 10){
        		// 配置
        		String filePath = AppUtil.getAppFilePath(req.appId, "config.xml");
    			homeConfig = AppUtil.loadConfig(filePath, context);
    			if(homeConfig.startUrl.startsWith("http://")){
    				
    			}else if(homeConfig.startUrl.startsWith("res:")){
    				
    			}
        	}else if((req.type == 7 || req.type == 24) &&
        			req.formResponse != null)
        	{
        		// A form failed if it has a fail object or a non-empty fail string. An empty
        		// response text is replaced with the default error text, and the status becomes
        		// reCode (403 or 7001).
        		JSFormResponse formResp = req.formResponse;
        		if((formResp.getFail() != null || (formResp.getFailStr() != null && formResp.getFailStr().length() > 0 )) )
        		{
        			if(formResp.getResponseText() == null || formResp.getResponseText().length() <= 0){
        				formResp.setResponseText(AppUtil.getDefaultErrorText());
        			}
        			formResp.setStatus(reCode);
        			
        			FormView pView = formResp.getForm();
        			// The form's fail callback is called when a fail object exists; otherwise its
        			// fail-message function is called. In both cases the response is the only
        			// argument. Without a form view, displayType stays as it was.
        			if(formResp.getFail() != null){
        				if(pView != null){
        					displayType = -1;
        					
        					//notify function
        					pView.getPage().getJsContext().callJSFunction(pView.getFailCallback(), new Object[]{formResp});
        				}
        			}else{
        				if(pView != null){
        					displayType = -1;
        					
        					//notify function
        					pView.getPage().getJsContext().callJSFunction(pView.getFailMsg(), new Object[]{formResp});
        				}
        			}
        		}
        		else
        		{
        			displayType = 0;
        		}
        	}
        }
        
        // This must come after the loop, which reads WebConnection's list. It empties all three
        // queues.
        WebConnection.getInstance().clearRequests();
        PushConnection.getInstance().clearRequests();
        ChannelConnection.getInstance().clearRequests();
        
        if(AppConfig2.getInstance().homeAppId.length() <= 0){
        	errorDetail = "";
        }else if(blCfg){
        	errorDetail = "";
        }
        
        errorMessage = StringResources.getString("EXMOBI_RES_MSG_CONNECTFAIL",context);
        // Only the message text depends on reCode. The error pages below always pass code 7001.
        if(reCode == HttpURLConnection.HTTP_FORBIDDEN)
        	errorMessage = StringResources.getString("exmobi_res_msg_netconnectfail",context);
        
        if(displayType == 0){
        	// In the foreground, an app id leads to an error page and no app id leads to an alert
        	// posted to the UI handler.
        	if(AppUtil.isForeground(context)){
            	if(errorEvent.appId != null && errorEvent.appId.length() > 0){
            		AppUtil.showErrorPage(errorMessage, String.valueOf(7001), errorEvent.appId, context, errorDetail);
            	}else{
                	AlertMessage alertMsg = new AlertMessage(AlertType.ALERT_INFO, StringResources.getString("EXMOBI_RES_MSG_TIP",context), 
                			errorMessage, errorDetail, "", null);
                	
                	AppUtil.handler.post(new AlertMessageRunnable(this, alertMsg, context));
            	}
            	
        	}else{
        		// In the background, the error page is shown only for the configured ringtone app;
        		// any other app gets ConnectFailRunnable.
        		if(AppConfig2.getInstance().ringtone.length() > 0 && errorEvent.appId != null
        				&& errorEvent.appId.equalsIgnoreCase(AppConfig2.getInstance().ringtone)){
        			AppUtil.showErrorPage(errorMessage, String.valueOf(7001), errorEvent.appId, context, errorDetail);
        		}else{
        			AppUtil.handler.post(new ConnectFailRunnable(this, context));
        		}
        		
        	}
        	
        }else if(displayType == 1){
        	String message = errorMessage;
        	AlertRunnable ar = new AlertRunnable(this, message, context);
        	AppUtil.handler.post(ar);
        }
	}

	/**
	 * Null or empty URLs are rejected, and the special home id is always accepted. Any other URL
	 * needs PageManager.shouldReload to be true. Type 14 then passes only if the URL is pending,
	 * and it removes that entry. Type 10 always passes. Other types always pass and add the URL if
	 * it is not already pending. For example, type 3 "a" makes the list ["a"]; type 14 "A" then
	 * passes and empties the list; a second type 14 "a" fails.
	 */
	public boolean isUrlAllowed(String url, int type) {
		boolean blSet = false;
		if ((url != null) && (url.length() > 0)) {
			if(url.equalsIgnoreCase("home_exmobi@welmerex"))
			{
				blSet = true;
			}else{
				PageManager pageManager = (PageManager) MessageDispatcher.getInstance()
						.getModule(0);
				if (pageManager.shouldReload(url, GaeaManager
						.getAppContext())) {
					if (type == 14) {
						boolean blExist = false;
						for (int i = 0; i < this.pendingUrls.size(); i++) {
							String pendingUrl = this.pendingUrls.get(i);
							if (((String) pendingUrl).equalsIgnoreCase(url)) {
								blExist = true;
								this.pendingUrls.remove(i);
								break;
							}
						}
						if (!blExist)
							return false;
						blSet = true;
					} else if (type == 10) {
						return true;
					} else {
						boolean blExist = false;
						for (int j = 0; j < this.pendingUrls.size(); j++) {
							String pendingUrl = this.pendingUrls.get(j);
							if (pendingUrl.equalsIgnoreCase(url)){
								blExist = true;
								break;
							}
						}
						blSet = blExist;
						if (!blExist)
							this.pendingUrls.add(url);
						
						blSet = true;
					}
				}
			}
		}
		
		return blSet;
	}

	/**
	 * Only looks up the connection singletons. It returns false, so event 1 is reported as not
	 * handled.
	 */
	public boolean cancelRequests() {
		PushConnection.getInstance();
		ChannelConnection.getInstance();
		WebConnection.getInstance();
		ConnectManager2.getInstance(2);
		return false;
	}
	
	/**
	 * Handles back requests (event 116) by dispatching them and reporting them as handled.
	 */
	public boolean handleAction(ActionEvent event, Context context)
	{
		if (event.getType() == 80) {
	        BackRequest backRequest = (BackRequest) event;
	        int mode = backRequest.mode;
		}
		
		dispatchRequest(event, context);
		
		return true;
	}

	/**
	 * Returns the current value and then advances it. For example, 1,999,999,999 is returned and
	 * the counter wraps to 0.
	 */
	public int nextSequence() {
		int tmp = sequence;
		sequence++;
		if (sequence >= 2000000000)
			sequence = 0;
		return tmp;
	}

	
	/**
	 * Does nothing and returns false unless the MIAP host is used, an IP with a positive port is
	 * configured, or the event forces sending. Past that check it returns true, even when
	 * isUrlAllowed rejects the URL.
	 */
	public boolean handleRequest(ActionEvent event,
			Context context) {
		boolean blSet = false;
		int type;
		ClientSettings cs = AppConfig2.getSetting();
		String domainId = cs.ip;
		int nodeId = cs.normalPort;
		
		if ((AppConfig2.getInstance().useMiapHost) || ((domainId.length() > 0)
		  			&& (nodeId > 0)) || event.forceSend) {
			String url = "";
			if (event.getType() == 30) {
				AppLaunchRequest request = (AppLaunchRequest) event;
				// With push on, a launch uses the "appid" parameter as its URL and falls back to
				// the request's own app id when that is empty. Request kind 108 keeps type 108;
				// any other kind becomes type 7.
				if (AppConfig2.getInstance().pushOn) {
					url = request.params.getValue("appid");
				}
				if (url.length() <= 0) {
					url = request.appId;
				}
							
				if (request.requestKind == 108) {
					type = 108;
				} else {
					type = 7;
				}
			} else if (event.getType() == 76) {
				AppRequest appRequest = (AppRequest) event;
				url = appRequest.headers.get("appid");
				type = 24;
			} else {
				NetRequest netRequest = (NetRequest) event;
				url = netRequest.appId;
				type = netRequest.type;
			}
			if (isUrlAllowed(url, type)) {
				// When nothing is queued on any connection, no reconnect is in progress, the type
				// is not 22, the client is in neither channel nor local mode, and the main screen
				// has not started, an internal type-12 request for the same URL is dispatched
				// first. The real event is queued after it.
				if ((!reconnecting)
						&& (WebConnection.getInstance().requestList.size() == 0)
						&& (ChannelConnection.getInstance().requestList.size() == 0)
						&& (PushConnection.getInstance().requestList.size() == 0)
						&& (22 != type)
						&& (!AppUtil.isChannelMode())
						&& (!AppUtil.isLocalMode())
						&& (!GaeaManager.mainStarted)) {
					this.reconnecting = true;
					NetRequest netRequest = new NetRequest(url, 12);
					netRequest.internal = true;
					dispatchRequest(netRequest, context);
				}
				dispatchRequest(event, context);
			}
			blSet = true;
		}
		return blSet;
	}

	/**
	 * With at most one page on the stack, any pending URLs are dropped before the check.
	 */
	public boolean hasPendingUrls() {
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		if (pageManager.getStackCount() <= 1)
			this.pendingUrls.clear();
		return this.pendingUrls.size() > 0;
	}

	/**
	 * Takes the URL and type from the event's class, chosen by event type. Resource requests (81)
	 * always use type 28, and any unlisted type is treated as a RecordRequest. The event is
	 * dispatched only if isUrlAllowed accepts it, but true is returned either way.
	 */
	public boolean handleUrlEvent(ActionEvent event,
			Context context) {
		String url = "";
		int type = -1;
		if (event.getType() == 80)
		{
			CacheRequest myEvent = (CacheRequest) event;
			url = myEvent.url;
			type = myEvent.type;
		} 
		else if (event.getType() == 81) 
		{
			ResourceRequest resourceRequest = (ResourceRequest) event;
			url = resourceRequest.url;
			type = 28;
		} else if (event.getType() == 112) {
			NativeBrowseRequest browseRequest = (NativeBrowseRequest) event;
			url = browseRequest.url;
			type = browseRequest.type;
		} else if (event.getType() == 113) {
			NativeResourceRequest nativeRequest = (NativeResourceRequest) event;
			url = nativeRequest.url;
			type = nativeRequest.type;
		} else if (event.getType() == 114) {
			NativeResourceDirRequest dirRequest = (NativeResourceDirRequest) event;
			url = dirRequest.url;
			type = dirRequest.type;
		} else if (event.getType() == 81) {
			ResourceRequest resourceRequest = (ResourceRequest) event;
			url = resourceRequest.url;
			type = 28;
		} else {
			RecordRequest recordRequest = (RecordRequest) event;
			url = recordRequest.url;
			type = recordRequest.type;
		}
		
		if (isUrlAllowed(url, type)) {
			dispatchRequest(event, context);
		}

		return true;
	}

	/**
	 * Queues the event on the connection chosen by event type and, for network requests (46), by
	 * request type. It returns the result of sendNext or sendRequests, or 0 for unrouted types.
	 */
	public int dispatchRequest(ActionEvent event,
			Context context) {
		int result = 0;
		switch (event.getType()) {
		case 30:
			if (((AppLaunchRequest) event).useChannel) {
				ChannelConnection.getInstance().addFormRequest(event);
				result = ChannelConnection.getInstance().sendNext(context);
			} else {
				WebConnection.getInstance().addFormRequest(event);
				result = WebConnection.getInstance().sendNext(context);
			}
			break;
		case 46:
			NetRequest request = (NetRequest) event;
			switch (request.type) {
			// Request types 3, 10, 14, 17 and 605 go on the channel connection.
			case 3:
			case 10:
			case 14:
			case 17:
			case 605:
				ChannelConnection.getInstance().addAsyncRequest(event);
				result = ChannelConnection.getInstance().sendNext(context);
				break;
			// Request types 4, 5, 12 and 25 go on the web connection.
			case 4:
			case 5:
			case 12:
			case 25:
				WebConnection.getInstance().addAsyncRequest(event);
				result = WebConnection.getInstance().sendNext(context);
				break;
			case 6:
				// This break skips the web branch below, so type 6 is queued on only one
				// connection.
				if (request.useChannel) {
					ChannelConnection.getInstance().addAsyncRequest(event);
					result = ChannelConnection.getInstance().sendNext(context);
					break;
				}
				WebConnection.getInstance().addAsyncRequest(event);
				result = WebConnection.getInstance().sendNext(context);
				break;
			case 104:
			case 105:
			case 107:
				// Types 104, 105 and 107 use ConnectManager2 instance 3 when alternate is set, and
				// instance 2 otherwise.
				if(request.alternate){
					ConnectManager2.getInstance(3).enqueueRequest(event);
					result = ConnectManager2.getInstance(3).sendRequests(context);
				}else{
					ConnectManager2.getInstance(2).enqueueRequest(event);
					result = ConnectManager2.getInstance(2).sendRequests(context);
				}
				break;
			case 106:
				// Form submits of type 106 go to ConnectManager2 instance 3 whatever alternate
				// holds.
				if(request.alternate){
					ConnectManager2.getInstance(3).enqueueFormSubmit(event);
					result = ConnectManager2.getInstance(3).sendRequests(context);
				}else{
					ConnectManager2.getInstance(3).enqueueFormSubmit(event);
					result = ConnectManager2.getInstance(3).sendRequests(context);
				}
				break;
			case 8:
			case 23:
				// For types 8 and 23, alternate selects the web connection; otherwise the channel
				// connection is used.
				if(request.alternate){
					WebConnection.getInstance().addAsyncRequest(event);
					result = WebConnection.getInstance().sendNext(context);
				}else{
					ChannelConnection.getInstance().addAsyncRequest(event);
					result = ChannelConnection.getInstance().sendNext(context);
				}
				break;
			case 9:
				// connectType 2 selects the web connection and 3 the channel connection; any other
				// value selects the push connection.
				if(request.connectType == 2){
					WebConnection.getInstance().addAsyncRequest(event);
					result = WebConnection.getInstance().sendNext(context);
				}else if(request.connectType == 3){
					ChannelConnection.getInstance().addAsyncRequest(event);
					result = ChannelConnection.getInstance().sendNext(context);
				}else{
					PushConnection.getInstance().addAsyncRequest(event);
					result = PushConnection.getInstance().sendNext(context);
				}
				break;
			case 15:
			case 26:
			case 27:
				PushConnection pushConn = PushConnection.getInstance();
				pushConn.addAsyncRequest(event);
				result = pushConn.sendNext(context);
				break;
			case 22:
				// A new internal request carrying only the app id and type 22 is queued in place
				// of the original. Other fields of the incoming request are not carried over.
				NetRequest request_ = new NetRequest(request.appId, 22);
				request_.internal = true;
				ChannelConnection.getInstance().addAsyncRequest(request_);
				result = ChannelConnection.getInstance().sendNext(context);
				break;
			default:
				result = 0;
			}
			break;
		case 116:
			BackRequest backRequest = (BackRequest) event;
			ChannelConnection.getInstance().addSimpleRequest(backRequest);
			result = ChannelConnection.getInstance().sendNext(context);
			break;
		// A session request becomes a push request of type 606, or 18 for any other session type.
		// Its headers become params, and the remaining fields are copied across one by one.
		case 64:
			SessionRequest sEvent = (SessionRequest) event;
			NetRequest netRequest = null;
			if(sEvent.sessionType == 606){
				netRequest = new NetRequest(sEvent.url, 606);
			}else{
				netRequest = new NetRequest(sEvent.url, 18);
			}
			
			for (int k = 0; k < sEvent.headers.size(); k++) netRequest.params.add(sEvent.headers.getKey(k), sEvent.headers.getValue(k));
			netRequest.id = sEvent.requestId;
			netRequest.host = sEvent.host;
			netRequest.url = sEvent.url;
			netRequest.data = sEvent.data;
			netRequest.method = sEvent.method;
			netRequest.contentType = sEvent.contentType;
			netRequest.charset = sEvent.charset;
			netRequest.target = sEvent.target;
			netRequest.timeout = sEvent.timeout;
			netRequest.sequenceId = sEvent.sequenceId;
			netRequest.callback = sEvent.callback;
			netRequest.openParams = sEvent.openParams;
			netRequest.startParams = sEvent.startParams;
			netRequest.extraParams = sEvent.extraParams;
			
			PushConnection pcon = PushConnection.getInstance();
			pcon.addAsyncRequest(netRequest);
			result = pcon.sendNext(context);
			break;
		case 76:
			if(((AppRequest) event).useChannel){
				ChannelConnection.getInstance().addFileRequest(event);
				result = ChannelConnection.getInstance().sendNext(context);
			}else{
				WebConnection.getInstance().addFileRequest(event);
				result = WebConnection.getInstance().sendNext(context);
			}
			
			break;
		case 80:
			// A cache request is rewrapped as a DataRequest with useChannel false and queued as
			// JSON on the channel connection.
			CacheRequest urlEvent = (CacheRequest) event;
			int uType = urlEvent.type;
			DataRequest dRequest = new DataRequest(((CacheRequest) event).url,
					uType);
			dRequest.useChannel = false;
			dRequest.data = urlEvent.data;
			ChannelConnection cConn = ChannelConnection.getInstance();
			cConn.addJsonRequest(dRequest);
			result = cConn.sendNext(context);
			break;
		case 112:
			NativeBrowseRequest bUrlEvent = (NativeBrowseRequest) event;
			// Native browse requests become record requests on the channel connection. Resource
			// requests (113) and directory requests (114) go to the web connection, and only 113
			// copies the host.
			RecordRequest araEvent1 = new RecordRequest(bUrlEvent.url, bUrlEvent.type);
			araEvent1.data = bUrlEvent.data;
			ChannelConnection.getInstance().addRecordRequest(araEvent1);
			result = ChannelConnection.getInstance().sendNext(context);
			break;
		case 113:
			NativeResourceRequest urlEvent_ = (NativeResourceRequest) event;
			RecordRequest araEvent = new RecordRequest(urlEvent_.url, urlEvent_.type);
			araEvent.data = urlEvent_.data;
			araEvent.host = urlEvent_.host;
			WebConnection.getInstance().addRecordRequest(araEvent);
			result = WebConnection.getInstance().sendNext(context);
			break;
		case 114:
			NativeResourceDirRequest urlEvent_dir = (NativeResourceDirRequest) event;
			RecordRequest araEvent_dir = new RecordRequest(urlEvent_dir.url, urlEvent_dir.type);
			araEvent_dir.data = urlEvent_dir.data;
			WebConnection.getInstance().addRecordRequest(araEvent_dir);
			result = WebConnection.getInstance().sendNext(context);
			break;
		case 81:
			// Handled the same way as cache requests (80): a DataRequest with useChannel false,
			// queued as JSON on the channel connection.
			ResourceRequest rEvent = (ResourceRequest) event;
			int rType = rEvent.type;
			DataRequest drRequest = new DataRequest(((ResourceRequest) event).url,
					rType);
			drRequest.useChannel = false;
			drRequest.data = rEvent.data;
			ChannelConnection cConnR = ChannelConnection.getInstance();
			cConnR.addJsonRequest(drRequest);
			result = cConnR.sendNext(context);
			break;
			default:
				result = 0;
		}
		return result;
	}

	/**
	 * A null event casts to null and is skipped. Otherwise its message is passed to the message
	 * thread with what set to 2. The method always returns false.
	 */
	public boolean postMessage(ActionEvent event, Context context) {
		MessageEvent resourceEvent = (MessageEvent) event;
		if ((resourceEvent != null) && (messageThread != null)) {
			Message message = new Message();
			message.what = 2;
			message.obj = resourceEvent.message;
			messageThread.sendMessage(message);
		}
		return false;
	}
	
	public boolean handleState(ActionEvent event,
			Context context) {
		StateEvent stateEvent = (StateEvent) event;
		// States 1 and 4 are recorded. If home is loaded, the home request is queued on the
		// channel connection, DelayedStartRunnable is scheduled 3000 ms later, and any start page
		// is opened; the break then makes the method return false. If home is not loaded, the home
		// page is loaded and true is returned.
		switch (stateEvent.state) {
		case 1:
		case 4:
			this.state = stateEvent.state;
			if (this.homeLoaded) {
				NetRequest netRequest = new NetRequest("home_exmobi@welmerex",
						3);
				ChannelConnection.getInstance().addAsyncRequest(netRequest);
				ChannelConnection.getInstance().sendNext(context);
				AppUtil.handler.postDelayed(new DelayedStartRunnable(this, context), 3000);
				if (!this.startPage.equalsIgnoreCase(""))
					AppUtil.openStartPage(this.startPage);
				break;
			} else {
				MessageDispatcher.getInstance().loadHome(context);
			}
			return true;
		// Stops the message thread and closes all three connections.
		case 6:// Disconnect
			if (this.messageThread != null)
				this.messageThread.shutdown();
			WebConnection.getInstance().close();
			PushConnection.getInstance().close();
			ChannelConnection.getInstance().close();
			return true;
		}
		return false;
	}

	/**
	 * Handles event 39. The cast needs a CloseStackEvent, and requests for its app id are aborted
	 * on all three connections. With reload set, a type-14 request is sent. Its host comes from
	 * the configured host, or from the command URL when that host is null or blank.
	 */
	public boolean handleCookie(ActionEvent event, Context context) {
		CloseStackEvent closeEvent = (CloseStackEvent) event;
		String appId = closeEvent.appId;

		WebConnection.getInstance().abortRequestsForHost(appId, context);
		PushConnection.getInstance().abortRequestsForHost(appId, context);
		ChannelConnection.getInstance().abortRequestsForHost(appId, context);

		if (closeEvent.reload) {
			NetRequest netRequest = new NetRequest(appId, 14);
			netRequest.sender = new ChannelSender();
			netRequest.sequenceId = -1;
			netRequest.timeout = 0;
			netRequest.useChannel = false;
			netRequest.data = "";
			netRequest.host = AppConfig2.getInstance().getHost();
			if(netRequest.host == null || netRequest.host.trim().length() <= 0){
				netRequest.host = AppConfig2.getInstance().getCommandUrl();
			}
			aSend(3, netRequest,
					context);
		}
		return true;
	}

	/**
	 * Event types 24, 36 and 40, event 49 outside states 1, 2 and 4, and any unlisted type all end
	 * with a false result.
	 */
	@Override
	public boolean handleEvent(ActionEvent event, Context context) {
		switch (event.getType()) {
		case 1:
			return cancelRequests();
		case 3:
			return handleState(event, context);
		case 24:
			handleDisconnect();
			break;
		case 29:
			return handleSessionEvent(event, context);
		case 46:
		case 30:
		case 76:
			return handleRequest(event, context);
		case 36:
			// The cookie is stored only on the channel connection.
			CookieEvent cookieEvent = (CookieEvent) event;
			ChannelConnection connection = ChannelConnection.getInstance();
			connection.setCookie(cookieEvent.url, cookieEvent.cookie);
			break;
		case 39:
			return handleCookie(event, context);
		case 40:
			NetRequest netRequest = new NetRequest("home_exmobi@welmerex",
					3);
			aSend(3, netRequest,
					context);
			break;
		case 48:
			return handleConnectResponse(event, context);
		// Event 49 marks the module connected, flags the page manager for refresh if it is not
		// already flagged, clears homeLoaded and reports the failure through handleMessages. It
		// then reloads the home page when the state is 1, 2 or 4.
		case 49:
			connected = true;
			PageManager pageManager = (PageManager) MessageDispatcher
					.getInstance().getModule(0);
			if (!pageManager.isNeedsRefresh())
				pageManager.markNeedsRefresh();
			this.homeLoaded = false;
			handleMessages(event, context);
			if ((this.state == 1) || (this.state == 4)
					|| (this.state == 2)) {
				MessageDispatcher.getInstance().loadHome(
						context);
				if ((this.state != 2) && (this.startPage.length() > 0)) {
				}
				return true;
			}
			break;
		case 57:
			return postMessage(event, context);
		case 64:
			return handleRequestEvent(event, context);
		case 80:
		case 112:
		case 113:
		case 114:
			return handleUrlEvent(event, context);
		case 116:
			return handleAction(event, context);
		case 81:
			return handleUrlEvent(event, context);
		}
		return false;
	}

	/**
	 * Offers the event to the web connection and then to the push connection, and stops at the
	 * first that completes it. The channel connection is not asked.
	 */
	public boolean handleSessionEvent(ActionEvent event,
			Context context) {
		if ((WebConnection.getInstance() != null)
				&& WebConnection.getInstance().completeRequests(event, context))
			return true;
		if ((PushConnection.getInstance() != null)
				&& PushConnection.getInstance().completeRequests(event, context))
			return true;
		return false;
	}
}
