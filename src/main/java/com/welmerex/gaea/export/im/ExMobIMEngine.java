/*
 * Exposes the IM SDK to page scripts as static calls, with a settings file and script callbacks
 * kept in static fields. Most request methods store the script's Rhino Function in a field of
 * their own and then call the SDK method of the same name. The matching *Rsp or on*Resp method,
 * when called, parses the reply and hands it to that Function. Settings go from setSettingInfo,
 * which writes sys/imsetting.xml, to loadImSetting, which reads the file and pushes its values
 * into the SDK; getSettingInfo and openNotifyPage read the same file. login runs initPlugin,
 * loadImSetting and the SDK login in that order, and openNotifyPage fills mData and the path
 * fields that onAutoLoginResp reads later.
 */
package com.welmerex.gaea.export.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.event.CloseStackEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import com.welmerex.gaea.client.html.js.JScript;

/**
 * Bridges script calls to the IM SDK class com.welmerex.speedtong.im.SdkIMEngine, which is looked
 * up by name at run time. Every call is loaded through reflection, so the app still builds and
 * runs when the SDK is absent. A failed lookup or a failed call is printed and swallowed, and the
 * script gets no error.
 */
public class ExMobIMEngine {
	/**
	 * Notification extras saved by openNotifyPage. onAutoLoginResp reads the sender name and
	 * session from them, so this stays null until a notification page has been opened.
	 */
	public static Bundle mData=null;
	
	/**
	 * Page paths and app id are filled only by openNotifyPage from imsetting.xml. They stay empty
	 * until then, and onAutoLoginResp does nothing while chatPath is empty.
	 */
	static String notifyPath="";
	static String chatPath="";
	static String groupChatPath="";
	static String appId="";
	
