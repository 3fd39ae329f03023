/*
 * Starts the app from a push notification whose intent data is a URL; the URL's parameters go into
 * pushParams. When an app activity is already on top and the current page stack has the pushed
 * appid, the page named by pagename is opened in the current page after a path check; with any
 * other stack, a WelcomePushTask is posted. When nothing is running, or no page manager exists,
 * PushLoadTask runs on a new thread with a WelcomePushHandler, provided the external storage path
 * is readable. startPushServices restarts the push and location background services, killing old
 * processes before starting new ones.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ClientUtils;
import com.welmerex.gaea.client.view.CustomFrame;
import com.welmerex.xloc.service.LocalService;
import com.welmerex.xloc.service.LocalServiceManager;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.client.PushClient;
import com.welmerex.xpush.core.PushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * welcome Activity of message push
 *
 */
public class WelcomMessagePushActivity extends Activity {

    Handler handler;

    /**
     * Published in onCreate so other classes can reach this activity.
     */
    public static Activity instance;

    /**
     * While true, the back key is ignored.
     */
    boolean exiting = false;

    /**
     * Filled in onCreate from the intent's data URL. The keys read are appid, pagename and
     * drectpushparam.
     */
    HashMap pushParams;
    
    private CustomFrame splashFrame;

    /**
     * Sets up PushManager's static context and client before init, then looks through up to 100
     * running services. Any service whose component names BackgroundService, or that runs in the
     * "<package>:push" process, is stopped and its process killed, so the start that follows
     * launches a fresh one. BackgroundService is started again only when usePush is set. The
     * location manager and startLocalService run in every case.
     */
    final void startPushServices(final Context ctx) {
        PushManager.appContext = ctx.getApplicationContext();
        PushManager.pushClient = new PushClient(ctx);
        PushManager.init();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> lists = activityManager
                .getRunningServices(100);
        int len = lists.size();
        for (int i = 0; i < len; i++) {
            ActivityManager.RunningServiceInfo info = lists.get(i);
            int pid = info.pid;
            // The test is indexOf > 0 rather than >= 0. A component string starts with
            // "ComponentInfo{", so the class name is never at index 0 and a match is still found.
            if (info.service.toString().indexOf(
                    "com.welmerex.xpush.BackgroundService") > 0
                    || (this.getApplicationInfo().packageName + ":push")
                    .equals(info.process)) {

                Intent i1 = new Intent(Intent.ACTION_RUN);
                i1.setClass(this, BackgroundService.class);
                i1.setAction("osboot");
                ctx.stopService(i1);
                android.os.Process.killProcess(pid);
            }
        }

        if (AppConfig2.getSetting().usePush) {
            Intent i1 = new Intent(Intent.ACTION_RUN);
            i1.setClass(this, BackgroundService.class);
            i1.setAction("osboot");
            ctx.startService(i1);
        }
        LocalServiceManager.getInstance().start(ctx);
        Logger.info("startService====BackgroundService");
        startLocalService();
    }
    
    /**
     * Kills any process that runs LocalService or has the fixed lbs process name, without stopping
     * the service first. It then starts LocalService only when openLbs is set. Any exception is
     * logged, and the start is skipped.
     */
    private void startLocalService() {
        try {

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> lists = activityManager
                    .getRunningServices(100);
            int len = lists.size();
            for (int i = 0; i < len; i++) {
                ActivityManager.RunningServiceInfo info = lists.get(i);
                int pid = info.pid;
                if (info.service.toString().indexOf(
                        "com.welmerex.xloc.service.LocalService") > 0
                        || "com.welmerex.xloc:lbs".equals(info.process)) {
                    android.os.Process.killProcess(pid);
                }
            }

            if (AppConfig2.getSetting().openLbs) {
                Intent i1 = new Intent(Intent.ACTION_RUN);
                i1.setClass(this, LocalService.class);
                i1.setAction("osboot");
                startService(i1);
            }
        } catch (Exception ex) {
            Log.e("SettingActivity_startBackService_Exception ",
                    ex.getMessage());
        }
    }
    
