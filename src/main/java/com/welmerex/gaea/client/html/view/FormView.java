/*
 * Turns a form element into a view that lays out, draws and submits its fields, and that can also
 * act as a horizontally swiped pager when its first child is a CheckableNode. Submission starts in
 * submit, which sends "res:" and "sys:" addresses to submitLocalForm and everything else to
 * handleFormAction; that method picks download, preview, open-file, signature or a plain request
 * from an attribute. Every remote path builds its request through buildFormData, which collects
 * field values via loadImageUrl and returns null when a field fails its check. In pager mode,
 * hover starts a background thread running pumpEvents while scrolling is true, touch moves set
 * swipeOffset, onDraw shifts the current page and its neighbour by that offset, and touch-up runs
 * snapToPage to settle on a page index held in zIndex2.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.FormData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.SignatureRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.PreviewRequest;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.PageDialog;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.TagTypes;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * Form view that keeps its submit settings in fields mirrored from the attribute map, and switches
 * between normal block layout and pager layout in relayoutChildren.
 */
public class FormView extends BlockView{
	
	/**
	 * Submit address, returned by getClosingTag and used as the URL for every action; a "res:" or
	 * "sys:" prefix makes submit treat the form as local.
	 */
	private String url5;
	
	private String method;

	private String enctype;
	
	private String charset2;
	
	private String successMsg;
	
	private String failMsg;
	
	/**
	 * Script function handed to JSFormResponse as the success handler when buildFormData runs; set
	 * through setSuccessCallback.
	 */
	private org.mozilla.javascript.Function successCallback;
	
	private org.mozilla.javascript.Function failCallback;
	
	private boolean inline;
	
	/**
	 * Shared by every FormView instance: previewFile stores its request here, and release on any
	 * form clears it.
	 */
	public static AppLaunchRequest pendingForm;
	
	/**
	 * True while the pager follows a hover swipe; hover sets it, touch-down and snapToPage clear
	 * it, and pumpEvents loops on another thread until it goes false.
	 */
	public boolean scrolling = false;
	
	/**
	 * True only during the snap animation in snapToPage, so onDraw keeps drawing pages shifted by
	 * swipeOffset after scrolling has been cleared.
	 */
	public boolean swiping = false;
	
	/**
	 * Horizontal drag distance in pixels from the press point; positive means the finger moved
	 * right.
	 */
	private int swipeOffset = -1;
	
	/**
	 * Field initializers, including target, run after the superclass constructor and before
	 * loadStyleStrings, which then replaces target with the value under key 234.
	 */
	public FormView(HtmlNode node) {
		super(node);
		loadStyleStrings();
	}

	// 松手后按偏移量决定翻页还是回弹
	private boolean snapToPage() {
		// Clearing scrolling first ends the pumpEvents loop, and it leaves swiping as the only
		// flag that keeps onDraw in shifted mode.
		scrolling = false;
		boolean removed = true;
		
		// With no drag offset nothing animates and the touch state is left as it is.
		if (this.swipeOffset != 0) {
			
			// A drag past one third of the viewport width turns the page; for example, width 300
			// and offset 120 give 120 > 100, so the page changes.
			boolean changePage = Math.abs(this.swipeOffset) > (this.viewportSize.width / 3);
			boolean isGoToNext = this.swipeOffset > 0;
			
			this.swiping = true;
			int grad;
			// The animation sleeps on the calling thread for four steps of 10 ms, so it blocks
			// that thread for about 40 ms, and each step requests a redraw.
			if (changePage) {
				// Moves the page a further fifth of the distance left to travel per step; for
				// width 300 and offset 120, grad is 36 and four steps reach 264 before the offset
				// is reset to 0.
				grad = (this.viewportSize.width - Math.abs(this.swipeOffset)) / 5;
				if (this.swipeOffset > 0) {					
					for (int i = 0; i < 4; i++) {
						this.swipeOffset += grad;
						requestRedraw();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {}	
					}						
				} else {					
					for (int i = 0; i < 4; i++) {
						this.swipeOffset -= grad;
						requestRedraw();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {}						
					}
				}
			} else {
				// For a bounce back, each step removes a fifth of the offset; for offset 60, grad
				// is 12 and four steps leave 12, which the reset to 0 below clears.
				grad = Math.abs(this.swipeOffset) / 5;
				if (this.swipeOffset > 0) {
					for (int i = 0; i < 4; i++) {
						this.swipeOffset -= grad;
						requestRedraw();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {}						
					}					
				} else {
					for (int i = 0; i < 4; i++) {
						this.swipeOffset += grad;
						requestRedraw();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {}			
					}
				}
			}
			this.swiping = false;
				
			// The old page loses its current flag before the index moves, so no more than one page
			// is marked current after the swap.
			if (changePage) {
				HtmlView2 child = getChild(this.zIndex2);
				if (child != null && child instanceof CheckableNode) {
					((CheckableNode) child).setCurrent(false);
					((CheckableNode) child).setSwiping(false);
				}
				// A positive offset lowers zIndex2 by one and a negative offset raises it by one;
				// touch-move only allowed the drag when a page exists on that side.
				if (isGoToNext) {
					child = getChild(--this.zIndex2);
					if (child != null && child instanceof CheckableNode) {
						((CheckableNode) child).setCurrent(true);
						((CheckableNode) child).setSwiping(false);
					}
				} else {
					child = getChild(++this.zIndex2);
					if (child != null && child instanceof CheckableNode) {
						((CheckableNode) child).setCurrent(true);
						((CheckableNode) child).setSwiping(false);
					}
				}
			}
			
			// Offset reset and redraw draw the settled page unshifted, and clearing the touch
			// flags stops the next touch move from resuming this gesture.
			this.swipeOffset = 0;	
			requestRedraw();
			
			this.pendingUpdate = false;
			this.touchMoved = false;
			this.needsRedraw = false;
			this.touchHandled = false;
		}
		
		// Always true, so onEvent(TouchUpEvent) reports the touch-up as handled whenever pager
		// scrolling was active.
		return removed;
	}

