/*
 * Turns web requests, ajax calls and form submissions from an HtmlPage2 into dispatched network
 * messages, and routes each reply back to whatever started it. Each send method creates a
 * PendingRequest with a fresh id from AppUtil.nextDialogId and appends it to the shared
 * pendingRequests list. It copies that id into the outgoing request and hands the request to
 * MessageDispatcher. A handle method later finds the entry with indexOfDlgId using the response's
 * dlgId, fills in status and body, and runs JavaScript callbacks or raises an ErrorEvent. Which
 * handler acts depends on which field of the entry is set: holder, ajaxValue or info, or
 * formValue. A send must run before its reply is handled, and a response whose id is not in the
 * list is ignored.
 */
package com.welmerex.gaea.client.core.net;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;
import com.welmerex.gaea.client.core.event.ErrorEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSAjaxValue;
import com.welmerex.gaea.client.html.js.JSFormSubmitValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.js.WebRequestHolder;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.javascript.Function;

public class AjaxManager {
	/**
	 * Outstanding requests in send order. Each entry is looked up by its dlgId when a response
	 * arrives, and is normally removed once that response is handled.
	 */
	ArrayList pendingRequests = new ArrayList();
	
	static private AjaxManager instance;
	/**
	 * Lazily creates the single shared instance. The method is synchronized, so concurrent first
	 * calls still build only one.
	 */
	public synchronized static AjaxManager getInstance() {
		if(instance==null) {
			instance = new AjaxManager();
		}
		return instance;
	}

