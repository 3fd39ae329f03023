/*
 * Application class run at process start. onCreate stores the application context, publishes
 * itself as instance, initialises the Baidu map SDK and the plugin loader, passes context and
 * project name to the IM layer by reflection, and starts the Mechat engine. The static context and
 * instance are assigned before the init steps that read them.
 */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.export.mechat.ExmobiSdkMechatEngine;

import java.lang.reflect.Method;

public class GmapApiMan extends FrontiaApplication {

    /**
     * Assigned in onCreate; until then getAppContext logs an error and returns null.
     */
    private static Context appContext;

    public boolean debugEnabled = true;
    
    static public GmapApiMan instance;
    
    public static boolean sdkInitialized = true;
    public static boolean frontiaInitialized =true;
    
    public static String apiKey="YOUR_BAIDU_API_KEY";
    private static final String TAG=GmapApiMan.class.getSimpleName();
    
    public static Context getAppContext(){
		if(appContext==null){			
			Log.e(TAG,"Global context not set");
		}
		
		return appContext;
	}
    
    /**
     * Reads the versionName of this app's own package. It relies on onCreate having set the
     * context, and returns null when the package manager cannot find the package.
     */
    public static String getVersionName() {
      	PackageInfo pi = null;
    	PackageManager pm = null;
    	Context context = GmapApiMan.getAppContext();
    	String packageName=context.getPackageName();
      	try {
      		pm = context.getPackageManager();  		
      		pi = pm.getPackageInfo(packageName, 0);
      	}catch (PackageManager.NameNotFoundException e) {
      		Log.e(TAG,"Unable to find the name "+packageName+" in the package");
      		return null;
      	}
 		return pi.versionName;
    } 
    
    /**
     * 给即时通讯侧赋上上下文对象
     */
    private void initCCPAppManager(){
    	// Each reflective call has its own try, so a missing IM class or method only logs, and the
    	// second call is still attempted. The target methods are static, so the class object
    	// passed as receiver is ignored by invoke.
    	try{
	    	Class clazz = Class.forName("com.welmerex.speedtong.im.ui.manager.CCPAppManager");
	    	Method setContext = clazz.getMethod("setContext", Context.class);
	    	setContext.setAccessible(true);
	    	setContext.invoke(clazz, GmapApiMan.instance);
    	}catch(Exception e){
    		Log.e("GmapApiMan", "====CCPAppManager setContext fail == ");
    	}
    	
    	try{
	    	// Reads appContext, which onCreate assigns before calling this method.
	    	String proName = AppUtils.getProjectName(appContext);
	    	
	    	Class clazz = Class.forName("com.welmerex.speedtong.im.ui.manager.CCPAppManager");
	    	Method setContext = clazz.getMethod("setProjectName", String.class);
	    	setContext.setAccessible(true);
	    	setContext.invoke(clazz, proName);
    	}catch(Exception e){
    		Log.e("GmapApiMan", "====CCPAppManager projectname fail == ");
    	}
    }
    
    private void initPlugins(){
    	com.welmerex.gaea.client.plugin.engine.loader.PluginLoader.init(this);
    }
    
    public void initBaiduMap(Context context){	
		// 以应用的Context作为参数，在Application中进行初始化，保证百度地图相关功能的全局可用性
    	SDKInitializer.initialize(context);
	}
    //==========================================================================
	//                            Override Methods
	//==========================================================================
	/**
	 * Called first when the application is created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext=getApplicationContext();
		frontiaInitialized = false;
		// Must precede initCCPAppManager, which passes this instance to setContext.
		GmapApiMan.instance = this;
		this.initBaiduMap(this);
		
		//初始化插件
		this.initPlugins();
		this.initCCPAppManager();
		ExmobiSdkMechatEngine.init(this);
	}
	
	/**
	 * Called when the application is terminated.
	 */
	@Override
	public void onTerminate() { 
		super.onTerminate();
	}
}
