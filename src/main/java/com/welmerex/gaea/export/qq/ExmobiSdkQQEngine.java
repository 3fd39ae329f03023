/*
 * Bridges script callers to a QQ SDK class that is loaded by name at run time, so the app still
 * runs when that module is absent. Each request method looks the class up with Class.forName,
 * finds the method by exact parameter types and invokes it, and any failure is only logged. Login,
 * share and user-info requests first store the script Function they are given in a static field.
 * The SDK side then calls the matching response method with a JSON string, which is parsed through
 * JScript and handed to that stored Function. init sends the app id and Context to the SDK before
 * calling its init, then sets the app name.
 */
package com.welmerex.gaea.export.qq;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import com.welmerex.gaea.client.html.js.JScript;

public class ExmobiSdkQQEngine {
	
	/**
	 * Last Context passed to setContext, kept here as shared static state and also forwarded to
	 * the SDK.
	 */
	public static Context mContext = null;
	
	/**
	 * Pending script callbacks, one per operation. A new request overwrites the previous one, and
	 * the response methods do not clear them, so each stays set until it is replaced.
	 */
	static Function shareFunction = null;
	static Function loginFunction = null;
	// 获取用户信息事件
	static  Function mGetUserInfoFunction = null;
	
	// App id
	public static String mAppid = "YOUR_APP_ID";
	
	public static String TAG = "ExmobiSdkQQEngine";
	
	/**
	 * Stores the callback before invoking the SDK, so it is in place even if the SDK answers from
	 * inside the invoke. If the SDK class or method is missing, the callback is still stored but
	 * nothing calls it.
	 */
	public static void getUserInfo(String scope, Function getUserInfoFun){
		mGetUserInfoFunction = getUserInfoFun;
		try {
			Class clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("getUserInfo", String.class) ;
			method.setAccessible(true);
			// Passing the Class object as the receiver works for a static target, because
			// reflection ignores the receiver of static methods.
			method.invoke(clazz, scope) ;
		} catch (Exception e) { 
			Log.e(TAG, "===== getUserInfo fail====");
		}
	}
	
	/**
	 * Ignores null or empty content. Otherwise it parses the content into a script object and
	 * passes that as the only argument of the stored callback. A parse failure is logged with its
	 * message by the outer handler, while a failure in the callback itself is logged by the inner
	 * one.
	 */
	public static void getUserInfoResp(String content) {
		try{
			if(content != null && content.length() > 0 ) {
				Object userinfo = null;
				userinfo = JScript.parseJson(content);

				try {
					if(mGetUserInfoFunction != null){
						Object[] methodparams = new Object[1];
						methodparams[0] = userinfo;
						JScript.call(mGetUserInfoFunction, methodparams);		
					}
				} catch (Exception e) {
					Log.e(TAG, "===== getUserInfoResp fail====");
				}
			}
		} catch (Exception e) {
			Log.e("ExmobiSdkQQEngine", "getUserInfoResp " + e.getMessage());
		}		
	}
	
	/**
	 * Uses the configured qqAppId only when settings exist and it is non-empty; otherwise mAppid
	 * keeps its current value, which starts as the placeholder.
	 */
	public static void init(Context context) {
		if(AppConfig2.getSetting() != null && 
				AppConfig2.getSetting().qqAppId != null &&
				AppConfig2.getSetting().qqAppId.length() > 0) {
			mAppid = AppConfig2.getSetting().qqAppId;
		}
		
		setAppId(mAppid);
		setContext(context);

		Class clazz = null;
		try {
			clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("init") ;
			method.setAccessible(true);
			method.invoke(clazz) ;
		} catch (Exception e) { 
			Log.e(TAG, "===== init fail====");
		}
		
		// clazz is set as soon as Class.forName succeeds, so setAppName is still tried when only
		// the init lookup or call failed. It is skipped only when the class itself cannot be
		// loaded.
		if(clazz != null){
			try {
				// Resolves the string resource by its name through AppUtil rather than through a
				// compiled resource id.
				String appname = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_app_name"));
				Method method = clazz.getMethod("setAppName", String.class) ;
				method.setAccessible(true);
				method.invoke(clazz, appname) ;

			}catch (Exception e) { 
				Log.e(TAG, "===== setAppName fail====");
			}
		}
	}
	