	/**
	 * Chooses the action by comparing the value under key 287 with fixed words, ignoring case; the
	 * value under key 357 is used only as the download display name.
	 */
	private void handleFormAction() {
	
		AttrMap atm = this.getAttributes();
		String action = atm.getString(287, "");
		String actionValue = atm.getString(357, "");
		if (action.equalsIgnoreCase("download")) {
			download(getClosingTag(), actionValue);
		} else if (action.equalsIgnoreCase("preview")) {
			previewFile(getClosingTag());
		} else if (action.equalsIgnoreCase("openfile")) {
			openFile(getClosingTag());
		} else if (action.equalsIgnoreCase("signature")) {
			sendSignature(getClosingTag(), false);
		} else if (action.equalsIgnoreCase("signpreview")) {
			sendSignature(getClosingTag(), true);
		} else {	
	
			// Any other or empty action sends a plain form request as message 1; a null from
			// buildFormData means a field failed its check, and nothing is sent.
			AppLaunchRequest launchRequest = buildFormData();
			if (launchRequest != null) {
				launchRequest.inline=this.inline;			
				MessageDispatcher.getInstance().sendMessage(1, launchRequest,GaeaManager.appContext);
			}
		}
	}
	
	/**
	 * Opens a local page with the field values as parameters; if the field check fails, the page
	 * still opens, just without parameters.
	 */
	private void submitLocalForm() {
		String url = normalizeUrl(url5);
		String localPath = FileUtil.getLocalPath(url, GaeaManager.getAppContext());		
		HashMap<String, String> commitMap = new HashMap<String, String>();	
		ChannelSender formData = this.loadImageUrl();

		// Drops the first two characters of the app root path, so only the rest is looked for
		// inside file paths.
		String appCacheRoot = AppUtil.getAppRootPath().substring(2);
		if (formData != null) {
			for (int i = 0; i < formData.size(); i++) {
				String key = formData.getName(i).toString();
				String value = formData.getValue(i).toString();
				// File field values carry a "tempfilepath:" prefix; paths under the app root
				// become "sys:" plus the part after the root, and any other path becomes "file:"
				// plus the full path.
				if (value.startsWith("tempfilepath:")) {
					value = value.substring(13); // 去掉"tempfilepath:"
					if (value.length() > 0) {
						int index = value.indexOf(appCacheRoot);
						if (index >= 0) {
							index += appCacheRoot.length();
							StringBuffer sb = new StringBuffer();
							sb.append("sys:").append(
									value.substring(index));
							value = sb.toString();							
						} else {
							StringBuffer sb = new StringBuffer();
							sb.append("file:").append(value);
							value = sb.toString();					
						}
						
					}
				}
				// Repeated field names are joined with "&", so fields a=1 and a=2 give a single
				// parameter "1&2".
				String oldValue = (String) commitMap.get(key);
				if (oldValue == null) {
					commitMap.put(key, value);
				} else {
					commitMap.put(key, new StringBuffer().append(oldValue).append("&").append(value).toString());
				}
			}
		}		
						
		// Sent as message 0 with reload off; the open mode comes from the target and the page type
		// from the URL.
		OpenPageRequest launch2 = new OpenPageRequest();		
		launch2.pageId = this.getPageId();
		launch2.url = url;
		launch2.openMode = AppUtil.parseTarget(this.target);
		launch2.reload = false;
		launch2.pageType = AppUtil.getPageType(url);
		launch2.localPath = localPath;	
		launch2.params = commitMap;
		MessageDispatcher.getInstance().sendMessage(0, launch2,GaeaManager.getAppContext());	
	}

	/**
	 * Reloads all submit settings from the attribute map; the setters below write the same keys,
	 * so calling this again keeps their values.
	 */
	public void loadStyleStrings() {
		
		AttrMap atm = this.getAttributes();

		this.successMsg = atm.getString(669, "");	
		this.failMsg = atm.getString(670, "");	
		
		this.url5 = atm.getString(223, "");
		this.method = atm.getString(224, "");
		this.enctype = atm.getString(225, "");
		this.charset2 = atm.getString(226, "");
		this.id = atm.getString(228, "");
		this.name = atm.getString(200, "");
		// Only the four standard frame names are kept, compared without case, and anything else,
		// including the default, becomes "_blank".
		this.target = atm.getString(234,"_blank");
		if (!this.target.equalsIgnoreCase("_self")
				&& !this.target.equalsIgnoreCase("_blank")
				&& !this.target.equalsIgnoreCase("_parent")
				&& !this.target.equalsIgnoreCase("_top"))
			this.target = "_blank";		
		// Inline is true only when the attribute reads "true" in any letter case.
		this.inline = atm.getString(645, "false").equalsIgnoreCase("true") ?  true : false;	
	}

	/**
	 * Returns an empty sender for a form with no children, and null when the field check fails, so
	 * callers read null as a failed submit.
	 */
	public ChannelSender loadImageUrl() {
		ChannelSender channelSender = new ChannelSender();
		if(this.getChildCount()>0){ 			
			if(!this.isChildValid(this, channelSender))
				return null;
		}		
		
		return channelSender;

	}
	
	/**
	 * Lists the fields as DirectFormSubmitInfo entries, with type_ 1 for files and 0 for plain
	 * values, or returns null when the field check fails.
	 */
	public ArrayList buildSubmitInfos() {
		String jarName = AppUtil.getAppRootPath();
		ArrayList inputs = new ArrayList();
		ChannelSender formData = this.loadImageUrl();		
		if (formData == null)
			return null;
		for (int i = 0; i < formData.size(); i++) {
			String key = formData.getName(i);
			String value = formData.getValue(i);
			StringBuffer tempBuffer = new StringBuffer();
			DirectFormSubmitInfo directFormInfo = new DirectFormSubmitInfo();
			// A file value loses its prefix and gets "file:", with the app root put first when the
			// path starts with a backslash; for example, "tempfilepath:\data\x.txt" becomes
			// "file:" plus the root and "/data/x.txt".
			if (value.startsWith("tempfilepath:")) {
				directFormInfo.type_ = 1;
				StringBuffer sb = new StringBuffer();
				sb.append("file:");
				value = value.substring("tempfilepath:".length());

				// A file field with an empty path is left out of the list entirely.
				if (value.length() <= 0)
					continue;

				if (value.startsWith("\\")) {
					sb.append(jarName);
				}

				sb.append(value);

				// Every backslash, including any in the app root, is turned into a forward slash.
				for (int i2 = 0; i2 < sb.length(); i2++) {
					char c = sb.charAt(i2);
					if (c == '\\')						
						tempBuffer.append('/');
					else
						tempBuffer.append(c);
				}
				
				if (tempBuffer.length() > 0) {
					value = tempBuffer.toString();
				}
			} else {
				directFormInfo.type_ = 0;
			}
			
			directFormInfo.name_ = key;
			directFormInfo.value_ = value;
			inputs.add(directFormInfo);	
		}			
		return inputs;
	} 
	
