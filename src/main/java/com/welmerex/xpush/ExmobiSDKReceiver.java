/*
 * Routes push broadcasts by action. A raw direct push has its JSON content parsed into a Bundle
 * and is shown as a notification; depending on its type it may also launch the app or open a page.
 * Tapping that notification sends the pressderecttcppush action back to this receiver, which
 * cancels the notification, marks it read and brings the app or page forward. The remaining
 * actions start the bomb wipe or delete-all threads, repost a stored-message notification, or
 * dismiss the shared tip dialog. Page opening is deferred through DelayedPushHandler, and
 * bombDialog is shared with the bomb callbacks.
 */
package com.welmerex.xpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSPushInfo;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.xpush.core.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiSDKReceiver extends BroadcastReceiver {

	/**
	 * Static so the todismissdialog action can dismiss it from whichever receiver instance gets
	 * that broadcast; it is set back to null after each dismissal attempt.
	 */
	public static ProgressDialog tipDialog;

	boolean pushEnabled = true;

	// 被文爆dialog
    ProgressDialog bombDialog = null;
   /**
    * Activity class started when the app has no context yet. It is refreshed at the start of every
    * onReceive, either from the loaded setting or from setting.xml.
    */
   public String rootActivityName="";
   
   	/**
   	 * Runs only when AppConfig2 has no setting yet. It reads the rootactivity node of the sys
   	 * setting.xml directly and leaves rootActivityName unchanged if the file or the node is
   	 * missing.
   	 */
   	private void loadPushSetting(Context context)
	{
	
		XmlNode settingNode ;
		settingNode = SettingLoader.load(AppUtil.buildPath("sys", "setting.xml"),
				context);
		Logger.info("xpush---======loadPushSetting======> onReceive==" + settingNode);
		if (settingNode != null) {
			XmlNode rNode = settingNode.getChild("rootactivity");
			if (rNode != null) {
				rootActivityName = rNode.getText();
			}
		}
	}
	
	
	/**
	 * Brings the app forward. It scans up to 20 running tasks and, for each task whose top
	 * activity belongs to this package, starts that top activity's class as MAIN/LAUNCHER. The
	 * reorder-to-front flag lets an instance that is already running come forward.
	 */
	private void launchTopActivity(Context context) {
	
       
		String topActivityClassName = "";
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(20);
		for (int i = 0; i < runningTaskInfos.size(); i++) {
			if (AppUtils.getAppPackageName(context).equals(
					runningTaskInfos.get(i).topActivity.getPackageName())) {
				System.out.println("后台  "
						+ runningTaskInfos.get(i).topActivity.getClassName());

				topActivityClassName = runningTaskInfos.get(i).topActivity
						.getClassName();
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn;
				try {
					cn = new ComponentName(context,
							Class.forName(topActivityClassName));
					intent.setComponent(cn);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			
			}
		}

	}

    /**
     * 隐藏通知.
     */
    public void cancelNotification(int mid,Context context) {
    	// A non-negative id is a direct-push notification id. A negative id, such as the -1
    	// default from a tap intent, falls back to the logo drawable's resource id, which is the
    	// id showNotification posts under.
    	NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
    	if (mid >=0){
    		nm.cancel(mid);
    	}else{
    		nm.cancel(AppUtil.getResId(context, "R.drawable.exmobi_xpush_logo"));
    	}
      
    }
    /**
     * 初始化推送设置.
     */
    public void initPushSettings(Context context) {

    	// Used by both notification builders when AppConfig2.getSetting() is null, so their
    	// notify-mode switch has a setting to read; PushManager is initialised before the config.
    	PushManager.init();
    
		// 初始化配置
		AppConfig2.getInstance().init2(context, 0, true);

    }
    /**
     * 显示通知.
     * 
     * @param bund 通知参数.
     * @param context 上下文.
     */
    public void showNotification(Bundle bund, Context context) {
    	// docid defaults to -1 and is later narrowed to int for the PendingIntent request code.
    	Long docid = bund.getLong("docid", -1);
    	int maxid = bund.getInt("maxid", -1);
        String pushid = bund.getString("pushid");
    	
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The logo drawable's resource id serves as both the icon and the notification id, so each
        // stored-message notification replaces the previous one.
        int notifyid = AppUtil.getResId(context, "R.drawable.exmobi_xpush_logo");
        String tickerText = context.getString(AppUtil.getResId(context, "R.string.exmobi_NoticificationMessage")); 
        long when = System.currentTimeMillis();
        
        Notification xpushnotification = new Notification(notifyid, tickerText, when);
        
        RemoteViews contentView =new RemoteViews(context.getPackageName(), AppUtil.getResId(context, "R.layout.exmobi_xpushnotification"));
        xpushnotification.contentView=contentView;
        Intent intent = new Intent(context.getApplicationInfo().packageName
                + "com.fh.xpush.openmessage");
        // When maxid is present it becomes the request code and is dropped from the extras sent on
        // tap; otherwise docid's int value is used. For example, maxid -1 and docid 42 give
        // request code 42.
        if (maxid>-1)
        	bund.remove("maxid");
        intent.replaceExtras(bund);
        PendingIntent pi =
                PendingIntent.getBroadcast(context, (maxid >-1) ?maxid:docid.intValue(), intent, 0);
        xpushnotification.flags = Notification.FLAG_AUTO_CANCEL | 0x08000000;
        xpushnotification.contentIntent = pi;
        // 设置led灯闪烁
        xpushnotification.ledOnMS = 5000;
        xpushnotification.ledARGB = 0x0001;

        if (AppConfig2.getSetting() == null)
			initPushSettings(context);
		// Maps the configured notify mode to default vibration, sound or lights. Mute still turns
		// on default lights, and any other mode falls back to sound.
		switch (AppConfig2.getSetting().pushNotifyMode) {
		case Vibrate:
			xpushnotification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case Ring:
			xpushnotification.defaults = Notification.DEFAULT_SOUND;
			break;
		case Mute:
			xpushnotification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		case RingAndVibrate:
			xpushnotification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			break;
		default:
			xpushnotification.defaults = Notification.DEFAULT_SOUND;
			break;
		}    
        
       //显示消息个数
           CharSequence titleStr = "";
            
			// With more than one unread message the title is built from the has-string, the count
			// and the new-message string; for 3 unread this gives has + "3" + newmessage. Spaces
			// around the count are added only when the locale language is English. With one or no
			// unread message, the push's own title extra is used.
			int unReadEventNum =   PushManager.store.getUnreadCount()      ;
			titleStr = new String();
			if(unReadEventNum>1){
				Configuration config = context.getResources()
						.getConfiguration();
			
				if (config.locale == null || config.locale.getLanguage() == null || !config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
					titleStr=StringResources.getString("exmobi_eventbroadcast_has",
							context)
							+ unReadEventNum
							+ StringResources
									.getString("exmobi_eventbroadcast_newmessage",
											context);
				} else {
					titleStr=StringResources.getString("exmobi_eventbroadcast_has",
							context)
							+ " "
							+ unReadEventNum
							+ " "
							+ StringResources
									.getString("exmobi_eventbroadcast_newmessage",
											context);
				}
			}else{
				
				titleStr=bund.getCharSequence("title");
			}
		
       
        xpushnotification.setLatestEventInfo(context,
        		titleStr, "",
                pi);

        
        
        // Posted under the same logo id as the icon, then the current page's onpush script hook is
        // told about the push.
        nm.notify(AppUtil.getResId(context, "R.drawable.exmobi_xpush_logo"), xpushnotification);

        notifyPageOnPush(pushid);
    }
    
    /**
     * Does nothing unless a Gaea activity is available. It takes the current page of the page
     * manager's current stack. If that page is an HtmlPage, it switches to the main, left or right
     * sub-page by activeSide 0, 1 or 2, and keeps the outer page when that side is null.
     */
    public void notifyPageOnPush(String pushid){
    	if (AppUtil.isAvailable(GaeaManager
				.getTopGaeaActivity())){
		
    	//从栈顶向下找到第一个html页面，再通知推送消息
    	HtmlPage2 node = null;
    	PageManager pm = (PageManager) MessageDispatcher.getInstance().getListener(0);     	
    	node = pm.currentStack().getCurrentPage();
    	
        
		try{
			if(node != null && node instanceof HtmlPage){
    			
    			HtmlPage htmlpage=(HtmlPage)node;
				switch(htmlpage.activeSide){
				case 0:
					if(htmlpage.mainPage != null)
					node = htmlpage.mainPage;
					break;
				case 1:
					if(htmlpage.leftPage != null)
					node = htmlpage.leftPage;
					break;
				case 2:
					if(htmlpage.rightPage != null)
					node = htmlpage.rightPage;
					break;
				}
			}
			// onpush is called only when the page has a script engine and has registered that
			// function. The JSPushInfo argument carries the first stored PushInfo matching pushid,
			// or no info when the id is empty or no row matches.
			if(node != null && node.scriptEngine != null){				
				if(node.jsFunctions.get("onpush") != null){
					JSPushInfo js = new JSPushInfo();
					if(pushid != null && pushid.length() > 0){
					// Single quotes are doubled inside the where clause, so a pushid of a'b
					// becomes pushid='a''b'.
					String sql = "where pushid='"+pushid.replace("'", "''")+"'";
					ArrayList<PushInfo> arr = PushManager.store.query(sql);
					if(arr != null && arr.size() > 0){
						js.pushInfo = arr.get(0);
					}
					}
					node.scriptEngine.callJSFunction((org.mozilla.javascript.Function) node.jsFunctions.get("onpush"), new Object[] {js});					
				}	   			
			}       			
    	}catch(Exception err){
    		// Any failure in the lookup or the script call is only logged at debug level; the
    		// notification already posted stays.
    		Logger.debug("ExmobiSDKReceiver---onpush(): "+ err.getMessage());
    	}
    	}  
    }
   
    /**
     * Posts a notification for a parsed direct push under its own drectpushid, so different pushes
     * stack rather than replace each other. Tapping it broadcasts pressderecttcppush back to this
     * receiver, with the push fields copied as string extras.
     */
    public void showDirectNotification(Bundle bund, Context context){
    	
    	String titlehead=bund.getString("titlehead");
        
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notifyid = AppUtil.getResId(context, "R.drawable.exmobi_xpush_logo");
        
        // Bundle.getInt gives 0 if the key is absent; onReceive always puts the value it parsed
        // from the raw extra.
        int mid = bund.getInt("drectpushid");
        
        // A missing titlehead falls back to the generic notification message as the ticker text.
        String tickerText = titlehead == null ? context.getString(AppUtil.getResId(context, "R.string.exmobi_NoticificationMessage")) : titlehead; 
        long when = System.currentTimeMillis();
      
        Notification xpushnotification = new Notification(notifyid, tickerText, when);
        
        Intent intent = new Intent(context.getApplicationInfo().packageName
                + "com.fh.exmobisdk.pressderecttcppush");
        intent.removeExtra("titlehead");
        intent.removeExtra("title");
        intent.removeExtra("app");
        intent.removeExtra("immediately");
        intent.removeExtra("page");
        intent.removeExtra("pushmsgtype");
        intent.removeExtra("param");
        intent.putExtra("titlehead", bund.getString("titlehead"));
        intent.putExtra("title", bund.getString("title"));
        intent.putExtra("app", bund.getString("app"));
        intent.putExtra("immediately", bund.getString("immediately"));
        intent.putExtra("param", bund.getString("param"));
        intent.putExtra("pushmsgtype", bund.getString("pushmsgtype"));
        intent.putExtra("page", bund.getString("page"));
        // pushnotifyid lets the tap branch cancel this exact notification and mark the same id
        // read.
        intent.putExtra("pushnotifyid", mid);
        // The push id is the request code, and FLAG_CANCEL_CURRENT replaces any older pending tap
        // for that id, so the tap always carries the latest extras.
        PendingIntent pi =
                PendingIntent.getBroadcast(context, mid, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        xpushnotification.flags = Notification.FLAG_AUTO_CANCEL;
        xpushnotification.contentIntent = pi;
        // 设置led灯闪烁
        xpushnotification.ledOnMS = 5000;
        xpushnotification.ledARGB = 0x0001;

        if (AppConfig2.getSetting() == null)
			initPushSettings(context);
		// Same notify-mode mapping as showNotification, including lights for Mute and sound as the
		// fallback.
		switch (AppConfig2.getSetting().pushNotifyMode) {
		case Vibrate:
			xpushnotification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case Ring:
			xpushnotification.defaults = Notification.DEFAULT_SOUND;
			break;
		case Mute:
			xpushnotification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		case RingAndVibrate:
			xpushnotification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			break;
		default:
			xpushnotification.defaults = Notification.DEFAULT_SOUND;
			break;
		}
		
		
        // titlehead is the heading and the title field is the body text.
        xpushnotification.setLatestEventInfo(context,
        		titlehead, bund.getString("title"),
                pi);

        nm.notify(mid, xpushnotification);
    }

    /**
     * 延迟打开页面。
     * 
     * @param bund
     *            参数
     * @param context
     *            上下文
     */
    public void openPageDelayed(final Bundle bund, final Context context) {
        // DelayedPushHandler receives the bundle, and message 0 fires after 10 ms on the caller's
        // looper, so page opening runs after this call returns.
        final Handler h = new DelayedPushHandler(this, bund, context);
        h.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
    	AppUtils.init(context);
    	Logger.info("xpush---======ExmobiSDKReceiver======> onReceive");

    	// Prefers the loaded setting's root activity and falls back to reading setting.xml.
    	if (AppConfig2.getSetting() == null) {
			loadPushSetting(context);
			
		}else {
			rootActivityName = AppConfig2.getSetting().rootActivity;
		}
    	// An action matches when it is a tail of the package name plus the suffix, so the
    	// package-prefixed action and the bare suffix both reach the same branch. This branch
    	// handles a raw direct push.
    	if ((context.getApplicationInfo().packageName + "com.fh.exmobisdk.derecttcppush")
                .endsWith(intent.getAction())) {
    		Logger.debug("pushlog@@####===com.fh.exmobisdk.derecttcppush");
    		
    		
    		/*********************解析参数**********************/
    		String drectPushType=intent.getStringExtra("pushmsgtype");
    		String drectPushContent=intent.getStringExtra("pushmsgcontent");
    		// The raw id arrives as a string; -1 is passed to parseInt as its fallback value.
    		int mid = AppUtil.parseInt(intent.getStringExtra("drectpushid"),-1) ;
    		
    		String  title="";
        	String  titlehead="";
        	String  app="";
        	String  page="";
        	String  immediately="0";
        	String  param="";
        	String  appid="";
        	String  appversion="";
        	JSONObject jsonObject =null;
        	// Content that isn't valid JSON leaves jsonObject null. Every field then gets the
        	// else-branch defaults: immediately is "0" and the rest are empty.
        	try {
					jsonObject = new JSONObject(drectPushContent);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        	Bundle bund=new Bundle();
        	if (jsonObject !=null){
        		// Each key is read in its own try block, so a missing key keeps its default
        		// without skipping the keys after it.
        		try {
        			titlehead = jsonObject.getString("titlehead");
        	    	} catch (JSONException e) {
        	    	}
            	try {
        			title = jsonObject.getString("title");
        	    	} catch (JSONException e) {
        	    	}	
            	try {
        			app = jsonObject.getString("app");
        	    	} catch (JSONException e) {
        	    	}
            	try {
            		page = jsonObject.getString("page");
            	} catch (JSONException e) {
            	}
            	try {
            		immediately = jsonObject.getString("immediately");
            	} catch (JSONException e) {
            	}
            	
            	try {
            		appid = jsonObject.getString("appid");
            	} catch (JSONException e) {
            	}
            	appversion="";
            	try {
            		appversion = jsonObject.getString("appversion");
            	} catch (JSONException e) {
            	}
            	
            	// param holds a JSON array of key=value strings, which becomes a JSON object split
            	// at the first '='. titlehead and title are added when non-empty. For example,
            	// ["a=1","b=x=y"] with title Hi gives {"a":"1","b":"x=y","title":"Hi"}. An entry
            	// starting with '=' is skipped. If parsing or splitting throws, param stays as the
            	// raw array string.
            	try {
            		JSONObject jsonparam=null; 
            		param = jsonObject.getString("param");
            		Map<String, String> params = new HashMap<String, String>();
            		JSONArray ja=new JSONArray(param);
            		for(int i=0; i < ja.length();i++){
            			String sparam = ja.getString(i);
            			String key = sparam.substring(0,sparam.indexOf("="));
            			String value = sparam.substring(sparam.indexOf("=")+1);
            			if(key != null && key.length() > 0){
            				params.put(key,value);
            			}
            		}
            		jsonparam=new JSONObject(params);
            		if(titlehead != null && titlehead.length() > 0)
            			jsonparam.put("titlehead", titlehead);
            		if(title != null && title.length() > 0)
            			jsonparam.put("title", title);
    		  		
            		param=jsonparam.toString();
            		
            	} catch (JSONException e) {
            	} catch (Exception e) {} 
        		
        	}else{
    			titlehead="";
    			title="";
    			app="";
    			page="";
    			immediately="0";
    			param="";
    			appid="";
    			appversion="";
    		}
    		
    		// Every field is put even when empty, so the tap intent and the delayed page opener
    		// read strings; pushmsgtype alone can still be null.
    		bund.putString("titlehead", titlehead);
    		bund.putString("title", title);
    		bund.putString("app", app);
    		bund.putString("immediately", immediately);
    		bund.putString("page", page);
    		bund.putString("pushmsgtype", drectPushType);
    		bund.putString("param", param);
    		bund.putInt("drectpushid", mid);
    		
    		// Notify type: with no app context and immediately "1", the welcome activity is
    		// started first; the notification is shown in every case.
    		if(drectPushType!=null&&drectPushType.equalsIgnoreCase("Notify")){
    			
    			/*********************提示窗**********************/
        		Logger.debug("pushlog@@####===com.fh.exmobisdk.derecttcppush"+"==drectPushType=="+drectPushType);
        		if(GaeaManager.appContext == null&& bund.getString("immediately").equalsIgnoreCase("1") ){
        			
        			Intent intentec = new Intent(Intent.ACTION_MAIN);  
                	intentec.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                  
                	intentec.setClass(context.getApplicationContext(), WelcomActivity.class); 
                	context.startActivity(intentec);       		
        		}
        		showDirectNotification(bund, context);
				
    		}else if(drectPushType!=null&&drectPushType.equalsIgnoreCase("App")){
    			
    			/*********************唤起App**********************/
    			if(GaeaManager.appContext == null&&bund.getString("immediately").equalsIgnoreCase("1")){
                	// Launches this package's configured root activity when the app has no context
                	// and the push asks to open immediately.
                	String[] arr = new String[3];
                	arr[0] = context.getApplicationInfo().packageName;
                	arr[1] = rootActivityName;
                	arr[2] = "";
                	ComponentName componentName = new ComponentName(
                			arr[0], arr[1]);
                	Intent intentec=new Intent();
                	intentec.addFlags(270532608);//FLAG_ACTIVITY_NEW_TASK|FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                	intentec.setComponent(componentName);
                	context.startActivity(intentec);
            	}
    			// Page opening is deferred through openPageDelayed even right after a launch, and
    			// the notification is still posted.
    			if(bund.getString("immediately").equalsIgnoreCase("1")){
    	    		/*********************打开页面**********************/
    	    		Logger.debug("pushlog@@####startActivity openPage===com.fh.exmobisdk.derecttcppush"+"==openPage=="+"immediately=="+immediately);
    	    		openPageDelayed(bund, context);
    			}
    			showDirectNotification(bund, context);
    		} else if (drectPushType!=null&&drectPushType.equalsIgnoreCase("appinstall")){
    		// appinstall type: param is replaced by a JSON object holding title, appid and
    		// appversion when each is non-empty, plus pushnotifyid, for example
    		// {"title":"T","appid":"x","pushnotifyid":7}.
    		try {
    			JSONObject jo = new JSONObject();
    			if(title != null && title.length() > 0)
    				jo.put("title", title);
    			if(appid != null && appid.length() > 0)
    				jo.put("appid", appid);
    			if(appversion != null && appversion.length() > 0)
    				jo.put("appversion", appversion);
    			jo.put("pushnotifyid", mid);
    			param=jo.toString();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}  	
    		
   			bund.putString("param", param);
    		showDirectNotification(bund, context);
       		}    			
    	}else if ((context.getApplicationInfo().packageName + "com.fh.exmobisdk.pressderecttcppush")
                .endsWith(intent.getAction())) {
    		// Handles a tap on a direct-push notification. The extras are copied back with the
    		// same defaults as the parse step, then the notification is cancelled and its id
    		// marked read before the app is brought forward.
    		Logger.info("pushlog@@####===com.fh.exmobisdk.pressderecttcppush");
    		
    		
    		/*********************解析参数**********************/
    		String drectPushType=intent.getStringExtra("pushmsgtype");
        	Bundle bund=new Bundle();
        	String  titlehead = intent.getStringExtra("titlehead") == null ? "" : intent.getStringExtra("titlehead");
        	String  title = intent.getStringExtra("title") == null ? "" : intent.getStringExtra("title");
        	String  app = intent.getStringExtra("app")== null ? "" : intent.getStringExtra("app");
        	String  page = intent.getStringExtra("page")== null ? "" : intent.getStringExtra("page");
        	String  immediately = intent.getStringExtra("immediately") == null ? "0" : intent.getStringExtra("immediately");
        	String  param = intent.getStringExtra("param")== null ? "" : intent.getStringExtra("param");
        	// Defaults to -1 when the extra is missing, which makes cancelNotification remove the
        	// logo-id notification instead.
        	int mid = intent.getIntExtra("pushnotifyid",-1) ;
    		
    		bund.putString("titlehead", titlehead);
    		bund.putString("title", title);
    		bund.putString("app", app);
    		bund.putString("immediately", immediately);
    		bund.putString("page", page);
    		bund.putString("pushmsgtype", drectPushType);
    		bund.putString("param", param);
    		cancelNotification(mid,context);
    		PushManager.store.markRead(mid);
    		
    		if(drectPushType!=null&&drectPushType.equalsIgnoreCase("Notify")){
    			 // Notify taps only bring the app forward: the root activity when there is no app
    			 // context, otherwise the matching tasks' top activities.
    			 if(GaeaManager.appContext == null){
            		String[] arr = new String[3];
                	arr[0] = context.getApplicationInfo().packageName;
                	arr[1] = rootActivityName;
                	arr[2] = "";
                	ComponentName componentName = new ComponentName(
                			arr[0], arr[1]);
                	Intent intentec=new Intent();
                	intentec.addFlags(270532608);//FLAG_ACTIVITY_NEW_TASK|FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                	intentec.setComponent(componentName);
                 	context.startActivity(intentec);
         		}else{
         			launchTopActivity(context);//拉起最上一层
         		}
    		}else if(drectPushType!=null&&drectPushType.equalsIgnoreCase("App")){
    			
    			/*********************打开页面**********************/
    			if(GaeaManager.appContext == null){
            		String[] arr = new String[3];
                	arr[0] = context.getApplicationInfo().packageName;
                	arr[1] = rootActivityName;
                	arr[2] = "";
                	ComponentName componentName = new ComponentName(
                			arr[0], arr[1]);
                	Intent intentec=new Intent();
                	intentec.addFlags(270532608);//FLAG_ACTIVITY_NEW_TASK|FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                	intentec.setComponent(componentName);
                	
                	context.startActivity(intentec);
            	}else{
            			launchTopActivity(context);//拉起最上一层
            	}
    			
    			// App taps also open the pushed page after bringing the app forward; unlike the
    			// raw-push branch, this does not depend on immediately.
    			openPageDelayed(bund, context);			 				    		
    			}   
    	 }else if ((context.getApplicationInfo().packageName + "com.fh.exmobisdk.derecttcppush.bomb")
                 .endsWith(intent.getAction())) {
	    	// 文爆
			Logger.info("bomb短信收到");
			// Shows the non-cancelable delete-data progress dialog only when an app context
			// exists, and keeps it in bombDialog. BombRunnable is started either way.
			Context topContext = GaeaManager.appContext;
			if(topContext!=null){
				bombDialog = new ProgressDialog(topContext);
				bombDialog.setIcon(AppUtil.getResId(context, "R.drawable.exmobi_msgbox_tip"));
				bombDialog.setTitle(AppUtil.getResId(context, "R.string.exmobi_res_msg_tip"));
				bombDialog.setMessage(topContext.getText(AppUtil.getResId(context, "R.string.exmobi_res_msg_deletedata")));
				bombDialog.setCancelable(false);
				bombDialog.show();
			}
				
			// The Handler is bound to the looper of the thread running onReceive, so
			// BombHandleCallback runs there when the worker thread posts to it.
			Handler handler = new Handler(new com.welmerex.xpush.BombHandleCallback(this, context));
			Thread thread = new Thread(new BombRunnable(this,context,handler));
			thread.start();
    	} else if ((context.getApplicationInfo().packageName + "com.fh.xpush.openmessage.deleteall")
                .endsWith(intent.getAction())) {
    		// Delete-all work runs on its own thread, and the original intent is passed along.
    		Thread thread = new Thread(new DeleteAllRunnable(this, context, intent));
			thread.start();
    	} else if ((context.getApplicationInfo().packageName + "com.fh.xpush.tonotification")
                .endsWith(intent.getAction())) {
    	    // Reposts the stored-message notification from the intent's extras.
    	    showNotification(intent.getExtras(), context);
        } else if ((context.getApplicationInfo().packageName + "com.fh.xpush.todismissdialog")
                .endsWith(intent.getAction())) {
    	    // An IllegalArgumentException from dismiss is only logged. The finally block clears
    	    // the static field, so a repeated dismiss request does nothing.
    	    if (tipDialog != null) {
        		try {
	        		tipDialog.dismiss();
				} catch (IllegalArgumentException e) {
					Logger.info("ExmobiSDKReceiver---onReceive():line 202,java.lang.IllegalArgumentException!");
				} finally {
					tipDialog = null;
				}
        	}
        }
    }
	}
