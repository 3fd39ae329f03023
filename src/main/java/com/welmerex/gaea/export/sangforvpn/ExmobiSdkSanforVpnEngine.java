/*
 * Forwards VPN requests to an SDK class loaded by name through reflection. A missing class, a
 * missing method or a thrown exception becomes a logged error and a fallback result: false for the
 * boolean calls and -1 for the status queries. initSslVpn, doVpnLogin and initVpn first copy the
 * VPN address, port, credentials and certificate settings from the client configuration into the
 * SDK, so it works from the current values. Result codes reported back arrive through the two
 * callback methods, which pass them on to JSUtil2.
 */
package com.welmerex.gaea.export.sangforvpn;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.html.js.JSUtil2;
import com.welmerex.gaea.client.util.AppUtil;

import java.lang.reflect.Method;

public class ExmobiSdkSanforVpnEngine {
	private static final String TAG = "ExmobiSdkSanforVpnEngine";
	public static Context mContext = null;
	
	/**
	 * Named status and auth-type strings. They are public and not final, so any code may reassign
	 * them.
	 */
	public static String VPN_STATUS_AUTH_OK = "VPN_STATUS_AUTH_OK";
	public static String VPN_STATUS_UNSTART = "VPN_STATUS_UNSTART";
	public static String VPN_STATUS_INIT_OK = "VPN_STATUS_INIT_OK";
	
	public static String AUTH_TYPE_SMS = "AUTH_TYPE_SMS";
	public static String AUTH_TYPE_SMS1 = "AUTH_TYPE_SMS1";
	
	/**
	 * Returns -1 when the call fails or yields null. Otherwise it converts the result with
	 * AppUtil.toInt, giving -1 as the fallback argument.
	 */
	public static int getIVpnDelegateStatus(String value) {
		int ret=-1;
		try{
			Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
			Method method = clazz.getMethod("getIVpnDelegateStatus",String.class);
			method.setAccessible(true);
			Object obj = method.invoke(clazz,value);
			if(obj != null)
				ret = AppUtil.toInt(obj, -1);
			
		}catch (Exception e) { 
			Log.e(TAG, "===== getIVpnDelegateStatus fail====");
		}
		return ret;
	}
	

	/**
	 * Re-sends the settings before each init attempt. A settings failure is logged inside
	 * initVpnSettingInfo and does not stop the init call.
	 */
	public static boolean initSslVpn() {
		try{
			initVpnSettingInfo();
			Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
			Method method = clazz.getMethod("initSslVpn");
			method.setAccessible(true);
			Object obj = method.invoke(clazz);
			if(obj != null && obj instanceof Boolean)
				return (Boolean)obj;
		}catch (Exception e) { 
			Log.e(TAG, "===== initSslVpn fail====");
		}
		return false;
	}
	
	/**
	 * authType is a boxed Integer because getMethod must match the SDK signature exactly. Returns
	 * the SDK's Boolean, or false on any failure or non-Boolean result.
	 */
	public static boolean doVpnLogin(Integer authType, String value) {
		try{
			initVpnSettingInfo();
			Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
			Method method = clazz.getMethod("doVpnLogin",Integer.class, String.class);
			method.setAccessible(true);
			Object obj = method.invoke(clazz,authType,value);
			if(obj != null && obj instanceof Boolean)
				return (Boolean)obj;
		}catch (Exception e) { 
			Log.e("ExmobiSdkSanforVpnEngine", "===== doVpnLogin fail====");
		}
		return false;
	}
	
	public static void initVpn(Context context) {
		try{
			initVpnSettingInfo();
			Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
			Method method = clazz.getMethod("init",Context.class);
			method.setAccessible(true);
			method.invoke(clazz,context);
		}catch (Exception e) { 
			Log.e("ExmobiSdkSanforVpnEngine", "===== init fail====");
		}
	}
	
	/**
	 * Does nothing when no settings are loaded. Otherwise it passes the six values in a fixed
	 * order (address, port, auth name, password, certificate file, certificate password) to match
	 * the six String parameters it looks up.
	 */
	public static void initVpnSettingInfo() {
		ClientSettings cs = AppConfig2.getSetting();
		if(cs != null){
			try{
				Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
				Method method = clazz.getMethod("initVpnSettingInfo",String.class,String.class,String.class,String.class,String.class,String.class);
				method.setAccessible(true);
				method.invoke(clazz,cs.vpnIp,cs.vpnPort,cs.vpnAuthName,cs.vpnAuthPassword,cs.vpnCertFile,cs.vpnCertPassword);
			}catch (Exception e) { 
				Log.e("ExmobiSdkSanforVpnEngine", "===== initVpnSettingInfo fail====");
			}
		}
			
	}
	
	/**
	 * Entry points for VPN result codes; each passes the code to JSUtil2 without any check.
	 */
	public static void onvpnCallback(Integer ret) {
		JSUtil2.onvpnCallback(ret);
	}
	
	public static void onvpnStopCallback(Integer ret) {
		JSUtil2.onvpnStopCallback(ret);
	}
	
	public static boolean stopVpn() {
		try{
			Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
			Method method = clazz.getMethod("stopVpn");
			method.setAccessible(true);
			Object obj = method.invoke(clazz);
			if(obj != null && obj instanceof Boolean)
				return (Boolean)obj;
		}catch (Exception e) { 
			Log.e("ExmobiSdkSanforVpnEngine", "===== stopVpn fail====");
		}
		return false;
	}
	
	/**
	 * Same -1 convention as getIVpnDelegateStatus.
	 */
	public static int vpnQueryStatus() {
		int ret=-1;
		try{
			Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
			Method method = clazz.getMethod("vpnQueryStatus");
			method.setAccessible(true);
			Object obj = method.invoke(clazz);
			if(obj != null)
				ret = AppUtil.toInt(obj, -1);
		}catch (Exception e) { 
			Log.e("ExmobiSdkSanforVpnEngine", "===== vpnQueryStatus fail====");
		}
		return ret;
	}
	
	public static void vpnQuit() {
		try{
			Class clazz = Class.forName("com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine");
			Method method = clazz.getMethod("vpnQuit");
			method.setAccessible(true);
			method.invoke(clazz);
		}catch (Exception e) { 
			Log.e("ExmobiSdkSanforVpnEngine", "===== vpnQuit fail====");
		}
	}
	
	
	
}