	/**
	 * What the form submits now, for a request that streams it: the plain fields, and the file
	 * fields (values "tempfilepath:...") with their local paths. Null when a field fails its
	 * validation.
	 */
	public FormData getFormData() {
		ChannelSender sender = this.loadImageUrl();
		if (sender == null)
			return null;
		FormData data = new FormData();
		for (int i = 0; i < sender.size(); i++) {
			String value = sender.getValue(i);
			if (value.startsWith("tempfilepath:")) {
				String path = value.substring("tempfilepath:".length());
				// A file field whose path is empty is dropped rather than added with no path.
				if (path.length() > 0)
					data.files.add(sender.getName(i), path);
			} else {
				data.fields.add(sender.getName(i), value);
			}
		}
		return data;
	}

	public String getEnctype() {
		return enctype;
	}

	public String getCharset() {
		return charset2;
	}
	
	/**
	 * Reports the pull-refresh flag of a PullRefreshContainer or PullRefreshContainer2 parent and
	 * false for any other parent; onEvent(HoverEvent) uses it to decide whether a swipe may start.
	 */
	boolean isPageFinished(){
		HtmlView2 parent = this.getParent(); 
	    if(parent instanceof PullRefreshContainer )
	    	return ((PullRefreshContainer)parent).isPullRefreshEnabled();
	    
	    if(parent instanceof PullRefreshContainer2 )
	    	return ((PullRefreshContainer2)parent).isPullRefreshEnabled();
	    
	    return false;
	}

	public int getChildCount2() {
		return super.getChildCount();
	}
	
	/**
	 * Runs on the thread started by the hover handler and dispatches a full-redraw event about
	 * every 50 ms while scrolling stays true.
	 */
	public void pumpEvents() {
		while(this.scrolling){
			try {
				long startTime = System.currentTimeMillis();			
				BackPressEvent event = new BackPressEvent();
				event.view = null;
				event.redrawAll = true;
				event.page=this.getPage();
				GaeaManager.getInstance().dispatchEvent(event);				
				// Sleeps for whatever is left of 50 ms; a dispatch that took 20 ms leaves a 30 ms
				// sleep, and one that took 50 ms or more leaves no sleep.
				long intv = System.currentTimeMillis() - startTime;
			    intv = 50-intv;
			    if (intv > 0) {
				    Thread.sleep(intv);
			    }
			} catch (Exception e) {
		    	e.printStackTrace();
		    }
        }
	}
	
	public String getMethod() {
		return method;
	}		
	public Function getSuccessCallback() {
		return successCallback;
	}
	/**
	 * A null url5 also goes to handleFormAction.
	 */
	public void submit() {		
		// res: 或 sys: 开头的是本地表单
		if (url5!=null&& (url5.startsWith("res:")|| url5.startsWith("sys:"))){
			submitLocalForm();
		}else {
			handleFormAction();				
		}
	}
	
	/**
	 * Calls releaseChild on each direct child, which re-shows it and its nested views, then
	 * requests a redraw; children are not taken out of the list.
	 */
	public void removeChildren(){			
		int cnt = this.getChildCount();
		if (cnt == 0)
			return;		
		for (int i = 0; i < cnt; i++) {
			HtmlView2 child = this.getChild(i);
			this.releaseChild(child);
		}	
		this.requestRedraw();
	}
	