    /**
     * Same lookup as the other welcome screen: the first entry listFiles returns from
     * data/welcomeimage, else the bundled waiting.png. Any failure returns null, and the default
     * splash stays.
     */
    private Drawable loadWelcomeImage(){
		Drawable loadBg = null;
		try {
			 String destFile = AppConfig2.getFileRootPath()
						+ "data/welcomeimage/";
				File fileDir = new File(destFile);
				if(!fileDir.exists()){
					fileDir.mkdir();
				}
				String name = "";
				File[] files = null;
				if(fileDir != null){
					files = fileDir.listFiles();
				}
				if(files != null && files.length > 0){
					File f = files[0];
					if(f.isFile()){
						name = f.getName();
					}
				}
				InputStream is = null;
				if (name.length() > 0) {
					try {
						is = new FileInputStream(destFile
								+ name);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					is = getAssets().open(
							"data/sys/waiting.png");
				}
				if (is != null) {
					loadBg = (Drawable.createFromStream(is,
							"data/sys/waiting.png"));
					is.close();
				}
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				System.gc();
			}
		return loadBg;
	}
    
    
    /**
     * Accepts a page name only if it cannot climb out of the page folder. Backslashes count as
     * slashes, a leading slash is refused, and so is any segment that trims to "..". For example
     * "news/list" passes, "/etc", "a\..\b" and "a/ .. /b" fail, and "..." passes because only an
     * exact ".." matches. A null name is accepted.
     */
    private static boolean isPathInsideFolder(String name) {
        if (name == null) {
            return true;
        }
        String normalized = name.replace('\\', '/');
        if (normalized.startsWith("/")) {
            return false;
        }
        for (String segment : normalized.split("/")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * True only when the external storage path is non-empty and that path can be read. Both
     * loading branches in onCreate depend on it.
     */
    public boolean isConfigReadable(){
    	String file = AppConfig2.getExternalStoragePath();
    	if(!TextUtils.isEmpty(file)){
	    	File configFile = new File(file); 
	    	if(configFile.canRead())
	    		return true;
    	}
    	return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        ActivityUtil.removeTitleBar(this);

        setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_splashlayout"));
        splashFrame = (CustomFrame) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_splashlayout"));
        
        AppUtils.init(this);
        Drawable loadBg = loadWelcomeImage();
		if (loadBg != null) {
			splashFrame.setBackgroundDrawable(loadBg);
		}

        // The intent's data URI, as a string, is the only source of push parameters.
        Intent intent = this.getIntent();
        String intentValue="" ;
        if ( intent != null && intent.getData() != null )
        {

          intentValue = intent.getData().toString();
        }
        pushParams = new HashMap();
        AppUtil.parseUrlParams( intentValue ,pushParams);

        Activity tmpActivity = GaeaManager.getTopActivity();
        if (tmpActivity != null){
            // Starts this class again as a launcher entry from the application context. That needs
            // FLAG_ACTIVITY_NEW_TASK, because the application context is not an activity.
            Intent nIntent = new Intent(Intent.ACTION_MAIN);
            nIntent.setClass(getBaseContext(), this.getClass());
            nIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getApplication().startActivity(nIntent);
            
            final MessageDispatcher dispatcher = MessageDispatcher.getInstance();
            final PageManager mPageMgr = (PageManager) dispatcher.getModule(0);
            if(mPageMgr != null){
            	tmpActivity.setVisible(true);
	            PageStack pStack = mPageMgr.currentStack();
	            // A missing appid is null, and equalsIgnoreCase(null) is false, so the push then
	            // goes to WelcomePushTask.
	            String appId = (String) pushParams.get("appid");
	            if (pStack != null
	                    && pStack.appId.equalsIgnoreCase(appId)) {
	                    // PushShowRunnable is posted before the page checks, so it is queued even
	                    // when no page is then opened.
	                    AppUtil.uiHandler.post(new PushShowRunnable(this));
	                    String pageName = (String) pushParams.get("pagename");
	                    if (!isPathInsideFolder(pageName)) {
	                    	return;
	                    }
	                    // Example: appid "crm" with pagename "news/list" asks for
	                    // page/news/list.xhtml in that app. A null result stops here.
	                    String tmpUrl = AppUtil.buildPageUrl(appId, "page/"
	                            + pageName + ".xhtml", "");
	                    
	                    if (tmpUrl == null){
	                    	return;
	                    }
	                    
	                    if(pushParams != null){
		                    String pushId = (String)pushParams.get("drectpushparam");
		                    if(pushId != null && pushId.length() > 0){
		                    	 // A non-empty drectpushparam "42" makes the URL end in
		                    	 // "?drectpushparam=42". The value is appended as received.
		                    	 tmpUrl += "?drectpushparam="+(String) pushParams.get("drectpushparam");
		                    }
	                    }
	                    
	                    AttrItem attrItem = new AttrItem( tmpUrl,(short) 1, appId);
	                    // The link opens in the current page of the matching stack, using the app
	                    // context.
	                    pStack.getCurrentPage().openLink(attrItem, null,false, GaeaManager.getAppContext());
	            }else{
	            	 AppUtil.uiHandler.post(new WelcomePushTask(this, appId));
	            }
            }else{
            	// Without a page manager, this falls back to the same load as a cold start,
            	// provided the config path is readable.
            	if (isConfigReadable()) {
        	        AppUtil.initEnvironment();
        	        // handler is assigned before the thread starts, so anything PushLoadTask does
        	        // with it sees it set.
        	        handler = new WelcomePushHandler(this);
        	        PushLoadTask task = new PushLoadTask(this);
        	        new Thread(task).start();
            	} else {
            		AppUtil.showStorageUnavailable(this);
            	}	
            }
        }else{
	        if (isConfigReadable()) {
		        AppUtil.initEnvironment();
		        handler = new WelcomePushHandler(this);
		        PushLoadTask task = new PushLoadTask(this);
		        new Thread(task).start();
	        } else {
	        	AppUtil.showStorageUnavailable(this);
	        }
        }
    }

    @Override
    protected void onDestroy() {
    	GaeaManager.finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back ends the whole app: the activity finishes, ClientUtils cleans up and the process is
        // killed. Other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (exiting) {
                    return false;
                }
                finish();
                ClientUtils.cleanUp(this);
                android.os.Process.killProcess(android.os.Process.myPid());
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                am.restartPackage(getPackageName());
                System.exit(0);
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