	/**
	 * Searches from the newest entry backwards and returns the index of the first entry with this
	 * dlgId, or -1 when none matches. For entry ids [5, 7, 7] and dlgId 7 it returns 2.
	 */
	public int indexOfDlgId(int dlgId) {
		int count = pendingRequests.size();
		PendingRequest req = null;
		for(int i = count-1; i >= 0;i--) {
			req = (PendingRequest)pendingRequests.get(i);
			if(req.dlgId == dlgId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null, and any url starting with "http" (which also covers "https"), unchanged. Other
	 * urls are resolved through AppUtil.resolveUrl against the page's appId and pageUrl, using ""
	 * for a null appId or pageUrl. With no page, they are resolved against empty values.
	 */
	public String resolveUrl(String url, HtmlPage2 htmlPage) {
		if(url == null || url.startsWith("http")) {

		}
		else {
			if(htmlPage != null) {
				url = AppUtil.resolveUrl(htmlPage.appId == null ? "" : htmlPage.appId,
					url,
					htmlPage.pageUrl == null ? "" : htmlPage.pageUrl,
					htmlPage.pushIdentifier);
			}
			else {
				url = AppUtil.resolveUrl("", url, "", null);
			}
		}
		
		return url;
	}
	
	/**
	 * Registers the holder under a new dialog id and stores that id on the holder so
	 * handleResponse can match the reply. It then sends the request with method "2" for POST and
	 * "1" otherwise, and with the send data encoded in the platform default charset.
	 */
	public void sendWebRequest(WebRequestHolder holder) {
		HtmlPage2 htmlPage = holder.getJscript().getWindowValue().getPageWindow();
		PendingRequest penReq = new PendingRequest(this);
		penReq.dlgId = AppUtil.nextDialogId();
		holder.dlgId_ = penReq.dlgId;
		penReq.holder = holder;
		holder.setHtmlPage(htmlPage);
		
		// The entry is added before the request is dispatched, so it already exists when the reply
		// is looked up.
		pendingRequests.add(penReq);
		
		String appId = htmlPage.appId;

		NetRequest req = new NetRequest(appId, 8);
		
		// Push and channel identifiers are sent only when they are non-empty.
		if(htmlPage!=null && htmlPage.pushIdentifier.length()>0) {
			req.params.set("pushidentifier",htmlPage.pushIdentifier);
		}
		if(htmlPage!=null && htmlPage.channelId.length()>0) {
			req.params.set("channelid",htmlPage.channelId);
		}		
		req.params.set("appid",appId);
		req.params.set("url",resolveUrl(holder.url_,htmlPage));
		req.params.set("method", holder.isPost_ ? "2":"1");
		
		// Header names become parameter keys as they are; the ajax paths below prefix them with
		// "c_" instead.
		Iterator iter = holder.headers_.keySet().iterator();
		String key;
		String value;
		while(iter.hasNext())
		{
			key = (String)iter.next();
			value = (String)holder.headers_.get(key);
			req.params.set(key,value);
		}
		
		req.appId = appId;
		req.dlgId = holder.dlgId_;
		String sendString = holder.sendData_.toString();
		req.payload = sendString.getBytes();
		req.showProgress = holder.isShowProgress_;			
	
		MessageDispatcher.getInstance().getModule(2).aSend(3,
				req,htmlPage.context);		
	}
	
	/**
	 * Sends a request for an AjaxValueInfo with no JSAjaxValue attached. Because of that,
	 * handleAjaxResponse delivers the reply to the info's page or html view rather than to script
	 * callbacks.
	 */
	public void sendAjaxInfo(AjaxValueInfo info) {
		PendingRequest penReq = new PendingRequest(this);
		penReq.info = info;
		penReq.dlgId = AppUtil.nextDialogId();
	
		pendingRequests.add(penReq);
		
		HtmlPage2 htmlPage = penReq.info.mPage;
		
		String appId = htmlPage.appId;
		NetRequest req = new NetRequest(appId, 8);
		
		if(htmlPage!=null && htmlPage.pushIdentifier.length()>0) {
			req.params.set("pushidentifier",htmlPage.pushIdentifier);
		}
		if(htmlPage!=null && htmlPage.channelId.length()>0) {
			req.params.set("channelid",htmlPage.channelId);
		}		
		req.params.add("appid",appId);
		req.params.add("url",resolveUrl(penReq.info.mUrl,htmlPage));
		// Method "2" is sent for a case-insensitive "post"; "1" is sent for anything else,
		// including a null method.
		req.params.add("method", "post".equalsIgnoreCase(penReq.info.mMethod) ? "2":"1");
		
		Iterator iter = penReq.info.mRequestHeader.keySet().iterator();
		String key;
		String value;
		while(iter.hasNext())
		{
			key = (String)iter.next();
			value = (String)penReq.info.mRequestHeader.get(key);
			// Request headers get a "c_" prefix, so header Accept becomes parameter c_Accept.
			req.params.add("c_"+key,value);
		}
		
		req.appId = appId;
		req.dlgId = penReq.dlgId;
		
		if(penReq.info != null)
		{
			if(penReq.info.mData != null)
			{
				// The payload stays unset when there is no data to send.
				req.payload = penReq.info.mData.getBytes();
			}
		}
		req.showProgress = penReq.info.isShowProcess;
		req.pushIdentifier = htmlPage.pushIdentifier;
		
		req.requestMode = 1;
		
		MessageDispatcher.getInstance().getModule(2).aSend(3,
				req,htmlPage.context);
	}
	
	/**
	 * Works like sendAjaxInfo, with two additions. It records the JSAjaxValue, whose presence
	 * makes handleAjaxResponse call the script success or fail functions. It also passes the read
	 * and connect timeouts from the ajax info. A null argument does nothing.
	 */
	public void sendJSAjax(JSAjaxValue jsAjax) {
		if(jsAjax != null) {
			PendingRequest penReq = new PendingRequest(this);
			penReq.info = jsAjax.ajaxInfo;
			penReq.ajaxValue = jsAjax;
			penReq.dlgId = AppUtil.nextDialogId();
			
			pendingRequests.add(penReq);
			
			HtmlPage2 htmlPage = penReq.info.mPage;
					
			String appId = htmlPage.appId;
			
			NetRequest req = new NetRequest(appId, 8);
			
			if(htmlPage!=null && htmlPage.pushIdentifier.length()>0) {
				req.params.set("pushidentifier",htmlPage.pushIdentifier);
			}
			if(htmlPage!=null && htmlPage.channelId.length()>0) {
				req.params.set("channelid",htmlPage.channelId);
			}		
			req.params.add("appid",appId);
			req.params.add("url",resolveUrl(penReq.info.mUrl,htmlPage));
			req.params.add("method", "post".equalsIgnoreCase(penReq.info.mMethod) ? "2":"1");
			
			Iterator iter = penReq.info.mRequestHeader.keySet().iterator();
			String key;
			String value;
			while(iter.hasNext())
			{
				key = (String)iter.next();
				value = (String)penReq.info.mRequestHeader.get(key);
				req.params.add("c_"+key,value);
			}
			
			req.appId = appId;
			req.readTimeout=jsAjax.ajaxInfo.timeout_;
			req.connectTimeout=jsAjax.ajaxInfo.connectTimeout;
			req.dlgId = penReq.dlgId;
			
			if(penReq.info != null)
			{
				if(penReq.info.mData != null)
				{
					req.payload = penReq.info.mData.getBytes();
				}
			}
			req.showProgress = penReq.info.isShowProcess;
			req.pushIdentifier = htmlPage.pushIdentifier;
			req.requestMode = 1;
		
			MessageDispatcher.getInstance().getModule(2).aSend(3,
					req,htmlPage.context);
		}
	}
	public void sendFormSubmit(JSFormSubmitValue formValue) {
		if(formValue != null) {
			PendingRequest penReq = new PendingRequest(this);
			penReq.info = formValue.ajaxInfo;
			penReq.formValue = formValue;
			penReq.dlgId = AppUtil.nextDialogId();
			
			pendingRequests.add(penReq);
			HtmlPage2 htmlPage = penReq.info.mPage;
					
			boolean hasFile = false;	
			// Any entry with type_ 1 makes the whole form multipart, recorded as enctype "2";
			// otherwise the enctype is "1".
			for(int i=0;i<formValue.ajaxInfo.directSubmitDatas_.size();i++)
			{
				DirectFormSubmitInfo temp = (DirectFormSubmitInfo)formValue.ajaxInfo.directSubmitDatas_.get(i);
				if(temp.type_ == 1)
				{
					hasFile = true;
					break;
				}
			}
			
			AppLaunchRequest appRequest = new AppLaunchRequest();
			appRequest.url = penReq.info.mUrl;
			if(hasFile) {
				appRequest.enctype = "2";
			}
			else {
				appRequest.enctype = "1";
			}
			
			appRequest.charset = formValue.ajaxInfo.reqCharset_;
			appRequest.method = formValue.ajaxInfo.mMethod;
			appRequest.hideProgress = !penReq.info.isShowProcess;
			
			appRequest.appId = new String(htmlPage.appId);
			
			// The url is resolved in full against the page's appId, pageUrl, pushIdentifier and
			// source.
			appRequest.url = AppUtil.resolveFullUrl(htmlPage.appId,
					appRequest.url,
					htmlPage.pageUrl,
					htmlPage.pushIdentifier,
					htmlPage.source);
			
			String enctype = null;
			String method = null;
			
			StringBuffer temp = new StringBuffer();
			
			temp.append(appRequest.url);
			temp.delete(0, temp.length());
	
			// Normalizes the enctype: "2" or "multipart/form-data" (in any case) become "2", and
			// everything else, including empty, becomes "1".
			if(appRequest.enctype.length() <= 0)
			{
				temp.append((int)1);
			}
			else if(appRequest.enctype.equalsIgnoreCase("multipart/form-data") ||
					appRequest.enctype.equalsIgnoreCase("2"))
			{
				temp.append((int)2);
			}
			else
			{
				temp.append((int)1);
			}
			enctype = new String(temp);
			temp.delete(0, temp.length());
			
			// Method becomes "2" only for a case-insensitive "post". Empty or any other method
			// gives "1", so "GET" and "put" both map to "1".
			if(appRequest.method.length() <= 0)
			{
				temp.append((int)1);
			}
			else if(appRequest.method.equalsIgnoreCase("post"))
			{
				temp.append((int)2);
			}
			else
			{
				temp.append((int)1);
			}
			method = new String(temp);
			
			// When the form supplies no charset, the page's charset is used, but only if it is
			// non-empty.
			temp.delete(0, temp.length());
			temp.append(appRequest.charset);
			if(temp.length() <= 0)
			{
				temp.delete(0, temp.length());
				temp.append(htmlPage.charset);
				if(temp.length() > 0)
				{
					appRequest.charset = htmlPage.charset;
				}
			}
			
			appRequest.postParams.set("appid", appRequest.appId);
			// appid is always set; the other keys are added only when their value is non-empty.
			if(appRequest.url.length() > 0)
			{
				appRequest.postParams.set("url", appRequest.url);
			}
			if(enctype.length() > 0)
			{
				appRequest.postParams.set("enctype", enctype);
			}
			if(appRequest.charset.length() > 0)
			{
				appRequest.postParams.set("charset", appRequest.charset);
			}
			if(method.length() > 0)
			{
				appRequest.postParams.set("method", method);
			}
			
			String key = null;
			String value = null;
			StringBuffer buffer = new StringBuffer();
			if(formValue.ajaxInfo.directSubmitDatas_ != null)
			{
				for(int i=0;i<formValue.ajaxInfo.directSubmitDatas_.size();i++)
				{
					key = ((DirectFormSubmitInfo)formValue.ajaxInfo.directSubmitDatas_.get(i)).name_;
					value = ((DirectFormSubmitInfo)formValue.ajaxInfo.directSubmitDatas_.get(i)).value_;
					buffer.setLength(0);
					// Plain fields are keyed "#" plus the field name, so field user becomes #user.
					buffer.append("#").append(key);
			
					// temp file values look like "tempfilepath:<path>[.@%#*<description>]"
					if(value != null && value.startsWith("tempfilepath:"))
					{
						String description = "";
						// Strips the 13-character "tempfilepath:" prefix, then splits at the
						// five-character separator. Text before it is the path and text after it
						// is the description. Without a separator, the whole remainder is the path
						// and the description stays empty.
						value = value.substring(13);
						int n = value.indexOf(".@%#*");
						String path = null;
						if(n >= 0) {
							path = value.substring(0, n);
							description = value.substring(n + 5);
						}
						else {
							path = value;
						}
						File file = new File(path);
						// An existing file adds three entries: @name.filename with the bare file
						// name, @name.description, and @name.data=<length in bytes> mapped to the
						// path. For a 2048-byte file the last key is @name.data=2048.
						if(file.exists())
						{
							String fileName = FileUtil.getFileName(path);
							buffer.setLength(0);
							buffer.append("@").append(key).append(".filename");
							appRequest.fileParams.add(new String(buffer), fileName);
							
							buffer.setLength(0);
							buffer.append("@").append(key).append(".description");
							appRequest.fileParams.add(new String(buffer), description);
			
							buffer.setLength(0);
							buffer.append("@").append(key).append(".data=").append(file.length());
							appRequest.fileParams.add(new String(buffer), path);
						}
						else
						{
							// A missing file still adds the same three keys, with an empty file
							// name, data length 0 and an empty path.
							buffer.setLength(0);
							buffer.append("@").append(key).append(".filename");
							appRequest.fileParams.add(new String(buffer), "");
							
							buffer.setLength(0);
							buffer.append("@").append(key).append(".description");
							appRequest.fileParams.add(new String(buffer), description);
							
							buffer.setLength(0);
							buffer.append("@").append(key).append(".data=").append("0");
							appRequest.fileParams.add(new String(buffer), "");
						}
					}
					else
					{
						appRequest.postParams.add(new String(buffer),value);
					}
				}
			}
			
			if(htmlPage!=null&&htmlPage.pushIdentifier.length()>0) {
				appRequest.headers.set("pushidentifier",htmlPage.pushIdentifier);
			}
			if(htmlPage!=null && htmlPage.channelId.length()>0) {
				appRequest.headers.set("channelid",htmlPage.channelId);
			}
			appRequest.readTimeout= formValue.ajaxInfo.timeout_;
			appRequest.connectTimeout= formValue.ajaxInfo.connectTimeout;
			
			appRequest.headers.set("appid", htmlPage.appId);
			appRequest.headers.set("appid", htmlPage.appId);
			appRequest.requestKind = 108;
			// requestId carries the dialog id that handleFormResponse looks up.
			appRequest.requestId = penReq.dlgId;
			
			MessageDispatcher.getInstance().send(1, 
					appRequest, GaeaManager.appContext);
		}
	}
	
	/**
	 * Completes a request started by sendWebRequest. The holder receives the body, readyState 4,
	 * the status and a localized status text, and then its callback runs. Entries without a holder
	 * are simply removed.
	 */
	public void handleResponse(NetResponse resp, Context context) {
		int index = indexOfDlgId(resp.dlgId);
		if(index >= 0) {
			PendingRequest penReq = (PendingRequest)pendingRequests.get(index);
			WebRequestHolder holder = penReq.holder;
			if(holder != null) {
				try {
					if(resp.status != 200) {
						// A failed reply with an empty body gets AppUtil's default error text, so
						// the script still sees some response text.
						if(resp.data == null||resp.data.length<=0){
							holder.responseText_ = AppUtil.getDefaultErrorText().getBytes();
						}else{
							holder.responseText_ = resp.data;
						}						
					}
					else {
						holder.responseText_ = resp.data;
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				holder.readyState_ = 4;
				holder.status_ = resp.status;
				
				// Status 7001 gets the same message as 404, 403 gets an empty text, and any status
				// without its own case gets the generic message.
				if (holder.status_ == 412) {
					holder.statusText_ = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_msg_ajax_412"));
				}else if(holder.status_ == 500){
					holder.statusText_ = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_msg_ajax_500"));
				}else if(holder.status_ == 200){
					holder.statusText_ = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_msg_ajax_200"));
				}else if(holder.status_ == 7001){
					holder.statusText_ = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_msg_ajax_404"));
				}else if(holder.status_ == 403){
					holder.statusText_ = "";
				}else{
					holder.statusText_ = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_msg_ajax_other"));
				}
				
				// Without a callback, a 403 or 7001 reply with showError set is reported as an
				// ErrorEvent and the method returns at once.
				if(holder.callBackFun_!=null) {
					holder.callBackFun(holder);
				} else {
					if ((resp.showError)
							&& (resp.status == 403 || resp.status==7001) ) {
						ErrorEvent error = new ErrorEvent(resp.status);
						error.sourceId = resp.sourceId;
					
						MessageDispatcher.getInstance().send(3, error, context);
					
						return;
					}
				}
			}
			pendingRequests.remove(index);
		}
	}
	
	/**
	 * Completes an ajax call. When a JSAjaxValue was recorded (sendJSAjax), the status and body go
	 * onto the AjaxValueInfo and script callbacks run. Otherwise (sendAjaxInfo), the raw response
	 * is passed to the info's page, or failing that to its html view.
	 */
	public void handleAjaxResponse(NetResponse resp, Context context) {
		int index = indexOfDlgId(resp.dlgId);
		if(index >= 0) {
			PendingRequest penReq = (PendingRequest)pendingRequests.get(index);
			JSAjaxValue jsAjax = penReq.ajaxValue;
			if(jsAjax != null)
			{
				AjaxValueInfo info = penReq.info;	
				
				info.mStatus = resp.status;

				try {
					info.mResponseText = resp.data;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				HtmlPage2 htmlPage = info.mPage;
				JScript jscript = htmlPage.jscript;
				if(jscript != null)
				{
					if(info.mStatus == 200)
					{
						// A Function callback takes priority over a named success function string,
						// and only one of the two runs.
						if(info.mSuccessFunction != null && 
								info.mSuccessFunction instanceof Function)
						{
							jscript.callJSFunction(info.mSuccessFunction, new Object[]{jsAjax});
						}
						else if(info.mDirectSuccessFunction != null &&
								info.mDirectSuccessFunction.length() > 0)
						{
							jscript.callJSFunction(info.mDirectSuccessFunction, new Object[]{jsAjax});
						}
					}
					else
					{
						boolean isErr = false;
						// code starts as "-1" and is overwritten only when parseErrorResponse
						// handles a non-empty body; isErr records whether it did.
						StringBuffer code = new StringBuffer("-1");
						StringBuffer title = new StringBuffer();
						StringBuffer msgBody = new StringBuffer();
						StringBuffer msgUrl = new StringBuffer();
						if(resp.data != null&&resp.data.length>0 )
							isErr = AppUtil.parseErrorResponse(new String(resp.data), code, title, msgBody, msgUrl);
						// Fail callbacks are tried in the same order as the success ones. Only the
						// Function callback gets the default error text when the body is empty.
						if(info.mFailFunction != null && info.mFailFunction instanceof Function)
						{
							if(info.mResponseText==null||info.mResponseText.length<=0)
								info.mResponseText = AppUtil.getDefaultErrorText().getBytes();
								
							jscript.callJSFunction(info.mFailFunction, new Object[]{jsAjax});
						}
						else if(info.mDirectFailFunction != null &&
								info.mDirectFailFunction.length() > 0)
						{
							jscript.callJSFunction(info.mDirectFailFunction, new Object[]{jsAjax});
						}
						else
						{
							// With no fail callback and showError set, a 403, a 7001 or an empty
							// raw body is reported as an ErrorEvent. Otherwise, a parsed error is
							// shown as a message.
							if ((resp.showError)
									&& (resp.status == 403 || resp.status==7001 ||
									resp.rawData == null || resp.rawData.length <= 0)) {
								ErrorEvent error = new ErrorEvent(resp.status);
								error.sourceId = resp.sourceId;
							
								MessageDispatcher.getInstance().send(3, error, context);
							
								return;
							}

							if (isErr &&resp.showError) {
								AppUtil.showErrorMessage(title.toString(), code.toString(), resp.sourceId, GaeaManager.getAppContext(), "");
							}							
						}
					}
				}
			}else{
				// These branches remove the entry by object and clear its references. If neither a
				// page nor a view exists, the entry is removed by index below.
				AjaxValueInfo info = penReq.info;
				if(info.getPage()!=null){
					info.getPage().onAjaxResponse(resp);
					penReq.info = null;
					penReq.ajaxValue = null;
					pendingRequests.remove(penReq);
					return;
				}else if(info.getHtmlView()!=null){
					info.getHtmlView().loadResponse(resp);
					penReq.info = null;
					penReq.ajaxValue = null;
					pendingRequests.remove(penReq);
					return;
				}
			}
			pendingRequests.remove(index);
		}
	}
	
	/**
	 * Completes a form submission from sendFormSubmit. It differs from handleAjaxResponse in three
	 * ways: status 7001 is stored as 404, both success callbacks run when both are set, and the
	 * named fail function takes priority over mFailFunction.
	 */
	public void handleFormResponse(NetResponse resp, Context context) {
		int index = indexOfDlgId(resp.dlgId);
		if(index >= 0) {
			PendingRequest penReq = (PendingRequest)pendingRequests.get(index);
			JSFormSubmitValue formValue = penReq.formValue;
			if(formValue != null)
			{
				AjaxValueInfo info = penReq.info;
				
				info.mStatus = resp.status;
				
				// Only info.mStatus is remapped. The ErrorEvent check below still tests
				// resp.status, so it sees the original 7001.
				if(info.mStatus == 7001)
				{
					info.mStatus = 404;
				}
				
				try {
					info.mResponseText = resp.data;				
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				HtmlPage2 htmlPage = info.mPage;
				JScript jscript = htmlPage.jscript;
				if(jscript != null)
				{
					if(info.mStatus == 200)
					{
						// The named function runs first, then mSuccessFunction, which is called
						// whenever it is non-null, without the Function type check used for ajax
						// replies.
						if(info.mDirectSuccessFunction != null &&
								info.mDirectSuccessFunction.length() > 0)
						{
							jscript.callJSFunction(info.mDirectSuccessFunction, new Object[]{formValue});
						}
						if(info.mSuccessFunction != null)
						{
							jscript.callJSFunction(info.mSuccessFunction, new Object[]{formValue});
						}
					}
					else
					{
						boolean isErr = false;
						StringBuffer code = new StringBuffer("-1");
						StringBuffer title = new StringBuffer();
						StringBuffer msgBody = new StringBuffer();
						StringBuffer msgUrl = new StringBuffer();
						if(resp.data != null&&resp.data.length>0 )
							isErr = AppUtil.parseErrorResponse(new String(resp.data), code, title, msgBody, msgUrl);
					
						if(info.mDirectFailFunction != null &&
								info.mDirectFailFunction.length() > 0)
						{
							if(info.mResponseText==null||info.mResponseText.length<=0)
								info.mResponseText = AppUtil.getDefaultErrorText().getBytes();
								
							jscript.callJSFunction(info.mDirectFailFunction, new Object[]{formValue});
						}
						else if(info.mFailFunction != null)
						{
							// This fallback fills an empty body with an empty byte array, not the
							// default error text used for the named fail function.
							if(info.mResponseText==null||info.mResponseText.length<=0)
								info.mResponseText = "".getBytes();
							
							jscript.callJSFunction(info.mFailFunction, new Object[]{formValue});
						}
						else
						{
							if ((resp.showError)
									&& (resp.status == 403 || resp.status==7001 ||
									resp.rawData == null || resp.rawData.length <= 0)) {
								ErrorEvent error = new ErrorEvent(resp.status);
								error.sourceId = resp.sourceId;
							
								MessageDispatcher.getInstance().send(3, error, context);
							
								return;
							}                             
							if (isErr && resp.showError) {
								AppUtil.showErrorMessage(title.toString(), code.toString(), resp.sourceId, GaeaManager.getAppContext(), "");
							}							
						}
					}
				}
			}
			pendingRequests.remove(index);
		}
	}
}