	public String getTarget() {
		return target;
	}
	public boolean isInline() {
		return inline;
	}
	public AppLaunchRequest buildFormData() {
		ChannelSender tempInfo = this.loadImageUrl();
		if (tempInfo == null)
			return null;

		AppLaunchRequest request = new AppLaunchRequest();	
		JSFormResponse callback =new JSFormResponse();
		callback.setForm(this);
		callback.setSuccess(this.getSuccessCallback());
		callback.setSuccessStr(this.getSuccessMsg());
		callback.setFail(this.getFailCallback());
		callback.setFailStr(this.getFailMsg());

		callback.setForm(this);
		request.formResponse=callback;
		
		request.url = getClosingTag();	
		request.enctype = this.getEnctype();
		request.charset = this.getCharset();
		request.method = this.getMethod();

		HtmlPage2 page = this.getPage();
	
		request.inline=this.inline;
		request.appId = new String(page.appId);		
			
		// The URL is normalized before it goes into postParams.
		request.url = normalizeUrl(request.url);
		
		// The appended URL is deleted at once, so the buffer starts empty for the encoding code.
		StringBuffer buffer = new StringBuffer();
		buffer.append(request.url);
		buffer.delete(0, buffer.length());
		// Encoding is sent as a code: "2" for "multipart/form-data" in any case, and "1" for
		// anything else or empty.
		if (request.enctype.length() <= 0) {
			buffer.append(1);
		} else{
			if(request.enctype.equalsIgnoreCase("multipart/form-data")){
				buffer.append(2);
			}else{
				buffer.append(1);
			}
		}
		String enctypeString = new String(buffer);
		
		buffer.delete(0, buffer.length());
		// Method code is "2" for "post" in any case and "1" otherwise, so an empty method is sent
		// the same as GET.
		if (request.method.length() <= 0) {
			buffer.append(1);
		} else if(request.method.equalsIgnoreCase("post")){
			buffer.append(2);
		}else{
			buffer.append(1);
		}
		
		String method = new String(buffer);
		
		// An empty form charset falls back to the page charset, but only when the page charset is
		// not empty.
		buffer.delete(0, buffer.length());
		buffer.append(request.charset);
		if (buffer.length() <= 0) {
			buffer.delete(0, buffer.length());
			buffer.append(page.charset);
			if (buffer.length() > 0) {
				request.charset  = page.charset;
			}			
		}
		// The enctype and method codes are never empty, so both are always added; url and charset
		// are added only when they are not empty.
		request.headers.put("appid", request.appId);
		if( request.url.length() > 0 ){
			request.postParams.put("url", request.url);
		}
		
		if (enctypeString.length() > 0) {
			request.postParams.put("enctype", enctypeString);
		}
		if (request.charset.length() > 0) {
			request.postParams.put("charset", request.charset);
		}
		if (method.length() > 0) {
			request.postParams.put("method", method);
		}				
	
		// Plain fields go into postParams keyed "#" plus the field name; file fields go into
		// fileParams instead.
		if (tempInfo != null) {			
			for (int i = 0; i < tempInfo.size(); i++) {
				String key = tempInfo.getFieldName(i);
				String value = tempInfo.getFieldValue(i);
			
				buffer.setLength(0);
				buffer.append("#").append(key);
				if (value != null && value.startsWith("tempfilepath:")) {
					value = value.substring("tempfilepath:".length());
					String filepath = value;
					String description = "";
					
					// Text after the first ".@%#*" in a file value is its description; for
					// "/sd/a.jpg.@%#*cat" the path is "/sd/a.jpg" and the description is "cat".
					int index = filepath.indexOf(".@%#*");
					if(index>=0){
						filepath = value.substring(0, index);
						description = value.substring(index+".@%#*".length());
					}
				
					// data文件是否存在
					File file = new File(filepath);				
					// An existing file adds three entries: "@name.filename", "@name.description",
					// and "@name.data=" followed by its byte length with the path as value, for
					// example "@photo.data=2048".
					if (file.exists()) {
						String strFilename = FileUtil.getFileName(filepath);
						buffer.setLength(0);
						buffer.append("@").append(key).append(".filename");
						request.fileParams.add(buffer.toString(), strFilename);
						
						buffer.setLength(0);
						buffer.append("@").append(key).append(".description");
						request.fileParams.add(buffer.toString(), description);
						
						buffer.setLength(0);
						buffer.append("@").append(key).append(".data=").append(file.length());
						request.fileParams.add(buffer.toString(), filepath);
						
					}else{
						// A missing file still adds all three entries, with an empty name, data
						// length "0" and an empty path.
						buffer.setLength(0);
						buffer.append("@").append(key).append(".filename");
						request.fileParams.add(buffer.toString(), "");
						
						buffer.setLength(0);
						buffer.append("@").append(key).append(".description");
						request.fileParams.add(buffer.toString(), description);
						
						buffer.setLength(0);
						buffer.append("@").append(key).append(".data=").append("0");
						request.fileParams.add(buffer.toString(), "");
						
					}
				} else{
					request.postParams.add(buffer.toString(),value);
				}
			}
		}
		
		// The target is converted and resolved before it goes into headers. An empty result is left
		// out.
		String _blank = AppUtil.convertTarget(this.target);
		String target3 = AppUtil.getTargetValue(_blank);		
	
		if (target3 != null && target3.length() > 0) {
			request.headers.put("target", target3);
		}
		// Push identifier and channel id go into headers only when they are not empty.
		if (page != null && page.pushIdentifier.length() > 0) {
			request.headers.put("pushidentifier", page.pushIdentifier);
		}
		if (page != null && page.channelId.length() > 0) {
			request.headers.put("channelid", page.channelId);
		}

		// 返回launchRequest
		return request;
	}
	public String getSuccessMsg() {
		return successMsg;
	}
	
	
	public String getFailMsg() {
		return failMsg;
	}
	
	public Function getFailCallback() {
		return failCallback;
	}
	
	/**
	 * Adds nothing to the inherited default style lookup.
	 */
	@Override
	public int getDefaultStyle(int StyleId, Context mc) {
		return super.getDefaultStyle(StyleId, mc);
	}
	
	/**
	 * After the normal layout, the content width is forced to the full parent width, whatever the
	 * padding.
	 */
	@Override
	public void onLayout(int parentWidth, int parentHeight, int measuredWidth,
			int measuredHeight, Context mc) {
		super.onLayout(parentWidth, parentHeight, measuredWidth, measuredHeight, mc);		
		contentSize.width = parentWidth;
	}	