	public static void initPlugin(){
		// Kept outside the try so the photo-path step can tell whether the SDK class was found. If
		// only setPackageName fails, mClass is already set and setPhotoPath is still tried.
		Class mClass = null;
		try{
			// Every method repeats this lookup by full class name, so a rename of the SDK class
			// has to be made in each of them.
			mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("setPackageName", new Class[]{String.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{GaeaManager.getAppContext().getPackageName()});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The photo folder is made before the SDK is told its path. mkdir creates one level only,
		// so the parent must already exist. A null path skips creation but is still passed to the
		// SDK.
		String photoPath = AppUtil.getFilePath("pluginphoto", "/");
		if (photoPath != null) {
			File photoDir = new File(photoPath);
			if (!photoDir.exists()) { //如果不存在这夹
				photoDir.mkdir();
			}
		}
		// Skipped only when the class lookup itself failed.
		if(mClass!=null){
			try{
				Method method = mClass.getMethod("setPhotoPath", new Class[]{String.class});
				method.setAccessible(true);
				method.invoke(mClass, new Object[]{photoPath});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The SDK gets the application context, not the mContext argument. A failure logs one fixed
	 * line and no stack trace, unlike the other calls here.
	 */
	public static void autoLogin(Context mContext){
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("autoLogin", new Class[]{Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{GaeaManager.getAppContext()});
		}catch(Exception e){
			Log.e("ExMobIMEngine","===autoLogin fail===");
		}
	}

	/**
	 * Reads sys/imsetting.xml and hands its connection values to the SDK. A missing or empty file
	 * means no SDK call at all. A file that fails to parse still calls the SDK, with the defaults
	 * below: empty strings and false.
	 */
	public static void loadImSetting() {
		String imsettingPath = AppUtil.getFilePath("sys", "imsetting.xml");
		String content = FileUtil.readFile(imsettingPath,
				GaeaManager.getAppContext());
		if (content != null && content.length() > 0) { // 说明有设置信息
			String ip = ""; // 地址
			String portStr = ""; // 端口
			boolean vibrate = false; // 是否震动
			boolean sound = false; // 是否声音
			String imDataUrl = ""; // 下载路径，（图片文件）
			String imIconUrl = ""; // 头像路径
			XmlNode rootNode = SettingLoader.parse(content);
			if (rootNode != null) {
				XmlNode tmpNode = rootNode.getChild("ip");
				if (tmpNode != null) {
					ip = tmpNode.getText();
				}
				tmpNode = rootNode.getChild("port");
				if (tmpNode != null) {
					portStr = tmpNode.getText();
				}
				tmpNode = rootNode.getChild("imDataUrl");
				if (tmpNode != null) {
					imDataUrl = tmpNode.getText();
				}
				tmpNode = rootNode.getChild("imIconUrl");
				if (tmpNode != null) {
					imIconUrl = tmpNode.getText();
				}
				tmpNode = rootNode.getChild("vibrate");
				if (tmpNode != null) {
					// Only the text true, in any case, turns the flag on; yes or 1 give false.
					vibrate = "true"
							.equalsIgnoreCase(tmpNode.getText());
				}
				tmpNode = rootNode.getChild("sound");
				if (tmpNode != null) {
					sound = "true"
							.equalsIgnoreCase(tmpNode.getText());
				}
				// openNotifyPage is where these three paths are stored into the static fields.
				tmpNode = rootNode.getChild("notifyPath");
				if (tmpNode != null) {
					tmpNode.getText();
				}
				tmpNode = rootNode.getChild("chatPath");
				if (tmpNode != null) {
					tmpNode.getText();
				}
				tmpNode = rootNode.getChild("groupChatPath");
				if (tmpNode != null) {
					tmpNode.getText();
				}
			}

			try{
				Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
				// getMethod matches parameter types exactly, so the SDK method must take Boolean
				// objects for the last two values; invoke receives the local booleans autoboxed.
				// The port travels as the raw text of the port element.
				Method method = mClass.getMethod("loadSettingInfo", new Class[]{String.class, String.class,String.class,String.class, Boolean.class, Boolean.class});
				method.setAccessible(true);
				method.invoke(mClass, new Object[]{ip, portStr, imIconUrl, imDataUrl, vibrate, sound});
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	public static void loadSDKIMEngine() {
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			// Gives the SDK the application context, which outlives any single page.
			Method method = mClass.getMethod("setContext", new Class[]{Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the SDK's JSONObject, or null when the class or method is missing or the call
	 * throws. A return of another type also lands in the catch, as a ClassCastException, and gives
	 * null.
	 */
	public static JSONObject getAccount() {
		JSONObject reVal = null;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("getAccount");
			method.setAccessible(true);
			reVal = (JSONObject)method.invoke(mClass, new Object[]{});
		}catch(Exception e){
			e.printStackTrace();
		}
		return reVal;
	}

	/**
	 * Stores the callback first so onLoginResp can reach it, then runs initPlugin and
	 * loadImSetting so the SDK has its package name, photo folder and server settings before login
	 * starts. A second login before the response replaces the first callback.
	 */
	public static void login(String type,Function function) {
		monLoginFunction=function;
		initPlugin();
		loadImSetting();
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("login", new Class[]{String.class,Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{type,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Gives false unless the SDK returns a Boolean. A missing SDK, a failed call or any other
	 * return type all read as false.
	 */
	public static Boolean clearGroupMessage(String groupId) {
		Boolean resVal = false;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("clearGroupMessage", new Class[]{String.class,Context.class});
			method.setAccessible(true);
			Object obj = method.invoke(mClass, new Object[]{groupId,GaeaManager.getAppContext()});
			if(obj!=null && obj instanceof Boolean){
				resVal = (Boolean)obj;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return resVal;
	}

	public static boolean clearNotifyMessage() {
		return false;
	}

	public static void logout() {
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("logout");
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The action is compared with the package name plus .inited or .uninited. Each branch forwards
	 * the same context and intent to the SDK's handleReceiver.
	 */
	public static void handleReceiver(Context context, Intent intent){
		String pkName=context.getPackageName();
		if((pkName+".inited").equals(intent.getAction()) || (pkName+".uninited").equals(intent.getAction()) ){
			try{
				Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
				Method method = mClass.getMethod("handleReceiver", new Class[]{Context.class,Intent.class});
				method.setAccessible(true);
				method.invoke(mClass, new Object[]{context,intent});
			}catch(Exception e){
				try{
					e.printStackTrace();
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}
		}else{
			try{
				Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
				Method method = mClass.getMethod("handleReceiver", new Class[]{Context.class,Intent.class});
				method.setAccessible(true);
				method.invoke(mClass, new Object[]{context,intent});
			}catch(Exception e){
				try{
					e.printStackTrace();
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Refresh callback, set by refreshImData and cleared by onRefreshResp after one use.
	 */
	static Function mRereshFunction = null;

	/**
	 * Overwrites any refresh callback still pending, so only the latest caller hears the result.
	 */
	public static void refreshImData(Function function) {
		mRereshFunction = function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("refreshImData");
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Turns a JSON settings string into sys/imsetting.xml and then reloads it into the SDK. Each
	 * key is read in its own try, so a missing or wrongly typed key only keeps its default. For
	 * example, {"ip":"h","port":5222} gives port 5222, empty URLs and paths, and vibrate and sound
	 * true.
	 */
	public static void setSettingInfo(String imSetting,String appid) {
		String ip = ""; // 地址
		// These defaults differ from loadImSetting and getSettingInfo: here the port starts at
		// 8443 and both flags start true.
		int portStr = 8443; // 端口
		boolean vibrate = true; // 是否震动
		boolean sound = true; // 是否声音
		String imDataUrl = ""; // 下载路径，（图片文件）
		String imIconUrl = ""; // 头像路径
		String notifyPath="";
		String chatPath="";
		String groupChatPath="";
		
		JSONObject imSettingJo=null;
		try {
			// Invalid JSON leaves imSettingJo null, so every default is kept. With ip still empty,
			// no file is written.
			imSettingJo=new JSONObject(imSetting);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(imSettingJo!=null){
			try {
				ip=imSettingJo.getString("ip");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				portStr=imSettingJo.getInt("port");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				imDataUrl=imSettingJo.getString("dataUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				imIconUrl=imSettingJo.getString("iconUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				vibrate=imSettingJo.getBoolean("vibrate");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				sound=imSettingJo.getBoolean("sound");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				notifyPath=imSettingJo.getString("notifyPath");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				chatPath=imSettingJo.getString("chatPath");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				groupChatPath=imSettingJo.getString("groupChatPath");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The file is written only when an ip is known. Otherwise the old file, if any, stays, and
		// that is what loadImSetting reloads below.
		if(ip != null && ip.length()>0){
			StringBuffer sBuffer = new StringBuffer();
			// Every text value goes through AppUtil.escapeXml before it is placed in an element.
			// Numbers and booleans are written as their plain text, which loadImSetting compares
			// against true.
			sBuffer.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
			sBuffer.append("<setting>\r\n");
			sBuffer.append("<ip>").append(AppUtil.escapeXml(ip)).append(
					"</ip>\r\n");
			sBuffer.append("<port>").append(portStr).append(
					"</port>\r\n");
			sBuffer.append("<imDataUrl>")
					.append(AppUtil.escapeXml(imDataUrl)).append(
							"</imDataUrl>\r\n");
			sBuffer.append("<imIconUrl>")
					.append(AppUtil.escapeXml(imIconUrl)).append(
							"</imIconUrl>\r\n");
			sBuffer.append("<vibrate>").append(vibrate).append(
					"</vibrate>\r\n");
			sBuffer.append("<sound>").append(sound).append(
					"</sound>\r\n");

			sBuffer.append("<notifyPath>")
					.append(AppUtil.escapeXml(notifyPath))
					.append("</notifyPath>\r\n");
			sBuffer.append("<chatPath>")
					.append(AppUtil.escapeXml(chatPath)).append(
							"</chatPath>\r\n");
			sBuffer.append("<groupChatPath>")
					.append(AppUtil.escapeXml(groupChatPath))
					.append("</groupChatPath>\r\n");
			// appId goes into the file here and is read back only by openNotifyPage.
			sBuffer.append("<appId>")
			.append(AppUtil.escapeXml(appid)).append(
					"</appId>\r\n");

			sBuffer.append("</setting>");

			String mPath = AppUtil.getFilePath("sys",
					"imsetting.xml");
			FileUtil.writeFile(mPath, sBuffer.toString());
		}
		// Runs even when nothing was written, so the SDK is sent whatever the file now holds.
		loadImSetting();
	}
	
	/**
	 * Posts to AppUtil's handler, so the script runs on that handler's thread rather than the
	 * caller's. A null or zero code becomes the string true and any other code false: 0 gives
	 * true, 7 gives false.
	 */
	public static void onRefreshResp(final Integer mResponse) {
		try {
			AppUtil.getHandler().post(new Runnable() {
				public void run() {
					try {
						String result = "true";
						if ((mResponse != null) && (mResponse.intValue() != 0)) {
							result = "false";
						}
						Object[] object = new Object[2];

						object[0] = result;
						// The second script argument is always null.
						object[1] = null;
						if (mRereshFunction != null) {
							JScript.call(mRereshFunction, object);
						}
						// Cleared after the call so a later response does not call the same script
						// again.
						mRereshFunction = null;
					} catch (Exception e) {
						Log.e("ExMobIMEngine", "onRefreshFunction "
								+ e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			Log.e("ExMobIMEngine",
					"executeonCallback() " + e.getMessage());
		}
	}

	
	/**
	 * Set by login. onLoginResp calls it once with the SDK's code and then clears it.
	 */
	static Function monLoginFunction=null;//登陆回调方法

	/**
	 * Unlike onRefreshResp, this calls the script on the caller's thread and passes the raw
	 * Integer code.
	 */
	public static void onLoginResp(Integer obj) {
		try {
			Object[] object = new Object[1];

			object[0] = obj;
			if (monLoginFunction != null) {
				JScript.call(monLoginFunction, object);
			}
			monLoginFunction = null;
		} catch (Exception e) {
			Log.e("ExMobIMEngine", "onLoginFunction " + e.getMessage());
		}
	}
	
	/** 自动登录回调 */
	public static void onAutoLoginResp(Integer obj) {
		// Acts only after openNotifyPage has set mData, and only when chatPath is non-empty.
		try {
			if (mData != null) {
				String mFromUserName = mData
						.getString("Main_FromUserName");
				String mSession = mData.getString("Main_Session");

				if ((chatPath != null) && (chatPath.length() > 0)) {
					// Builds the chat page query. A session starting with g or G is a group:
					// session G12 from sender Team gives imGroupId=G12&imGroupName=Team, while
					// session u7 from Ann gives imVoipId=u7&imMemberName=Ann.
					String mVoip = "imVoipId=" + mSession + "&imMemberName="
							+ mFromUserName;
					if (((mSession != null) && (mSession.toLowerCase()
							.startsWith("g")))) {
						mVoip = "imGroupId=" + mSession
								+ "&imGroupName=" + mFromUserName;
					}
					PageManager pagemanager = (PageManager) MessageDispatcher
							.getInstance()
							.getModule(0);
					// The page stack must have a current page with an activity before the page
					// arguments are put together.
					if ((pagemanager != null)
							&& (pagemanager.currentStack().getCurrentPage() != null)
							&& (pagemanager.currentStack().getCurrentPage().getActivity() != null)) {
						Object[] obj2 = new Object[5];
						obj2[0] = chatPath;// 聊天页面
						obj2[1] = true;// 是否有回退
						obj2[2] = false;// 是否有页面参数
						obj2[3] = "";// 接受参数
						obj2[4] = mVoip;
					}
				}
			}
		} catch (Exception e) {
			Log.e("ExMobIMEngine", "onLoginFunction " + e.getMessage());
		}
	}
	
	/**
	 * 打开通知页面 同时自动登录
	 */
	public static void openNotifyPage(Bundle extras, Context context) {
		// Saved before the settings check, so onAutoLoginResp can read the extras even when the
		// file is missing.
		mData = extras;
		String imsettingPath = AppUtil.getFilePath("sys", "imsetting.xml");
		String content = FileUtil.readFile(imsettingPath, GaeaManager.getAppContext());
		// Without settings content nothing else runs here, including the auto login below.
		if (content != null && content.length() > 0) { // 说明有设置信息
			XmlNode rootNode = SettingLoader.parse(content);
			if (rootNode != null) {
				XmlNode tmpNode = rootNode.getChild("appId");
				if (tmpNode != null) {
					appId = tmpNode.getText();
				}
				tmpNode = rootNode.getChild("notifyPath");
				if (tmpNode != null) {
					notifyPath = tmpNode.getText();
				}
				tmpNode = rootNode.getChild("chatPath");
				if (tmpNode != null) {
					chatPath = tmpNode.getText();
				}
				tmpNode = rootNode.getChild("groupChatPath");
				if (tmpNode != null) {
					groupChatPath = tmpNode.getText();
				}
			}
			
			// 在后台且当前应用不是配置的应用时，先关闭其页面栈再重新打开主页面
			if (AppUtil.isInBackground(GaeaManager.getTopActivity())
					&& AppConfig2.getInstance().homeAppId.length() <= 0
					&& AppConfig2.getInstance().ringtone.length() > 0
					&& !appId.equalsIgnoreCase(AppConfig2.getInstance().ringtone)) {
				// Runs only in the background, when no home app is set and the configured ringtone
				// value differs from the file's appId, ignoring case. The stack close, message 3
				// with closeSelf false, is sent before the main-view request, message 0 with
				// goWelcome set.
				PageManager pagemanager = (PageManager) MessageDispatcher
						.getInstance()
						.getModule(0);
				
				CloseStackEvent closeEvent = new CloseStackEvent(AppConfig2.getInstance().ringtone);
				closeEvent.closeSelf = false;
				MessageDispatcher.getInstance().sendMessage(3, closeEvent, GaeaManager.getAppContext());
				
				ViewRequest viewRequest = new ViewRequest();
				viewRequest.view = pagemanager.mainView;
				viewRequest.goWelcome = true;
				MessageDispatcher.getInstance().sendMessage(0, viewRequest, GaeaManager.getAppContext());
			}
			
			// Auto login follows whenever the settings file had content, whether or not the stacks
			// were reset above.
			try{
				Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
				Method method = mClass.getMethod("autoLogin", new Class[]{Context.class});
				method.setAccessible(true);
				method.invoke(mClass, new Object[]{GaeaManager.getAppContext()});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the saved settings for the script, or null when the file is missing or empty. Keys
	 * are renamed to iconUrl and dataUrl, the names setSettingInfo reads, so the result can be
	 * passed back to it. Page paths and appId are left out.
	 */
	public static Object getSettingInfo() { 
		Object object = null; 
		String imsettingPath = AppUtil.getFilePath("sys", "imsetting.xml");
		String content = FileUtil.readFile(imsettingPath,
				GaeaManager.getAppContext());
		if (content != null && content.length() > 0) { 
			String ip = ""; // 地址
			// The port stays 0 when the file has no port element. When it has one, the text goes
			// through AppUtil.parseInt with 443 as the second argument.
			int portStr = 0; // 端口
			boolean vibrate = false; // 是否震动
			boolean sound = false ; // 是否声音
			String imDataUrl = ""; // 下载路径，（图片文件）
			String imIconUrl = ""; // 头像路径
			XmlNode rootNode = SettingLoader.parse(content); 
			if (rootNode != null) { 
				XmlNode tmpNode = rootNode.getChild("ip"); 
				if (tmpNode != null) { 
					ip = tmpNode.getText(); 
				} 
				tmpNode = rootNode.getChild("port"); 
				if (tmpNode != null) { 
					portStr = AppUtil.parseInt(tmpNode.getText(),443); 
				} 
				tmpNode = rootNode.getChild("imDataUrl"); 
				if (tmpNode != null) { 
					imDataUrl = tmpNode.getText(); 
				} 
				tmpNode = rootNode.getChild("imIconUrl"); 
				if (tmpNode != null) { 
					imIconUrl = tmpNode.getText(); 
				} 
				tmpNode = rootNode.getChild("vibrate"); 
				if (tmpNode != null) { 
					vibrate = "true".equalsIgnoreCase(tmpNode.getText()); 
				} 
				tmpNode = rootNode.getChild("sound"); 
				if (tmpNode != null) { 
					sound = "true".equalsIgnoreCase(tmpNode.getText()); 
				} 
			} 

			// Each put sits in its own try, so one failure does not drop the other keys.
			JSONObject jo = new JSONObject();
			try { 
				jo.put("ip", ip);
			} catch (JSONException e) { 
				e.printStackTrace(); 
			} 
			try { 
				jo.put("port", portStr);
			} catch (JSONException e) { 
				e.printStackTrace(); 
			} 
			try { 
				jo.put("iconUrl", imIconUrl);
			} catch (JSONException e) { 
				e.printStackTrace(); 
			} 
			try { 
				jo.put("vibrate", vibrate);
			} catch (JSONException e) { 
				e.printStackTrace(); 
			} 
			try { 
				jo.put("sound", sound);
			} catch (JSONException e) { 
				e.printStackTrace(); 
			} 
			try { 
				jo.put("dataUrl", imDataUrl);
			} catch (JSONException e) { 
				e.printStackTrace(); 
			} 

			// The JSON text goes through JScript.parseJson before it is returned to the script.
			object = JScript.parseJson(jo.toString()); 
		} 
		return object; 

	} 
	
	/**
	 * Each group or person request below keeps its own callback field. Requests of different kinds
	 * can be pending at once, but a second request of the same kind replaces the first one's
	 * callback.
	 */
	public static Function mCreateGroupCallBack=null;

	/**
	 * The obj string is passed to the SDK unchanged together with the application context; every
	 * group request below follows this shape.
	 */
	public static void createGroup(String obj, Function function) {
		mCreateGroupCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("createGroup", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{obj,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns quietly when no request set a callback or the reply is null. The callback is not
	 * cleared, so each later reply of this kind calls it again; the same holds for every *Rsp
	 * method below.
	 */
	public static void createGroupRsp(String obj) {
		if(mCreateGroupCallBack==null || obj==null){
			return;
		}
		// Anything thrown by parseJson is not caught here and reaches whoever called this method.
		Object arg = JScript.parseJson(obj);
		try {
			if (mCreateGroupCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mCreateGroupCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Function mDeleteGroupCallBack=null;
	
	/**
	 * Same request pattern: store the callback, then call the SDK; deleteGroupRsp delivers the
	 * reply.
	 */
	public static void deleteGroup(String data, Function function) {
		mDeleteGroupCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("deleteGroup", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void deleteGroupRsp(String obj){
		if(mDeleteGroupCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mDeleteGroupCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mDeleteGroupCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Function mGetGroupMembersCallBack=null;

	/**
	 * getGroupMembersRsp delivers the reply to the callback stored here.
	 */
	public static void getGroupMembers(String data, Function function) {
		mGetGroupMembersCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("getGroupMembers", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void getGroupMembersRsp(String obj){
		if(mGetGroupMembersCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mGetGroupMembersCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mGetGroupMembersCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	public static Function mGetGroupMemberCallBack=null;

	/**
	 * Separate from getGroupMembers, with its own callback and its own reply method,
	 * getGroupMemberRsp.
	 */
	public static void getGroupMember(String data, Function function) {
		mGetGroupMemberCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("getGroupMember", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void getGroupMemberRsp(String obj){
		if(mGetGroupMemberCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mGetGroupMemberCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mGetGroupMemberCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Searches by id and by name keep separate callbacks so both may be pending; searchGroupRsp
	 * picks one by its flag.
	 */
	public static Function mSearchGroupByIdCallBack=null;
	public static Function msearchGroupByNameCallBackCallBack=null;

	public static void searchGroupById(String data, Function function) {
		mSearchGroupByIdCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("searchGroupById", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void searchGroupByName(String data, Function function) {
		msearchGroupByNameCallBackCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("searchGroupByName", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * byid is unboxed before any check, so a null flag throws a NullPointerException out of this
	 * method.
	 */
	public static void searchGroupRsp(String obj,Boolean byid){
		if(byid){
			if(mSearchGroupByIdCallBack==null || obj==null){
				return;
			}
			Object arg = JScript.parseJson(obj);
			try {
				if (mSearchGroupByIdCallBack != null) {
					Object[] object = new Object[1];
					object[0] = arg;
					JScript.call(mSearchGroupByIdCallBack, object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(msearchGroupByNameCallBackCallBack==null || obj==null){
				return;
			}
			Object arg = JScript.parseJson(obj);
			try {
				if (msearchGroupByNameCallBackCallBack != null) {
					Object[] object = new Object[1];
					object[0] = arg;
					JScript.call(msearchGroupByNameCallBackCallBack, object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public static Function mGetOwnGroupCallBack=null;
	
	/**
	 * Sends only the application context; getOwnGroupRsp delivers the reply.
	 */
	public static void getOwnGroup(Function function) {
		mGetOwnGroupCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("getOwnGroup", new Class[]{Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void getOwnGroupRsp(String obj){
		if(mGetOwnGroupCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mGetOwnGroupCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mGetOwnGroupCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Function mQuitGroupCallBack=null;

	/**
	 * quitGroupRsp delivers the reply to the callback stored here.
	 */
	public static void quitGroup(String data, Function function) {
		mQuitGroupCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("quitGroup", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void quitGroupRsp(String obj){
		if(mQuitGroupCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mQuitGroupCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mQuitGroupCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Function mJoinGroupCallBack=null;

	/**
	 * joinGroupRsp delivers the reply to the callback stored here.
	 */
	public static void joinGroup(String data, Function function) {
		mJoinGroupCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("joinGroup", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void joinGroupRsp(String obj){
		if(mJoinGroupCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mJoinGroupCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mJoinGroupCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static Function mDeleteGroupMemberCallBack=null;
	
	/**
	 * The reply for this request arrives through removerMemberRsp, not a method named after this
	 * one.
	 */
	public static void deleteGroupMember(String data, Function function) {
		mDeleteGroupMemberCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("deleteGroupMember", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reply for deleteGroupMember; it uses mDeleteGroupMemberCallBack even though its name
	 * differs.
	 */
	public static void removerMemberRsp(String obj){
		if(mDeleteGroupMemberCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mDeleteGroupMemberCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mDeleteGroupMemberCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Function mForbidGroupMemberCallBack=null;

	/**
	 * forbidGroupMemberRsp delivers the reply; allowGroupMember has its own callback, so the two
	 * can be pending together.
	 */
	public static void forbidGroupMember(String data, Function function) {
		mForbidGroupMemberCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("forbidGroupMember", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void forbidGroupMemberRsp(String obj){
		if(mForbidGroupMemberCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mForbidGroupMemberCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mForbidGroupMemberCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Function mAllowGroupMemberCallBack=null;

	public static void allowGroupMember(String data, Function function) {
		mAllowGroupMemberCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("allowGroupMember", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void allowGroupMemberRsp(String obj){
		if(mAllowGroupMemberCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mAllowGroupMemberCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mAllowGroupMemberCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Function mInviteGroupMemberCallBack=null;

	/**
	 * inviteGroupMemberRsp delivers the reply to the callback stored here.
	 */
	public static void inviteGroupMember(String data, Function function) {
		mInviteGroupMemberCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("inviteGroupMember", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void inviteGroupMemberRsp(String obj){
		if(mInviteGroupMemberCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mInviteGroupMemberCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mInviteGroupMemberCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static Function mModifyGroupCallBack=null;

	/**
	 * modifyGroupRsp delivers the reply to the callback stored here.
	 */
	public static void modifyGroup(String data, Function function) {
		mModifyGroupCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("modifyGroup", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void modifyGroupRsp(String obj){
		if(mModifyGroupCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mModifyGroupCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mModifyGroupCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Function mSetGroupRuleCallBack=null;

	/**
	 * setGroupRuleRsp delivers the reply to the callback stored here.
	 */
	public static void setGroupRule(String data, Function function) {
		mSetGroupRuleCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("setGroupRule", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setGroupRuleRsp(String obj){
		if(mSetGroupRuleCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mSetGroupRuleCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mSetGroupRuleCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Function mSetPersonInfoCallBack=null;

	/**
	 * setPersonInfoRsp delivers the reply; reading person info uses the separate
	 * mGetPersonInfoCallBack.
	 */
	public static void setPersonInfo(String data, Function function) {
		mSetPersonInfoCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("setPersonInfo", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setPersonInfoRsp(String obj){
		if(mSetPersonInfoCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mSetPersonInfoCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mSetPersonInfoCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Function mGetPersonInfoCallBack=null;

	/**
	 * Sends only the application context; getPersonInfoRsp delivers the reply.
	 */
	public static void getPersonInfo(Function function) {
		mGetPersonInfoCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("getPersonInfo", new Class[]{Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void getPersonInfoRsp(String obj){
		if(mGetPersonInfoCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mGetPersonInfoCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mGetPersonInfoCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Function mgetGroupInfoCallBack=null;
	/**
	 * getGroupInfoRsp delivers the reply to the callback stored here.
	 */
	public static void getGroupInfo(String data, Function function) {
		mgetGroupInfoCallBack=function;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("getGroupInfo", new Class[]{String.class, Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void getGroupInfoRsp(String obj){
		if(mgetGroupInfoCallBack==null || obj==null){
			return;
		}
		Object arg = JScript.parseJson(obj);
		try {
			if (mgetGroupInfoCallBack != null) {
				Object[] object = new Object[1];
				object[0] = arg;
				JScript.call(mgetGroupInfoCallBack, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the caller's context, while most methods here use the application context.
	 */
	public static void startService(Context context) {
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("startService", new Class[]{Context.class});
			method.setAccessible(true);
			method.invoke(mClass, new Object[]{context});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void changeToBackground() {
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("changeToBackground", new Class[]{Context.class});
			method.setAccessible(true);
			// The context is passed directly as the varargs argument, which is the same as
			// wrapping it in an Object array.
			method.invoke(mClass, GaeaManager.getAppContext());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 开启讨论组 
	 */
	public static void startChatRoom(String defaultValue) {
		// defaultValue reaches the SDK unchanged, along with the application context.
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("startChatRoom", new Class[]{String.class,Context.class});
			method.setAccessible(true);
			method.invoke(mClass,defaultValue,GaeaManager.getAppContext());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns a primitive, so the SDK's Boolean is unboxed. false covers a missing SDK, a failed
	 * call and a return that is not a Boolean.
	 */
	public static boolean clearMemberMessage(String data) {
		boolean resVal = false;
		try{
			Class mClass = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method method = mClass.getMethod("clearMemberMessage", new Class[]{String.class,Context.class});
			method.setAccessible(true);
			Object obj = method.invoke(mClass, new Object[]{data,GaeaManager.getAppContext()});
			if(obj!=null && obj instanceof Boolean){
				resVal = (Boolean)obj;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return resVal;
	}

}