	public static boolean isLogin() {	
		try {
			Class clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("isLogin") ;
			method.setAccessible(true);
			 
			Object obj = method.invoke(clazz) ;
			// Returns the SDK's answer only when it is a Boolean; null, any other type or any
			// failure gives false.
			if(obj != null && obj instanceof Boolean)
				return (Boolean)obj;
		}catch (Exception e) { 
			Log.e(TAG, "===== isLogin fail====");
		}
		return false;
	}
	
	public static void login(String scope, Function loginFunc) {
		// Stored for onLoginResp, which passes it the parsed login response.
		loginFunction = loginFunc;
		
		try {
			Class clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("login", String.class) ;
			method.setAccessible(true);
			method.invoke(clazz,scope);
		} catch (Exception e) { 
			Log.e(TAG, "===== login fail====");
		}
	}
	
	public static void logout() {
		try {
			Class clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("logout") ;
			method.setAccessible(true);
			method.invoke(clazz);
		}catch (Exception e) { 
			Log.e(TAG, "===== logout fail====");
		}
	}
	  
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try {
			Class clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("setContext", Integer.class,Integer.class,Intent.class) ;
			method.setAccessible(true);
			method.invoke(clazz,requestCode,resultCode,data);
		}catch (Exception e) { 
			Log.e(TAG, "===== onActivityResult fail====");
		}
	}
	
	/**
	 * Same flow as getUserInfoResp, but for the login callback. Errors raised by the callback are
	 * printed as a stack trace instead of being logged.
	 */
	public static void onLoginResp(String resp){	
		try {
			if(resp !=null && resp.length() > 0){
				Object userinfo = null;
				userinfo = JScript.parseJson(resp);
				
				try {
					if(loginFunction != null){
						Object[] methodparams = new Object[1];
						methodparams[0] = userinfo;
						JScript.call(loginFunction, methodparams);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			Log.e("ExmobiSdkQQEngine", "onLoginFunction " + e.getMessage());
		}
	}
	
	public static void setAppId(String appId) {
		// The local copy is updated before forwarding, so mAppid holds the requested id even when
		// the SDK call fails.
		mAppid = appId;
		try {
			Class clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("setAppId", String.class) ;
			method.setAccessible(true);
			method.invoke(clazz,appId);
		}catch (Exception e) { 
			Log.e(TAG, "===== setAppId fail====");
		}
	}
	
	public static void setContext(Context context) {
		// Stored locally before forwarding, so mContext is set even if the SDK lookup fails.
		mContext = context;
		
		try {
			Class clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			Method method = clazz.getMethod("setContext", Context.class) ;
			method.setAccessible(true);
			method.invoke(clazz,context);
		}catch (Exception e) { 
			Log.e(TAG, "===== setContext fail====");
		} 
	}
	
	public static void shareQQMessage(String filePath, String title, int shareType, 
			String summary, String targetUrl, String imageLocalUrl, final Function shareFun) {
		shareFunction = shareFun;
		try {
			Class<?> clazz = Class.forName("com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine");
			// getMethod matches exact parameter types, so the SDK method must declare Integer for
			// the share type; invoke boxes the int argument.
			Method method = clazz.getMethod("shareQQMessage",String.class, String.class, Integer.class, String.class, String.class, String.class) ;
			method.setAccessible(true);
			method.invoke(clazz,filePath, title, shareType, summary,targetUrl,imageLocalUrl);
		}catch (Exception e) { 
			Log.e(TAG, "===== shareQQMessage fail====");
		}
	}
	
	/**
	 * Parses the share result and passes it to the stored share callback; null or empty input is
	 * ignored.
	 */
	public static void shareQQMessageResp(String resp){	
		try {
			if(resp != null && resp.length() > 0 ) {
				Object jsonRetFun = null;
				jsonRetFun = JScript.parseJson(resp);
				
				try {
					if(shareFunction != null){
						Object[] methodparams = new Object[1];
						methodparams[0] = jsonRetFun;
						JScript.call(shareFunction, methodparams);		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e("ExmobiSdkQQEngine", "getUserInfoResp " + e.getMessage());
		}		
	}
	
}