	/**
	 * Draws the background, border and children clipped to the part of parentRect on screen; in
	 * pager mode it shifts pages by swipeOffset, and it draws a floating unchecked CheckableNode
	 * last, outside the clip.
	 */
	@Override
	public void onDraw(Painter g, Rect2 parentRect, Context mc, Callback callback) {
		int cnt = this.getChildCount();
		HtmlPage2 page = this.getPage();
		
		Rect2 rect = new Rect2();
		Rect2 screenRect = g.getClipRect();

		this.menuPos.set(parentRect);

		this.scrollBounds.set(parentRect);
		int x = parentRect.x + this.padding.left;
		int y = parentRect.y + this.scrollOffsetY;
		Rect2 currentRect = new Rect2(parentRect);		
		boolean clipped=false;
		int saveCount=0;	
		// The clip is the overlap of the current screen clip and parentRect; when that is empty,
		// no canvas state is saved and children are tested against the full parentRect.
		Rect2.intersect(screenRect, currentRect, this.clipBounds);
		if(this.clipBounds.width>0&&this.clipBounds.height>0){
			clipped=true;
			Canvas cvs=g.getCanvas();
			saveCount=cvs.save();									
			g.clip(clipBounds,this.getPage());			
			currentRect.set(clipBounds);		
		}	
		rect.set(currentRect);
		// Style values are resolved once, on the first draw, after onInit.
		if (!this.loaded) {
			this.onInit();
			this.loaded = true;
			this.resolvedTopBorder = this.styleSheet.getBorderTopWidth(this.topBorderWidth);
			this.resolvedBottomBorder = this.styleSheet.getBorderTopWidth(this.bottomBorderWidth);
			this.backgroundColor = this.styleSheet.getColor(this.bgColorIndex, false);
			this.opacity = this.styleSheet.getAlpha(this.scale);
			this.dialogOffset = this.styleSheet.getOffset();
			this.pressedColor = this.styleSheet.getPressedColor(this.defaultPressedColor, false);
		}

		rect.set(parentRect);
		Rect2.intersect(rect, currentRect, this.measuredRect);
		if (this.measuredRect.width>0&&this.measuredRect.height>0) {
			// The background is filled only when the view has a visible area, the page is not
			// transparent, and either no update is pending or no background file exists.
			if (!this.pendingUpdate || !this.bgFileExists) {				
				if(!page.transparent)
					g.fillRect(rect, this.backgroundColor, 0, this.opacity, Paint.Style.FILL);
			}
		}
		this.drawBorder(g, parentRect, mc);
		Rect2 scopeRect = null;
		CheckableNode scopeNode = null;
		// Child positions and sizes come from the parallel lists, with zero values when a list is
		// shorter than the child count.
		for (int j = 0; j < cnt; j++) {
			Size size;
			if (this.getChildSizeCount() > j)
				size = this.getChildSize(j);
			else
				size = new Size();
			Point2 ps;
			if(this.getPositionCount()>j){
				ps=this.getPosition(j);
			} else{
				ps=new Point2();
			}
			
			rect.x = ps.x+x;
			rect.y = ps.y+y;
			rect.width = size.width;
			rect.height = size.height;
			HtmlView2 child = this.getChild(j);
			if (child != null){	
				// Unchecked pager pages are not drawn; they only record their bounds, and a
				// floating one is kept to be drawn after the clip is restored.
				if(child instanceof CheckableNode && !((CheckableNode) child).isChecked()) {
				    ((CheckableNode)child).setBounds(rect);
				    if(((CheckableNode)child).floating){
				    	scopeNode=(CheckableNode)child;
				    	scopeRect=new Rect2(rect);
				    }					
				} else {
					Rect2.intersect(rect, currentRect,this.measuredRect);
					if(this.measuredRect.width>0&&this.measuredRect.height>0){
						if(child.isVisible()) {
							// While dragging or snapping, the page is moved by swipeOffset and one
							// neighbour is drawn next to it, so two pages can show at the same
							// time.
							if(this.hasSubItems && (scrolling || swiping)) {
								rect.x += this.swipeOffset;
								child.onDraw(g, rect, mc, callback);
								// A leftward drag draws the next page one viewport width to the
								// right; with width 300 and offset -100, it sits 200 pixels right
								// of its slot.
								if (this.swipeOffset < 0 && j < cnt - 1) {
									Size sz2 = this.getChildSize(j + 1);
									HtmlView2 child2 = this.getChild(j + 1);
									if (sz2 != null && child2 != null
											&& child2 instanceof CheckableNode) {
										Point2 ps2 = this.getPosition(j + 1);
										if (ps2 != null) {
											((CheckableNode) child2).setSwiping(true);
											rect.x = ps2.x + x;
											rect.y = ps2.y + y;
											rect.width = sz2.width;
											rect.height = sz2.height;
											rect.x += (this.viewportSize.width + this.swipeOffset);
											child2.onDraw(g, rect, mc, callback);
										}
									}
								} else if (this.swipeOffset > 0 && j > 0) {
									// A rightward drag draws the previous page one viewport width
									// to the left; with width 300 and offset 100, it sits at -200.
									Size sz2 = this.getChildSize(j - 1);
									HtmlView2 child2 = this.getChild(j - 1);
									if (sz2 != null && child2 != null
											&& child2 instanceof CheckableNode) {
										Point2 ps2 = this.getPosition(j - 1);
										if (ps2 != null) {
											((CheckableNode) child2).setSwiping(true);
											rect.x = ps2.x + x;
											rect.y = ps2.y + y;
											rect.width = sz2.width;
											rect.height = sz2.height;
											rect.x += (this.swipeOffset - this.viewportSize.width);
											child2.onDraw(g, rect, mc, callback);
										}
									}
								}
							} else {
								// Outside a swipe, zIndex2 is set to the index of the drawn
								// CheckableNode, and snapToPage and the touch handlers then work
								// from that page.
								if(child instanceof CheckableNode) {
									this.zIndex2 = j;
								}
								child.onDraw(g, rect, mc, callback);
							}
						} else{
							child.onHide();
						}
					}
					else{
						// A child wholly outside the clip is marked not visible and hidden, and
						// GIF or marquee children also stop their animation.
						child.setVisible(false);
						child.bypassCheck=false;
						child.onHide();
						if(child instanceof GifImgView){
							((GifImgView)child).stopDrawThread();
						}else if(child instanceof Marquee){
							((Marquee)child).stop();
							((Marquee)child).stopped=false;
						}
					}											
				}	
		
			}
		}
		// The clip is restored before the floating page is drawn, so that page is not cut by this
		// view's bounds.
		g.restoreClip(screenRect,this.getPage());
		if(clipped){		
			Canvas cvs=g.getCanvas();
			cvs.restoreToCount(saveCount);
		}
		clipRect.setBounds(parentRect.x, parentRect.y, parentRect.width, parentRect.height);
		if (scopeNode!=null){
			scopeNode.onDraw(g,scopeRect,mc,callback);			
		}
	}
	
	/**
	 * Only CheckableNode children are measured, and each one gets the view size minus padding; for
	 * 320x480 with padding 10 on every side, each page gets 300x460.
	 */
	@Override
	public void onMeasure(Size ownSize, Context mc) {		
		int cnt = this.getChildCount();
		for (int i = 0; i < cnt; i++) {
			HtmlView2 child = this.getChild(i);
			if (child instanceof CheckableNode){
				this.viewportSize.set(ownSize);
				this.contentSize.width = this.viewportSize.width - this.padding.left - this.padding.right;
				this.contentSize.height = this.viewportSize.height - this.padding.top - this.padding.bottom;
				this.setChildSize(i, new Size(this.contentSize.width, this.contentSize.height));
			    child.onMeasure(ownSize, mc);	
			}					
		}
	}
	
