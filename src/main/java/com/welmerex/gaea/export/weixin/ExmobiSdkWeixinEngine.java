/*
 * Bridges script share, auth-code and payment requests to a WeChat SDK class loaded by name
 * through reflection; a missing module or a failed call only prints a stack trace. Each send
 * method stores the caller's JSWeixinInfo and JSWeixinUtil before invoking the SDK. sendMsgResp
 * later reports the result to a callback held by whichever of the two is set, then clears that
 * holder. Auth-code and payment requests each keep one Function, which the matching response
 * method calls with a parsed JSON result. init records the page window, which getFilePath reads,
 * and the app id, which it also passes to the SDK.
 */
package com.welmerex.gaea.export.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.js.JSWeixinInfo;
import com.welmerex.gaea.client.html.js.JSWeixinUtil;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import com.welmerex.gaea.client.html.js.JScript;

public class ExmobiSdkWeixinEngine {

	public static Context mContext = null;
	/**
	 * Script window set by init; getFilePath reads its page to build the base path.
	 */
	public static JSWindowValue glob_ = null;
	// App id
	public static String mAppid = "YOUR_APP_ID";
	// 向微信分享进行回调
	public static JSWeixinInfo mWeiXinInfo = null;
	// 向微信分享进行回调
	public static JSWeixinUtil mWeixinUtil = null;
	/**
	 * One pending callback per request type, and a newer request replaces the older one. Of the
	 * two, only sendPayResp clears its callback after use.
	 */
	static  Function getAuthCodeCallBackFun = null;
	static Function payCallFunction = null;
	
	
	
	
	/**
	 * Stores the callback first, then asks the SDK for an auth code; getAuthCodeCallBackFun is the
	 * method that delivers a result to it.
	 */
	public static void getAuthCode(String appId, String scope, Function getCodeCallBackFun){
		
		getAuthCodeCallBackFun = getCodeCallBackFun;
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("getAuthCode", String.class, String.class) ;
			method.setAccessible(true);
			method.invoke(clazz, appId, scope);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once when no callback is pending or the content is null; empty content is still
	 * parsed. The callback stays set afterwards.
	 */
	public static void getAuthCodeCallBackFun(String authCallbackContent){
		if(getAuthCodeCallBackFun==null ||authCallbackContent==null){
			return;
		}
	
		Object jsonStr = JScript.parseJson(authCallbackContent);
		
		try {
			if(getAuthCodeCallBackFun != null){
				Object[] methodparams = new Object[1];
				methodparams[0] = jsonStr;
				JScript.call(getAuthCodeCallBackFun, methodparams);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取手机本地图片
	 * 
	 * @param filePath
	 * @return Bitmap
	 */
	public  static  Bitmap getBitmap(String filePath) {
		// Loads the bitmap with the application context from GaeaManager, not with mContext.
		return FileUtil.loadBitmap(filePath, GaeaManager.getAppContext());
	}
	
	//获取完整路径
	public static String getFilePath(String path) {
		// Falls back to an empty base when the window, page or page URL is missing; otherwise the
		// base is the page's content field, not its URL. Example: with no init call,
		// getFilePath("a.png") yields AppUtil.concat("", "a.png", "").
		String basePath = "";
		if(glob_== null || glob_.page_ == null || glob_.page_.pageUrl == null){
			basePath = "";
		}
		else{
			basePath = glob_.page_.content;
		}
		
		return AppUtil.concat(basePath, path, "");
	}
	
	/**
	 * Clears any pending share holders from earlier sends before storing the new window and app id
	 * and passing the Context and app id to the SDK.
	 */
	public static void init(JSWindowValue glob, String appId, Context context) {
		
		mWeiXinInfo = null;
		mWeixinUtil = null;
		glob_ = glob;
		mAppid = appId;
		
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("init",Context.class, String.class) ;
			method.setAccessible(true);
			method.invoke(clazz,context,mAppid);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the SDK's Boolean, or false when the call fails or returns null or another type.
	 */
	public static boolean isSupportPay(){
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("isSupportPay") ;
			method.setAccessible(true);
			Object obj = method.invoke(clazz) ;
			if(obj != null && obj instanceof Boolean)
				return (Boolean)obj;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 判断设备是否支持微信
	 * @return boolean
	 * */
	public static boolean isWeixinInstalled() {
		// Same Boolean-or-false rule as isSupportPay.
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("isWeixinInstalled") ;
			method.setAccessible(true);
			Object obj = method.invoke(clazz) ;
			if(obj != null && obj instanceof Boolean)
				return (Boolean)obj;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 向微信分享信息.
	 */
	public static void sendImage(String filePath, Integer flag,	
			JSWeixinInfo jSWeixinInfo, JSWeixinUtil utilInfo) {
		// Both holders are replaced, even with null, so a reply to an earlier share can no longer
		// reach that share's callbacks after this send.
		mWeiXinInfo = jSWeixinInfo;
		mWeixinUtil = utilInfo;
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("sendImage", String.class,Integer.class) ;
			method.setAccessible(true);
			method.invoke(clazz,filePath, flag);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports a share result to one target: the JSWeixinInfo holder if it is set, else the
	 * JSWeixinUtil holder. The info holder gets the result code written into it and is itself
	 * passed to the callback chosen by sendType (0 text, 1 multiple images, 2 image, 3 web page).
	 * Unknown types or missing callbacks call nothing, and exceptions are swallowed. The holder
	 * that was used is then cleared, so a second reply does not reach it again.
	 */
	public static void sendMsgResp(Integer result, String errMsg){
		if (mWeiXinInfo != null) {
			try {
				mWeiXinInfo.result = result;
				if (mWeiXinInfo.sendType == 0 && mWeiXinInfo.onTextcallback!=null) {
					Object[] methodparams = new Object[1];
					methodparams[0] = mWeiXinInfo;
					JScript.call(mWeiXinInfo.onTextcallback, methodparams);
				} else if(mWeiXinInfo.sendType == 1 && mWeiXinInfo.multipleImageCallback!=null){
					if(mWeiXinInfo.multipleImageCallback!=null){
						Object[] methodparams = new Object[1];
						methodparams[0] = mWeiXinInfo;
						JScript.call(mWeiXinInfo.multipleImageCallback, methodparams);
					}
				} else if (mWeiXinInfo.sendType == 2&& mWeiXinInfo.onimagecallback!=null) {
					if(mWeiXinInfo.onimagecallback!=null){
						Object[] methodparams = new Object[1];
						methodparams[0] = mWeiXinInfo;
						JScript.call(mWeiXinInfo.onimagecallback, methodparams);
					}
				} else if (mWeiXinInfo.sendType == 3 && mWeiXinInfo.webPageCallback!=null) {
					if(mWeiXinInfo.webPageCallback!=null){
						Object[] methodparams = new Object[1];
						methodparams[0] = mWeiXinInfo;
						JScript.call(mWeiXinInfo.webPageCallback, methodparams);
					}
				} 	 
			} catch (Exception e) {

			}
			mWeiXinInfo = null;
		} else if (mWeixinUtil != null) {
			try {
				// The util holder instead receives a new JSON object with errCode and errMsg,
				// using a default failure text when errMsg is null or empty. Its sendType mapping
				// differs: 0 text, 1 image, 2 web page. Example: result -2 with no message gives
				// errCode -2 and the default text.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("errCode", result);
				if (errMsg == null || errMsg.length() <= 0) {
					errMsg = "分享失败";
				}
				jsonObject.put("errMsg", errMsg);
				Object wxInfo = JScript.parseJson(
						jsonObject.toString());

				if (mWeixinUtil.sendType == 0 && mWeixinUtil.onTextcallback!=null) {
					Object[] methodparams = new Object[1];
					methodparams[0] = wxInfo;
					JScript.call(mWeixinUtil.onTextcallback, methodparams);
				} else if (mWeixinUtil.sendType == 1 && mWeixinUtil.onimagecallback!=null) {
					if(mWeixinUtil.onimagecallback!=null){
						Object[] methodparams = new Object[1];
						methodparams[0] = wxInfo;
						JScript.call(mWeixinUtil.onimagecallback, methodparams);
					}
				} else if (mWeixinUtil.sendType == 2 && mWeixinUtil.webPageCallback!=null) {
					if(mWeixinUtil.webPageCallback!=null){
						Object[] methodparams = new Object[1];
						methodparams[0] = wxInfo;
						JScript.call(mWeixinUtil.webPageCallback, methodparams);
					}
				} 

			} catch (Exception e) {

			}
			mWeixinUtil = null;
		}
	}
	
	
	public static void sendText(String text, Integer flag, JSWeixinInfo jSWeixinInfo,JSWeixinUtil utilInfo) {
		// Same storage rule as sendImage; the SDK receives only the text and the flag.
		mWeiXinInfo = jSWeixinInfo;
		mWeixinUtil = utilInfo;
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("sendText", String.class,Integer.class) ;
			method.setAccessible(true);
			method.invoke(clazz,text, flag);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	public static void sendMultipleImage(String filePathAll, Integer flag, JSWeixinInfo jSWeixinInfo, JSWeixinUtil utilInfo) {
		// Same storage rule as sendImage; filePathAll is passed on unchanged as a single string.
		mWeiXinInfo = jSWeixinInfo;
		mWeixinUtil = utilInfo;
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("sendMultipleImage", String.class,Integer.class) ;
			method.setAccessible(true);
			method.invoke(clazz,filePathAll, flag);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	public static void sendWebPage(String url, Integer flag, JSWeixinInfo jSWeixinInfo,
			JSWeixinUtil utilInfo) {
		mWeiXinInfo = jSWeixinInfo;
		mWeixinUtil = utilInfo;
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("sendWebPage", String.class,Integer.class) ;
			method.setAccessible(true);
			method.invoke(clazz,url, flag);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 *发起微信支付请求
	*/
	public static void sendPayReq(String appId, String partnerId,
			String prepayId, String nonceStr, String timeStamp, 
			String Package, String Sign, Function callFunc) {
		
		// Stored before the SDK is invoked; sendPayResp later calls it and clears it.
		payCallFunction = callFunc;// 回调函数
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("sendPayReq", String.class, String.class,String.class, String.class, String.class,String.class, String.class) ;
			method.setAccessible(true);
			method.invoke(clazz,appId, partnerId,
				 prepayId, nonceStr, timeStamp, Package, Sign);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	/**
	 * 微信订单支付回调
	 * 
	 * @param errcode 错误码
	 * @param errmsg 错误原因描述
	 */
	public static void sendPayResp(Integer errcode, String errmsg) {
		// Always builds an object with errCode and errMsg, putting in a default payment-failure
		// text for any null or empty message, whatever the code. It then calls the callback once
		// and clears it, so a duplicate reply finds no callback. Example: errcode 0 with errmsg
		// null gives errCode 0 with the default text. If parsing or the call throws, the clear is
		// skipped and only a log line is written.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("errCode", errcode);
			if (errmsg == null || errmsg.length() <= 0) {
				errmsg = "微信订单支付失败";
			}
			jsonObject.put("errMsg", errmsg);
			Object jsonRetFun = JScript.parseJson(
					jsonObject.toString());
			if (payCallFunction != null) {
				Object[] methodparams = new Object[1];
				methodparams[0] = jsonRetFun;
				JScript.call(payCallFunction, methodparams);
			}
			payCallFunction = null;
		} catch (Exception e) {
			Logger.error("=== sendPayResp fail");
		}

	}
	
	/**
	 * 注销第三方AppId到微信平台
	 * */
	public static void unRegisterApp() {
		// Asks the SDK to unregister the app; a failure only prints a stack trace.
		try {
			Class clazz = Class.forName("com.welmerex.sdk.weixinshare.ExmobiSdkWeixin");
			Method method = clazz.getMethod("unRegisterApp") ;
			method.setAccessible(true);
			method.invoke(clazz);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
}
