/*
 * Hosts the main screen of the client. onCreate builds the root layout, hands it and a hidden
 * surface to GaeaManager, creates an ActivityDelegate and registers broadcast actions. After that,
 * most lifecycle, key, configuration and activity-result callbacks are forwarded to the delegate
 * and to the page manager. Each lifecycle step also reports its state to GaeaManager, pauses or
 * resumes the current page's WebView, and attaches or detaches an accelerometer listener that
 * turns tilt into requested screen orientations. The static instance field is set in onCreate and
 * read by initVpn, and the static fileChooserCallback is cleared once onActivityResult answers it.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomMessagePushActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.js.TelListenner;
import com.welmerex.gaea.client.util.ActivityRegistry;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.export.im.ExMobIMEngine;
import com.welmerex.gaea.export.qq.ExmobiSdkQQEngine;
import com.welmerex.gaea.export.sangforvpn.ExmobiSdkSanforVpnEngine;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.way.locus.DrawPatternActivity;
import com.way.locus.LocusPassWordView;

import java.util.List;

public class GaeaAndroid extends Activity implements SensorEventListener,FormField,IWeiboHandler.Response{

	/**
	 * Records whether registerListener succeeded, so unregisterSensor only detaches a listener
	 * that was really attached.
	 */
	private boolean sensorRegistered;
	
	private SensorManager sensorManager;
	
	/**
	 * Set only in onStop and cleared by onStart, onResume, onPause, onDestroy and onKeyUp; onKeyUp
	 * uses it to drop a key-up that arrives while the activity is stopped.
	 */
	private boolean stopped = false;
	
	private ActionReceiver actionReceiver;

	private static GaeaAndroid instance;
	
	/**
	 * Set by onKeyDown and cleared by onKeyUp, so a key-up is forwarded to the delegate only when
	 * the matching key-down reached this activity.
	 */
	boolean keyPressed = false;
	
	/**
	 * Pending web file-chooser callback; onActivityResult answers it for request code 1000009 and
	 * then nulls it, so it is never answered twice.
	 */
	public static ValueCallback fileChooserCallback;
	
	JSWeiboInfo weiboInfo;
	
	/**
	 * Reads the static instance, so it only works after onCreate has assigned it; exceptions from
	 * the VPN engine are printed and swallowed.
	 */
	public static void initVpn(){
		try{
			ExmobiSdkSanforVpnEngine.initVpn(instance);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unregisters the shared ActionReceiver and removes this activity from ActivityRegistry; when
	 * no receiver was ever created it returns early and the registry entry is left as is.
	 */
	private void releaseReceivers() {

		try{
			if (actionReceiver == null)
				return;
			unregisterReceiver(actionReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		ActivityRegistry.unregister(this);
	}

	/**
	 * Shows the out-of-memory toast, then a background thread waits one second so the toast can
	 * appear before killing this process by its own pid; any exception while doing so is ignored.
	 */
	private void showMemoryError() {
		try {
			Toast.makeText(this,
					AppUtil.getResourceId(this, "R.string.exmobi_res_msg_memory_errormsg"),
					Toast.LENGTH_LONG).show();

			final int pid = android.os.Process.myPid();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					android.os.Process.killProcess(pid);
				}
			}).start();
		} catch (Exception ex) {
		}
	}

	public void setCameraWindowHolder(JSCameraWindowHolder holder){
		activityDelegate.setCameraHolder(holder);
	}
	
	public void setDecodeHolder(JSDecodeHolder holder){
		activityDelegate.setDecodeHolder(holder);
	}
	
	public static OpenPageRequest sessionManager;
	
	private ActivityDelegate activityDelegate;

	public void setWeiboInfo(JSWeiboInfo info){
		weiboInfo = info;
		// The share API is static and may not be set up yet; when it is, the launching intent is
		// checked for a pending share response, which comes back through onResponse.
		if(JSWeiboInfo.mWeiboShareAPI!=null)
		JSWeiboInfo.mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
	}
	
	@Override
	public void onTextCommit(String msg, Object arg, int code) {

	}

	/**
	 * The IM auto-login runs on every call, even when actions is null. All actions go into one
	 * filter, and a single ActionReceiver is created lazily and reused; releaseReceivers later
	 * unregisters that receiver.
	 */
	protected final void registerActions(String[] actions) {
		ExMobIMEngine.autoLogin(this);
		if (actions != null) {
			IntentFilter filter = new IntentFilter();
			for (String s : actions) {
				filter.addAction(s);
			}
			if (actionReceiver == null) {
				actionReceiver = new ActionReceiver(this);
			}
			registerReceiver(actionReceiver, filter);
		}
	}

	@Override
	public boolean handleEvent(TextEvent evt) {
		return false;
	}

	public void registerSensor() {
		// Registers when no setting is loaded or when orientation tracking is on; sensorManager
		// comes from GaeaManager.applyOrientation in onCreate, and nothing is registered while it
		// is null.
		if(AppConfig2.getSetting() == null || AppConfig2.getSetting().isOrientation){
		if(sensorManager != null){
			if(sensorManager == null){
				sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
			}
			
			// Only the first accelerometer is used, at SENSOR_DELAY_GAME; with none present
			// nothing is registered and sensorRegistered keeps its value.
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if(sensors.size()>0){
				Sensor s = sensors.get(0);
				sensorRegistered = sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
			}
		}
		
	}
	}

	public void unregisterSensor(){	
		// Unlike registerSensor, this requires a loaded setting with orientation enabled, so when
		// no setting is loaded the listener is not detached here.
		if(AppConfig2.getSetting() != null && AppConfig2.getSetting().isOrientation){
		if (sensorRegistered) {
			if(sensorManager!= null){
				sensorManager.unregisterListener(this);
				sensorRegistered = false;
			}
		}
	}
	}
	
	@Override
	public int getType() {
		
		return 0;
	}

	@Override
	public void finish() {
		
		// Before finishing, the desktop activity of either the phone or the pad type is told the
		// app is no longer running; a desktop of any other type is left alone.
		Activity activitymain = GaeaManager.getDeskTopActivity();
		if(activitymain != null){
			if(activitymain instanceof  DeskTopActivity){
				((DeskTopActivity)activitymain).setAppRunning(false);
			}
			else if(activitymain instanceof  DeskTopPadActivity){
				((DeskTopPadActivity)activitymain).setAppRunning(false);
			}
			
		}
		super.finish();
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		
		//QQ登录回调
		ExmobiSdkQQEngine.onActivityResult(requestCode, resultCode, data);
		// Every result goes first to the QQ engine and then to the page manager registered as
		// listener 0, whatever the request or result code.
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance()
					.getListener(0);
		if (pageManager != null) {
				pageManager.onActivityResult(requestCode,resultCode,data);
			
		}
		
		// A cancelled or failed file pick still answers the web callback with null, so the pending
		// chooser gets a reply; every non-OK result stops in this branch and never reaches the
		// delegate.
		if (resultCode != RESULT_OK ) {
			Log.e("GaeaAndroid", "onActivityResult(): resultCode = " + resultCode);
			if (requestCode == 1000009 && GaeaAndroid.fileChooserCallback != null) {
				GaeaAndroid.fileChooserCallback.onReceiveValue(null);
				GaeaAndroid.fileChooserCallback = null;
			}
		} else {

			if (requestCode == 1000009) {
				if (GaeaAndroid.fileChooserCallback == null)
					return;
				Uri result = null;
				if(data != null && resultCode == Activity.RESULT_OK){
					result = data.getData();
				}
				GaeaAndroid.fileChooserCallback.onReceiveValue(result);
				GaeaAndroid.fileChooserCallback = null;
			}
			// Only RESULT_OK results reach the delegate, including file-chooser ones after the
			// callback has been served; a chooser result that arrives with no callback returns
			// before this line.
			activityDelegate.onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		
		activityDelegate.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		ActivityUtil.removeTitleBar(this);
	
		ActivityUtil.applySecureFlag(this);
		MobArkAgent.setHardwareAccelerated(this);
		MobArkAgent.setSystemBarColor(Color.parseColor("#00ffffff"), this);
		
		// The returned manager is the one registerSensor uses later; if it is null, orientation
		// tracking stays off.
		sensorManager = GaeaManager.applyOrientation(this);
		
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_main"));
		
		FrameLayout mainView = (FrameLayout) this.findViewById(AppUtil
				.getResourceId(this, "R.id.exmobi_main_screenlayout"));
		GaeaManager.getInstance().setRootLayout(mainView);
		
		activityDelegate = new ActivityDelegate(this);
		
		activityDelegate.onCreate();
		
		AbsoluteLayout topLayout = (AbsoluteLayout) this.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_AbsoluteLayout01"));
			        	
		// A 1x1 SurfaceView placed at (-10,-10) and made invisible gives GaeaManager a surface
		// holder without showing anything on screen.
		SurfaceView sur = new SurfaceView(this);
		topLayout.addView(sur, new AbsoluteLayout.LayoutParams(1, 1, -10, -10));
		SurfaceHolder surfaceHolder = sur.getHolder();
		sur.setVisibility(View.INVISIBLE);
		GaeaManager.getInstance().setSurfaceHolder(surfaceHolder);
		GaeaManager.getInstance().setSurfaceView(sur);
		
		topLayout.addView(GaeaManager.getInstance().topScreen);
		topLayout.addView(GaeaManager.getInstance().focusScreen);
		
		// Any welcome push screen still open is closed, and its static reference cleared, once
		// this main screen exists.
		if(WelcomMessagePushActivity.instance != null){
			WelcomMessagePushActivity.instance.finish();
			WelcomMessagePushActivity.instance = null; 
		}
		
		// Must be assigned before initVpn, which reads this static field.
		instance = this;
		if(AppUtil.isVpnEnabled())
		   initVpn();
		
		
		
		LocusPassWordView.init(this);
		startService(new Intent(this, TelListenner.class));
		//注册广播接收器
		registerActions(new String[] {this.getPackageName()+".inited",this.getPackageName()+".uninited",this.getPackageName()+".ECDemo_logout",this.getPackageName()+".Intent_Action_SDK_CONNECT",this.getPackageName()+".Intent_ACTION_KICK_OFF" });
		ActivityRegistry.register(this);
	}
	
	@Override
	protected void onDestroy() {
		try{
		// The whole teardown sits in one try, so an exception in any step skips the rest,
		// including receiver release and cookie removal.
		super.onDestroy();
		
		// The TelListenner service started in onCreate is stopped through GaeaManager's app
		// context, and only when that context exists.
		if(GaeaManager.appContext != null){
			Intent intent = new Intent(GaeaManager.appContext, TelListenner.class);
			GaeaManager.appContext.stopService(intent);
		}
		stopped = false;

		GaeaManager.finishActivity(this);
		GaeaManager.getInstance().setLifecycleState(LifecycleEvent.OnDestroy);
		
		if (activityDelegate != null) {
		} 
		
		this.releaseReceivers();
		//删除所有cookie
		CookieManager cm = CookieManager.getInstance();
		// Removes every cookie held by the WebView CookieManager, for all pages, not only those of
		// this activity.
		cm.removeAllCookie();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		keyPressed = true;
		return activityDelegate.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// While stopped, the key-up is swallowed and the flag cleared, leaving keyPressed set;
		// otherwise only a key-up preceded by onKeyDown goes to the delegate, and any other key-up
		// returns false.
		if(!stopped){
			if (keyPressed) {
				keyPressed = false;
				handled = activityDelegate.onKeyUp(keyCode, event);
			}
		}else{
			stopped = false;
		}
		return handled;
	}
	
	/**
	 * Starts at -1 so the first accepted reading, which is always 0 to 3, triggers an orientation
	 * request; later readings act only when the bucket changes.
	 */
	private int lastOrientation = -1;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Share responses delivered by a new intent are handled the same way as in setWeiboInfo.
		if(JSWeiboInfo.mWeiboShareAPI!=null)
		JSWeiboInfo.mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//调用h5页面的webview的onpause，使处于暂停状态的网页定时器停止。
		stopped = false;
		
		GaeaManager.getInstance().setLifecycleState(LifecycleEvent.OnPause);
		
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getListener(0);
		
		if(pageManager != null){ 

			 PageStack pageStack = pageManager.currentStack();
			 
			 // With no current stack the method returns here, so unregisterSensor and the
			 // delegate's onPause below are skipped for this pause.
			 if(pageStack == null)
					return; 
			
			 HtmlPage2 page = pageStack.getCurrentPage();
			
			 if(page!=null && page.getWebView()!=null){
				  page.getWebView().onPause();
			 }
		}
		
		unregisterSensor();
		if(activityDelegate != null){
			activityDelegate.onPause();
		}
			
	}

	@Override
	public void onResponse(BaseResponse bResp) {
		// errCode 0 reports 0 to the JS callback and errCode 2 reports -1; any other code, or a
		// null weiboInfo, produces no callback.
		switch (bResp.errCode) {
		case 0:	
			if(weiboInfo!=null){
				weiboInfo.WeiboSendCallBack(0);
			}
		    break;
		case 2:
			if(weiboInfo!=null)
				weiboInfo.WeiboSendCallBack(-1);
		    break;
		default:
		    break;
		}
	}		
		
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//调用h5页面的webview的onResume，使处于暂停状态的网页定时器继续执行
		stopped = false;
		DrawPatternActivity.isShowing=false;
		// A null setting leads to showMemoryError, which kills the process after the toast, so
		// none of the resume steps below run.
		if (AppConfig2.getSetting() == null) {
			showMemoryError();
		} else { 
			GaeaManager.setAppContext(this);
			GaeaManager.getInstance().setLifecycleState(LifecycleEvent.OnResume);
			
			PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getListener(0);
			
			if(pageManager != null){ 
	
				 PageStack pageStack = pageManager.currentStack();
				 
				if(pageStack != null){
				
					 HtmlPage2 page = pageStack.getCurrentPage();
					
					 if(page!=null && page.getWebView()!=null)
					 {
						 page.getWebView().onResume();
						 // resumeTimers restarts JavaScript timers for every WebView in the
						 // process, not just this page.
						 page.getWebView().resumeTimers();
					 }
				}
			}
			
			registerSensor();
			
			if(activityDelegate != null){
				activityDelegate.onResume();
			}
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Pitch is the angle of gravity out of the screen plane, in degrees. Readings outside -10
		// to 65 are ignored; a device lying flat, with x=0, y=0 and z=9.8, gives 90 and is
		// skipped.
		if(AppConfig2.getSetting().isOrientation){
		float x = event.values[0]; 
		float y = event.values[1];
		float z = event.values[2];
		
		float g = (float) Math.sqrt(x*x+y*y+z*z);
		float pitch = (float) Math.asin(z/g)*57.29578F;
		if(!(pitch<=65 && pitch>=-10))
			return;
		
		
		// The factor 57.29578 converts radians to degrees, and the two loops bring the result into
		// 0..359. Held upright (x=0, y=9.8), atan2 gives 90, so degree is 0. With x=9.8 and y=0 it
		// gives 180, and degree -90 wraps to 270.
		int degree = 90-Math.round((float) Math.atan2(y, -x)*57.29578F);
		while(degree>=360)
			degree-=360;
		while(degree<0)
			degree+=360;
		//竖屏
		int orientation = 0;
		// Buckets: above 325 or up to 45 gives 0, 46 to 135 gives 3, 136 to 224 gives 2, and 225
		// to 325 gives 1; the 270 from the example becomes 1.
		if(degree>325 || degree<=45){
			orientation = 0; 
		}else if(degree>45 && degree<=135)
			orientation = 3;
		else if(degree>135 && degree<225)
			orientation = 2;
		else
			orientation = 1;
		
		if(orientation==-1 || orientation==lastOrientation)
		{
			return;
		}
		lastOrientation = orientation;
		
		// On phones, buckets 3 and 1 request SENSOR and buckets 0 and 2 request LANDSCAPE; on
		// other devices 0 requests nothing, 2 requests SENSOR, and 1 and 3 request LANDSCAPE.
		if(AppConfig2.getInstance().getDeviceType().equals("phone")){
			if(orientation==3 || orientation==1 )
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if(orientation!=0){
				if(orientation==2){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
	}
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		
		GaeaManager.getInstance().setLifecycleState(LifecycleEvent.OnStart);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		GaeaManager.getInstance().setLifecycleState(LifecycleEvent.OnStop);
		
	}
}