	/**
	 * Derives the file name from the text after the last "/"; for "a/b/r.pdf" it is "r.pdf", and a
	 * URL with no slash is used whole, so a non-empty displayName takes precedence.
	 */
	public void download(String urlLink, String displayName) {
	
		if (urlLink != null && urlLink.length() > 0) {		
			int index = urlLink.lastIndexOf("/");
			String fileName = urlLink.substring(index + 1);

			HtmlPage2 page = this.getPage();
			NetRequest net = new NetRequest(page.appId, 9);
			net.params.put("appid", page.appId);
			net.params.put("url", urlLink);

			if (this.charset2.length() > 0) {
				net.params.put("charset", charset2);
			}

			// The display name, when one is given, takes the place of the name taken from the URL.
			net.fileName= "";
			if(displayName!=null&&!"".equals(displayName)){
				net.fileName += displayName;
			} else {
				net.fileName += fileName;
			}
			net.startPos = 0;
			// 下载需要添加pushidentifier
			if (page.pushIdentifier != null && page.pushIdentifier.length() > 0) {
				net.extras.put("pushidentifier", page.pushIdentifier);
			}
			// 下载需要添加channelid
			if (page.channelId != null && page.channelId.length() > 0) {
				net.extras.put("channelid", page.channelId);
			}

			// Standalone is the opposite of inline.
			if(this.inline == false){
				net.standalone = true;
			}else{
				net.standalone = false;
			}
			// The form request rides along with the download; only the first entry named "url" in
			// its params, compared without case, is removed, and a failed field check stops the
			// download with nothing sent.
			AppLaunchRequest launchReq =this.buildFormData();
			if (launchReq == null)
				return;
			// 需要删掉
			for(int i=0;i<launchReq.params.size();i++){
				if(launchReq.params.getKey(i).equalsIgnoreCase("url")){
					launchReq.params.remove(i);
					break;
				}
			}
			launchReq.extras.put("appid", page.appId);
			if (displayName.length() > 0) {
				launchReq.params.put("filename", displayName);
			}
			net.formRequest = launchReq;

			// If a file already exists at the save path for this display name, the user is asked
			// through a dialog whose listener gets the prepared request; otherwise the download is
			// sent as message 3.
			String download =  AppUtil.getSavePath("download", displayName);
			File f = new File(download);
			if (f != null && f.isFile() && f.exists()) {
				PageDialog dlg = new PageDialog(GaeaManager.getAppContext(),
						AlertType.ALERT_ASK, displayName+" "
								+ StringResources
										.getString("exmobi_logicmodule_redownload",
												GaeaManager
														.getAppContext()),
						StringResources
								.getString("exmobi_res_msg_ask",
										GaeaManager.getAppContext()), "");
				dlg.show();
				dlg.setActionListener(new RedownloadConfirmListener(this, net));
			}else{
				MessageDispatcher.getInstance().sendMessage(3, net,GaeaManager.appContext);
			}
		}
	}

	/**
	 * Sends a signature request for urlLink with the form data attached; isPreview only sets the
	 * preview flag, and an empty or null URL sends nothing.
	 */
	public void sendSignature( String urlLink, boolean isPreview) {
		String fileNameLast = "";
		// The file name is the text after the last "/", or the whole URL when there is no slash.
		if (urlLink != null && urlLink.length() > 0) {		
			int index = urlLink.lastIndexOf("/");
			fileNameLast = urlLink.substring(index + 1);

			HtmlPage2 page = this.getPage();
			SignatureRequest signNet = new SignatureRequest();
			signNet.url = urlLink;
			signNet.appId = page.appId;
			signNet.filePath = "";

			if (this.charset2 != null && this.charset2.length() > 0) {
				signNet.charset = charset2;
			}

			if (isPreview) {
				signNet.preview = true;
			}
			if (fileNameLast != null && fileNameLast.length() > 0) {
				signNet.fileName = fileNameLast;
			}

			if (page.pushIdentifier != null && page.pushIdentifier.length() > 0) {
				signNet.extras.put("pushidentifier", page.pushIdentifier);
			}
			if (page.channelId != null && page.channelId.length() > 0) {
				signNet.extras.put("channelid", page.channelId);
			}
			if(this.inline == false){
				signNet.standalone = true;
			}else{
				signNet.standalone = false;
			}
			// As in download, the form request travels with the signature request after its first
			// "url" entry is removed, and a failed field check stops here.
			AppLaunchRequest launchReq =this.buildFormData();
			if (launchReq == null)
				return;
			// 需要删掉
			for(int i=0;i<launchReq.params.size();i++){
				if(launchReq.params.getKey(i).equalsIgnoreCase("url")){
					launchReq.params.remove(i);
					break;
				}
			}
			launchReq.extras.put("appid", page.appId);
			signNet.formRequest = launchReq;
             
			// Signature and preview requests go out as message 1, while downloads and file opens
			// use message 3.
			MessageDispatcher.getInstance().sendMessage(1, signNet, GaeaManager.appContext);
		}
	}

	public void setSuccessCallback(org.mozilla.javascript.Function successCallback) {
		this.successCallback = successCallback;
	}
	/**
	 * While pager scrolling is active, taps return false and never reach the inherited handler.
	 */
	@Override
	public boolean onEvent(TapEvent event) {

	
		if (this.hasSubItems && this.scrolling)
			return false;
		return super.onEvent(event);
	}
	

	
	/**
	 * A new touch ends any running swipe, which also stops the pumpEvents thread, and clears each
	 * page's touched flag before normal handling.
	 */
	@Override
	public boolean onEvent(TouchDownEvent event) {	
		
		this.scrolling = false;
		if (this.hasSubItems) {
			for (Object e : this.children) {
				if (e instanceof CheckableNode) {
					((CheckableNode) e).touched = false;
				}
			}
		}
		
		boolean processed = super.onEvent(event);		
		return processed;
	}

	/**
	 * Drags are ignored with no children or when no update is pending; in pager mode they set
	 * swipeOffset, and otherwise they go to the inherited handler.
	 */
	@Override
	public boolean onEvent(TouchMoveEvent event) {		
		boolean processed = false;
		int cnt = this.getChildCount();
		if (cnt == 0)
			return processed;

		if (!this.pendingUpdate)
			return processed;	
		
		// A page swipe is followed only when the page touch mode is not 2; in that case the move
		// takes the inherited path.
		if(this.hasSubItems && this.scrolling && this.getPage().touchMode != 2) {
			boolean go = false;
			// A drag is accepted only toward an existing page: right needs zIndex2 above 0, and
			// left needs zIndex2 below the last index.
			if(event.x > this.pressPoint.x) {
				go = this.zIndex2 > 0 && event.x > this.pressPoint.x;
			} else {
				go = this.zIndex2 < this.getChildCount() - 1 && event.x < this.pressPoint.x;
			}
			if(go) {
				// The offset is measured from the press point, so with a press at x=100 and a move
				// to x=40 it is -60.
				this.swipeOffset = event.x - this.pressPoint.x;
				GaeaManager.hideKeyboard(this.getPage());			
				processed = true;
			}
		} else {
			processed = super.onEvent(event);
		}

		return processed;
	}

	/**
	 * In pager scrolling, the touch-up snaps to a page instead of reaching the inherited handler.
	 */
	@Override
	public boolean onEvent(TouchUpEvent event) {
		boolean processed = this.hasSubItems && this.scrolling ?
				this.snapToPage() : super.onEvent(event);
		return processed;
	}

	/**
	 * Starts pager scrolling on a hover swipe, but only in pager mode, with pull refresh enabled
	 * on the parent, no earlier touch move, children present and an update pending.
	 */
	@Override
	public boolean onEvent(HoverEvent event) {
		// 如果调用过了touchmove，则不调用hover
		boolean processed = false;
		if (this.hasSubItems && this.isPageFinished() && !this.touchMoved) {
			int cnt = this.getChildCount();
			if (cnt == 0)
				return processed;
			if (!this.pendingUpdate)
				return processed;
			// The direction comes from event.toRight, and the same bounds rule as for touch moves
			// applies.
			boolean go = false;
			if(event.toRight) {
				go = this.zIndex2 > 0 && event.x > this.pressPoint.x;
			} else {
				go = this.zIndex2 < this.getChildCount() - 1 && event.x < this.pressPoint.x;
			}
			if (go) {
				// Each page is offered the hover first, and if any page handles it, the method
				// returns true without starting a pager scroll.
				for (int i = 0; i < cnt; i++) {
					HtmlView2 child = this.getChild(i);
					if (child != null
							&& child instanceof CheckableNode) {
						boolean p = child.onEvent(event);
						if (p) {
							return true;
						}
					}
				}

				// Only one redraw thread is started per swipe, because scrolling is already true
				// on later hovers.
				if (!this.scrolling) {
					this.scrolling = true;
					(new Thread(new Runnable() {

						public void run() {
							pumpEvents();
						}
					})).start();
				}
				processed = true;
			}
		} 

		return processed;
	}
	/**
	 * In pager mode, key presses go only to the first checked page and fall back to the inherited
	 * handler when no page is checked.
	 */
	@Override
	public boolean onEvent(KeyDownEvent event) {
		if (this.hasSubItems) {			
			int cnt = this.getChildCount();
			HtmlView2 child = null;
			for(int i = 0; i < cnt; i++){
				child = this.getChild(i);
				if(child instanceof CheckableNode) {
					if(((CheckableNode) child).isChecked()){
						return child.onEvent(event);
					}
				}
			}
		}
		return super.onEvent(event);
	}

	/**
	 * Key releases are routed like key presses: to the first checked page when one exists.
	 */
	@Override
	public boolean onEvent(KeyUpEvent event) {
		if (this.hasSubItems) {			
			int cnt = this.getChildCount();
			HtmlView2 child = null;
			for(int i = 0; i < cnt; i++){
				child = this.getChild(i);
				if(child instanceof CheckableNode) {
					if(((CheckableNode) child).isChecked()){
						return child.onEvent(event);
					}
				}
			}
		}
		return super.onEvent(event);
	}
	
	/**
	 * Returns true for a null view or sender; otherwise it returns canHandleEvent for the sender,
	 * and a false result makes loadImageUrl return null.
	 */
	public boolean isChildValid(HtmlView2 child, ChannelSender inputlist) {
		if (child == null || inputlist == null) {
			return true;
		}
	    boolean result =child.canHandleEvent(inputlist);
	    if(!result)
	    	return false;
	    
		return result;
	}
	
	/**
	 * Reads the same attribute key that handleFormAction uses to choose an action.
	 */
	public String getActionType() {
		AttrMap atm = this.getAttributes();
		return atm.getString(287, "");
	}

	public String getActionValue() {
		AttrMap atm = this.getAttributes();
		return atm.getString(357, "");
	}
	
	/**
	 * Returns the submit address url5, which all actions use as their URL.
	 */
	public String getClosingTag() {
		return url5;
	}
	
	@Override
    public String getIdentifier() {
		return id;
	}
	
	/**
	 * Calls onShow on the view and then, depth first, on every descendant of container views and
	 * of views of type 21, which are cast to BlockView.
	 */
	public void releaseChild(HtmlView2 child){		
		child.onShow();
	
		if (TagTypes.isContainer(child.getType()) || child.getType() == 21) {			
			BlockView bv = (BlockView) child;
			
			int c = bv.getChildCount();
			for (int i = 0; i < c; i++) {
				HtmlView2 child1 = bv.getChild(i);
				this.releaseChild(child1);				
			}
		} 
	}
	
	public void setFailCallback(org.mozilla.javascript.Function failCallback) {
		this.failCallback = failCallback;
	}

	/**
	 * When the first child is a CheckableNode, the view becomes a pager: every child is placed at
	 * (0, padding.top) and laid out with -1 sizes, and exactly one page is later drawn as current.
	 */
	@Override
	public void relayoutChildren(int parentWidth, Context mc){

		if (this.children.size() > 0 && this.children.get(0) instanceof CheckableNode) {
			this.hasSubItems = true;
			int cnt = this.getChildCount();
            
			if (this.childPositions != null && !this.dirty)
				this.childPositions.clear();
			if (this.childSizes != null && !this.dirty)
				this.childSizes.clear();
            
			// Position and size lists are always replaced with new lists sized to the child count,
			// so earlier entries are never reused here.
			this.childPositions = new ArrayList<Point2>(cnt);
			this.childSizes = new ArrayList<Size>(cnt);
			
			// Ends true when any CheckableNode child is checked, since once set true it stays
			// true.
			boolean hasFirst = false;
			for (int i = 0; i < cnt; i++) {
				HtmlView2 child = this.getChild(i);
				if (child != null && child instanceof CheckableNode) {
					if (!hasFirst && !((CheckableNode) child).isChecked()) {
						hasFirst = false;
					} else {
						hasFirst = true;
					}
				}
				
				Point2 pt = new Point2(0, this.padding.top);
				this.addChildPosition(pt);
				// 宽度和高度传-1
				child.onLayout(parentWidth, -1, -1, -1, mc);
			}
			
			// With no checked page, the first child is checked, so a page is always shown.
			if (!hasFirst) {
				HtmlView2 child = this.getChild(0);
				if (child != null && child instanceof CheckableNode) {
					((CheckableNode) child).setChecked(true);
				}
			}
		} else {
			super.relayoutChildren(parentWidth, mc);
		}
	}
	public void setInline(boolean inline) {
		this.inline = inline;
	}
	
	/**
	 * Sends a preview request as message 1, with the form request stored in pendingForm and its
	 * URL set to urlLink; nothing is sent for an empty URL or a failed field check.
	 */
	public void previewFile(String urlLink) {

		
		if (urlLink != null && urlLink.length() > 0) {		
			PreviewRequest prev = new PreviewRequest();
			HtmlPage2 page = this.getPage();
			prev.appId = page.appId;
			prev.pageUrl = page.pageUrl;
			prev.url = urlLink;
			if(this.inline == false){
				prev.standalone = true;
			}else{
				prev.standalone = false;
			}
			AppLaunchRequest launchReq =this.buildFormData();
			if (launchReq == null)
				return;
			// 需要删掉
			for(int i=0;i<launchReq.params.size();i++){
				if(launchReq.params.getKey(i).equalsIgnoreCase("url")){
					launchReq.params.remove(i);
					break;
				}
			}
			launchReq.extras.put("appid", page.appId);
			prev.formRequest = launchReq;
			// The form request gets the preview URL here, after buildFormData has already put the
			// normalized form URL in its postParams.
			launchReq.url = urlLink;
			pendingForm = launchReq;		
			MessageDispatcher.getInstance().sendMessage(1, prev, GaeaManager.appContext);
		}		
	}

	/**
	 * Clears the shared pendingForm, even when another form stored it.
	 */
	@Override
	public void release() {
		super.release();
		pendingForm = null;
	}
	
	/**
	 * Works like download with open mode 2, but always names the file from the URL, sends at once
	 * as message 3 and never asks about an existing file.
	 */
	public void openFile(String urlLink) {
		
		if (urlLink != null && urlLink.length() > 0) {		
			int index = urlLink.lastIndexOf("/");
			String fileName = urlLink.substring(index + 1);

			HtmlPage2 page = this.getPage();
			NetRequest net = new NetRequest(page.appId, 9);
			net.params.put("appid", page.appId);
			net.params.put("url", urlLink);
			net.openMode=2;
			if (this.charset2.length() > 0) {
				net.params.put("charset", charset2);
			}

			net.fileName = "";

			net.fileName += fileName;
			net.startPos = 0;
			// 下载需要添加pushidentifier
			if (page.pushIdentifier != null && page.pushIdentifier.length() > 0) {
				net.extras.put("pushidentifier", page.pushIdentifier);
			}
			// 下载需要添加channelid
			if (page.channelId != null && page.channelId.length() > 0) {
				net.extras.put("channelid", page.channelId);
			}

			if(this.inline == false){
				net.standalone = true;
			}else{
				net.standalone = false;
			}
			AppLaunchRequest launchReq = this.buildFormData();
			if (launchReq == null)
				return;
			// 需要删掉
			for(int i=0;i<launchReq.params.size();i++){
				if(launchReq.params.getKey(i).equalsIgnoreCase("url")){
					launchReq.params.remove(i);
					break;
				}
			}
			launchReq.extras.put("appid", page.appId);
			net.formRequest = launchReq;
			MessageDispatcher.getInstance().sendMessage(3, net, GaeaManager.appContext);
		}
	}
	
	/**
	 * Writes both the field and key 223, so a later loadStyleStrings reads the same address.
	 */
	public void setUrl4(String url) {
		this.url5 = url;	
		this.getAttributes().put(Integer.valueOf(223),url5);	
		this.requestRedraw();
	}


	/**
	 * Stores the encoding in the field and under key 225; buildFormData turns it into a "1" or "2"
	 * code.
	 */
	public void setEnctype(String enctype) {
		this.enctype = enctype;
		this.getAttributes().put(Integer.valueOf(225),this.enctype);
		this.requestRedraw();
	}


	/**
	 * Stores the method in the field and under key 224; only "post" in any case maps to code "2".
	 */
	public void setMethod(String method) {
		this.method = method;
		this.getAttributes().put(Integer.valueOf(224),this.method);
		this.requestRedraw();
	}


	/**
	 * Applies the same four-value rule as loadStyleStrings and also turns null into "_blank"
	 * before storing the value.
	 */
	public void setTarget2(String target) {	
		if (target == null
				|| (!target.equalsIgnoreCase("_self")
						&& !target.equalsIgnoreCase("_blank")
						&& !target.equalsIgnoreCase("_parent") && !target
						.equalsIgnoreCase("_top")))
			target = "_blank";

		this.getAttributes().put(Integer.valueOf(234),target);		
		this.target=target;
		this.requestRedraw();
	}


	@Override
	public String getName() {
		return name;
	}


	public void setSuccessMsg(String successMsg) {
		this.successMsg = successMsg;
	}


	public void setFailMsg(String failMsg) {
		this.failMsg = failMsg;
	}
	
	/**
	 * Writes the key that handleFormAction and getActionType read, so it chooses the action on the
	 * next submit; no redraw is requested.
	 */
	public void setActionType(String action) {
		AttrMap atm = this.getAttributes();
		atm.put(Integer.valueOf(287),action);
	}

	public void setActionValue(String value) {
		AttrMap atm = this.getAttributes();
		atm.put(Integer.valueOf(357),value);
	}

	/** Where the form's submit result opens. */
	public String target = getAttributes().getString(608, "_blank");
}
