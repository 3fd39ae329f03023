package com.welmerex.xpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerex.gaea.client.app.SrvManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSBgLocationHolder;
import com.welmerex.gaea.client.html.js.JSPushInfo;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xloc.service.LocalServiceManager;
import com.welmerex.xpush.core.PushManager;
import com.welmerex.xpush.connect.PushRegistrar;
import com.welmerex.xpush.data.PushInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import com.welmerex.gaea.client.html.js.JScript;

public class EventBroadcastReceiver extends BroadcastReceiver {
	
	//是否允许推送
	public boolean	usePush;
	// 是否在夜间坚持推送
	public boolean usePushNightMode;
	
    // 因为没有任何可显示的 activity 而需要启动，等待的对象
    boolean	openPageReady = true;

	//请稍候进度框
	public static ProgressDialog	pleaseWaitDialog;
	//手机数据销毁进度框
	ProgressDialog bombDialog = null;
	
	final void loadPushSetting(Context context){
		final XmlNode xnSys = SettingLoader.load(
				AppUtil.getFilePath("sys", "setting.xml"), context);
		Logger.debug("xpush---======loadPushSetting======> onReceive==" + xnSys);
		if (xnSys != null) {// 装入应用配置
			XmlNode xn = xnSys.getChild("isusepush");
			if(xn!=null)
				usePush = Boolean.valueOf(xn.getText());
			xn = xnSys.getChild("isusepushnightmode");
			if(xn!=null)
				usePushNightMode = Boolean.valueOf(xn.getText());
			Logger.debug("xpush---======loadPushSetting======> onReceive==" + usePush);
		}
	}
	
	private void bringAppToFront(Context context){
		List<ActivityManager.RunningTaskInfo> run = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(20); // 获取前台窗口
		for (int i = 0; i < run.size(); i++){
			if (AppUtils.getPackageName(context).equals(
					run.get(i).topActivity.getPackageName())){
				System.out.println("后台  "
						+ run.get(i).topActivity.getClassName());
				String atyName = run.get(i).topActivity.getClassName();
				
				// 将应用程序切换到前台（这时的getclass要用现在获得的前台窗体的activity）
				Activity activity = GaeaManager.getTopActivity();
				if (activity != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, null,
							activity, activity.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    		activity.startActivity(intent);
					activity.setVisible(true);
				}
			}
		}
	}
	
	public void cancelNotification(int notifyid, Context context){
		NotificationManager noticman = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifyid >= 0)
			noticman.cancel(notifyid);
		else{
			int logoid = AppUtil.getResourceId(context,
					"R.drawable.exmobi_xpush_logo");
			noticman.cancel(logoid);
		}
	}
	
	public void openMessage(int id, String notification_type) {
		String[] temp = PushManager.store.getPageById(id);

		if (temp != null) {
			OpenPageRequest pg = new OpenPageRequest();
			pg.appId = temp[0];
			pg.pageUrl = temp[1];
			Logger.info("dev@@####===com.fh.xpush.openmessage==xhtml_==" + pg.pageUrl);
			pg.reload = false;
			pg.pageType = 1;

			if (isAppInstalled(pg.appId, GaeaManager.getTopActivity()))// 先看app是否安装，安装了就打开对应的页面
				MessageDispatcher.getInstance().openPage(0, pg, GaeaManager.getTopActivity());
			else// 没装好app
				Toast.makeText(
						GaeaManager.getTopActivity(),StringResources.getString("exmobi_eventbroadcast_noapp",GaeaManager.getTopActivity()),
						Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent(Intent.ACTION_VIEW, null,
					GaeaManager.getTopActivity(), GaeaAndroid.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    		GaeaManager.getTopActivity().startActivity(intent);
		}
	}
	
	public void loadConfig(Context context){
		PushManager.init();
		AppConfig2.getInstance().init2(context, 0, true);// 载入配置文件
		
	}
	
	public void showMessageNotification(Bundle bundle, Context context){
		//取出stanza中的标题
		Long docid =  bundle.getLong("docid", -1);
        int maxid = bundle.getInt("maxid", -1);
        String pushid = bundle.getString("pushid");
		
		//显示一个Notification
        NotificationManager noticman = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

        int logoid = AppUtil.getResourceId(context, "R.drawable.exmobi_xpush_logo");
        CharSequence messageTitle = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_NoticificationMessage"));
        Notification noticfi = new Notification(logoid, messageTitle, System
            .currentTimeMillis());
        noticfi.contentView = new RemoteViews(context.getPackageName(), AppUtil.getResourceId(context, "R.layout.exmobi_xpushnotification"));

        //处理点击通知以后的事情
        Intent notificationIntent = new Intent(context.getApplicationInfo().packageName +
        									   "com.fh.xpush.openmessage");
        if(maxid>-1){
        	bundle.remove("maxid");
        	notificationIntent.replaceExtras(bundle);
        }else{
        	notificationIntent.replaceExtras(bundle);
        }
        PendingIntent contentitem = PendingIntent.getBroadcast(context,maxid>-1?maxid:docid.intValue(),
            notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        noticfi.flags = Notification.FLAG_AUTO_CANCEL | 0x08000000;
        noticfi.contentIntent = contentitem; // 设置PendingIntent
        noticfi.ledOnMS = 5000; // 闪光时间，毫秒
        noticfi.ledARGB = 1;
        
        //根据配置决定如何来震动、响铃
        if(AppConfig2.getSetting()==null)
            loadConfig(context);
        switch(AppConfig2.getSetting().pushNotifyMode)
        {
        case Vibrate:
            noticfi.defaults = Notification.DEFAULT_VIBRATE;
            break;
        case Ring:
            noticfi.defaults = Notification.DEFAULT_SOUND;
            break;
        case Mute:
            noticfi.defaults = Notification.DEFAULT_LIGHTS;
            break;
        case RingAndVibrate:
            noticfi.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
            break;
        default:
            noticfi.defaults = Notification.DEFAULT_SOUND;
            break;
        }
        
        int unReadCount = PushManager.store.getUnreadCount();// 查询数据库内未读消息数量
        CharSequence latestInfo = new String();
        if(unReadCount > 1){
        	Configuration config = context.getResources().getConfiguration();
        	if(config.locale!=null && config.locale.getLanguage()!=null && 
        	   config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
        		latestInfo =  StringResources.getString("exmobi_eventbroadcast_has", context)+" ";
        		latestInfo = latestInfo + "" + unReadCount+" ";
        		latestInfo = latestInfo + StringResources.getString("exmobi_eventbroadcast_newmessage", context);

        	}else{
        		latestInfo =  StringResources.getString("exmobi_eventbroadcast_has", context);
        		latestInfo = latestInfo + "" + unReadCount;
        		latestInfo = latestInfo + StringResources.getString("exmobi_eventbroadcast_newmessage", context);

        	}
			
        }else{
			latestInfo = bundle.getCharSequence("title");
        }
        
        noticfi.setLatestEventInfo(context, latestInfo, "",
            contentitem);
        
        noticman.notify(AppUtil.getResourceId(context, "R.drawable.exmobi_xpush_logo"), noticfi);

	    // 通知当前页面的push回调
        this.onPush(pushid);
	}
	
	public void onPush(String pushid){
		if(AppUtil.isActivityAlive(GaeaManager.getTopGaeaActivity())&&GaeaManager.appContext!=null && 
			 AppUtil.isAppOnForeground(GaeaManager.appContext, GaeaManager.appContext.getPackageName())
			 && GaeaManager.appContext != null
			 && AppUtil.isAppOnForeground(GaeaManager.appContext,
					GaeaManager.appContext.getPackageName())){
			HtmlPage2 curPage = ((PageManager)MessageDispatcher.getInstance().getPageManager(0)).currentStack().getCurrentPage();
			try {
				if(curPage!=null && curPage instanceof HtmlPage){
					HtmlPage htmlPage = (HtmlPage)curPage;
					switch (htmlPage.activeSide) {
						case 0:
							if(htmlPage.mainPage!=null)
								curPage = htmlPage.mainPage;
							break;
						case 1:
							if(htmlPage.leftPage!=null)
								curPage = htmlPage.leftPage;
							break;
						case 2:
							if(htmlPage.rightPage!=null)
								curPage = htmlPage.rightPage;
							break;
						default:
							break;
					}
				}
				if (curPage !=null && curPage.jsEngine!=null && 
					curPage.jsFunctions.get("onpush") != null) {
					JSPushInfo obj = new JSPushInfo();
					if (pushid != null && pushid.length() > 0) {
						String where = "where pushid='" + pushid.replace("'", "''") + "'";
						ArrayList<PushInfo> list = PushManager.store.query(where);
						if (list != null && list.size() > 0) {
							PushInfo tempInfo = list.get(0);
							obj.pushInfo = tempInfo;
						}
					}
					curPage.jsEngine.callJSFunction((Function) curPage.jsFunctions.get("onpush"),
							new Object[] { obj });
				}
			} catch (Exception e) {
				Logger.info("EventBroadcastReceiver---onpush(): " + e.getMessage());
			}
		}
	}
	
	public boolean isAppInstalled(String appId,Context context){
		boolean bb = false;
		
		boolean installed = false;
		ArrayList<AppConfig2> apps = new ArrayList<AppConfig2>();
		apps = SrvManager.scanLocalApps();
		
		if (appId == null || appId.trim().length() == 0) {
			return installed;
		}

		// 先扫描是不是已经安装了这个app
		for (int i = 0; i < apps.size(); i++) {
			if (appId.equals(((AppConfig2) apps.get(i)).appId)) {
				bb = true;// 找得到 说明已经安装
				break;
			}
		}

		if (!bb) {// 没安装，要重新订阅
			new PushRegistrar(GaeaManager.getTopActivity())
					.refreshSubscriptions(GaeaManager.getTopActivity(), appId);
		}else installed = true;
		return installed;
	}
	
	boolean openPushList(boolean openAppList,Context context){
		ArrayList<AppConfig2> apps = new ArrayList<AppConfig2>();
		apps = SrvManager.scanLocalApps();
		
		if(apps!=null){
			int count = apps.size();
			for(int i=0;i<count;i++){
				if(((AppConfig2)apps.get(i)).pushListPage!=null && 
				   ((AppConfig2)apps.get(i)).pushListPage.length()>0 && openAppList &&
				   ((AppConfig2)apps.get(i)).appId.equals(AppConfig2.getInstance().homeAppId)){
					OpenPageRequest req = new OpenPageRequest();
					
					req.appId = ((AppConfig2)apps.get(i)).appId;
					req.pageUrl = AppUtil.resolvePath(req.appId, ((AppConfig2)apps.get(i)).pushListPage, context);
					req.reload = false;
					req.pageType = 1;
					req.source = "pushlist";
					MessageDispatcher.getInstance().openPage(0,req,GaeaManager.getTopActivity());
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void openPageDelayed(Context context){
		OpenPageDelayedHandler openPageHandler = new OpenPageDelayedHandler(this,context);
		openPageHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	public void showDirectNotification(Bundle bundle, Context context){
		//取出stanza中的标题
        String title = bundle.getString("titlehead");
        
		NotificationManager noticman = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int logoid = AppUtil.getResourceId(context, "R.drawable.exmobi_xpush_logo");
		int drectpushid = bundle.getInt("drectpushid");
		String tickerText = title;
		if(tickerText==null)
			tickerText = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_NoticificationMessage"));
		Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+"com.fh.xpush.pressderecttcppush");
		Notification noticfi = new Notification(logoid, tickerText, 
				System.currentTimeMillis());
		
		notificationIntent.removeExtra("titlehead");
		notificationIntent.removeExtra("title");  
		notificationIntent.removeExtra("app"); 
		notificationIntent.removeExtra("immediately");
		notificationIntent.removeExtra("page");	
		notificationIntent.removeExtra("pushmsgtype");	
		notificationIntent.removeExtra("param");
		
		notificationIntent.putExtra("titlehead", bundle.getString("titlehead"));  
		notificationIntent.putExtra("title", bundle.getString("title"));  
		notificationIntent.putExtra("app", bundle.getString("app")); 
		notificationIntent.putExtra("immediately", bundle.getString("immediately"));
		notificationIntent.putExtra("param", bundle.getString("param"));
		notificationIntent.putExtra("pushmsgtype", bundle
    				.getString("pushmsgtype"));
		notificationIntent.putExtra("page", bundle.getString("page"));	
		notificationIntent.putExtra("pushnotifyid", drectpushid);
		PendingIntent contentitem = PendingIntent.getBroadcast(context, drectpushid,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		noticfi.flags = Notification.FLAG_AUTO_CANCEL;
		noticfi.contentIntent = contentitem; // 设置PendingIntent
        noticfi.ledOnMS = 5000; // 闪光时间，毫秒
        noticfi.ledARGB = 1;
        
        //根据配置决定如何来震动、响铃
        if(AppConfig2.getSetting()==null)
            loadConfig(context);
        switch(AppConfig2.getSetting().pushNotifyMode)
        {
        case Vibrate:
            noticfi.defaults = Notification.DEFAULT_VIBRATE;
            break;
        case Ring:
            noticfi.defaults = Notification.DEFAULT_SOUND;
            break;
        case Mute:
            noticfi.defaults = Notification.DEFAULT_LIGHTS;
            break;
        case RingAndVibrate:
            noticfi.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
            break;
        default:
            noticfi.defaults = Notification.DEFAULT_SOUND;
            break;
        }
        
        //普通直达通知不需要处理打开窗口未读消息等数量
        String messageTitle = bundle.getString("title");
        noticfi.setLatestEventInfo(context, title, messageTitle, contentitem);
         
        //显示一个Notification
        noticman.notify(drectpushid, noticfi);
	}
	
	public void openImpressPush(Bundle bundle, Context context){
		ImpressPushHandler openImpressHandler = new ImpressPushHandler(this,context,bundle);
		openImpressHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	public void openPushPage(Bundle bundle, Context context){
		PushPageHandler pushPageHander = new PushPageHandler(this,context,bundle);
		pushPageHander.sendEmptyMessageDelayed(0, 10);
	}
	
	
	@Override
	public void onReceive(Context context, Intent in)
	{
		if(in == null || in.getAction() == null)
			return;
		
		AppUtils.init(context);
		
		Logger.debug("xpush---======EventBroadcastReceiver======> onReceive");
		
		if(AppConfig2.getSetting()==null )
            this.loadPushSetting(context);
		else{
			usePush = AppConfig2.getSetting().usePush;
			usePushNightMode = AppConfig2.getSetting().usePushNightMode;
		}
		
		//开机启动通知条服务
		if(Intent.ACTION_BOOT_COMPLETED.equals(in.getAction()) 
		   || (context.getApplicationInfo().packageName+".com.welmerex.xpush.startBackgroundService").endsWith(in.getAction()))
		{
			// 处在开机，静默状态，PushManager和配置要重新载入
			PushManager.appContext = context.getApplicationContext();
			this.loadConfig(context);
			
			Logger.debug("xpush---======EventBroadcastReceiver======> onReceivepushBOOT_COMPLETED");
			BootHandler bootHandler = new BootHandler(this,context,context);
			bootHandler.sendMessageDelayed(new Message(), 30000);
		}
		else if((context.getApplicationInfo().packageName + "com.fh.xpush.com.welmerex.timer").equals(in.getAction())){
			if (!usePush) {
				Intent service = new Intent("android.intent.action.RUN");
				service.setClass(context, TCPPushService.class);
				service.setAction("osboot");
				context.stopService(service);
			}
			else{
				Calendar calendar = Calendar.getInstance();
				int now = calendar.get(Calendar.HOUR);
				if(calendar.get(Calendar.AM_PM) != Calendar.AM)// 是下午
					now += 12;
				if((now < 23 && now > 6) || usePushNightMode){
					Logger.debug("xpush---EventBroadcastReceiver===> com.fh.xpush.com.welmerex.timer="+ usePush);
	
					// 启动TCPPUSH服务
					Intent service = new Intent("android.intent.action.RUN");
					service.setClass(context, TCPPushService.class);
					service.setAction("osboot");
					service.putExtra("com.welmerex.timer", true);
	
					context.startService(service);
				} else {
					//设定一个时间去发起定时启动
					Intent intentAlarm = new Intent(context, EventBroadcastReceiver.class);
					intentAlarm.setAction(context.getApplicationInfo().packageName + "com.fh.xpush.com.welmerex.timer");
	
					PendingIntent alarmSender = PendingIntent.getBroadcast(context, 999,
							intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
					long firstTime = System.currentTimeMillis();
					firstTime += 60 * 1000;
	
					//一分钟后再次检查
					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC, firstTime, alarmSender);
	
					Logger.debug("xpush---====EventBroadcastReceiver==> com.fh.xpush.com.welmerex.timer=isUsePushNightMode="+ usePushNightMode);
				}
			}
		}
		else if((context.getApplicationInfo().packageName+".com.welmerex.xpush.repeating").endsWith(in.getAction())){
			Calendar calendar = Calendar.getInstance();
			int now = calendar.get(Calendar.HOUR);
			if(calendar.get(Calendar.AM_PM) != Calendar.AM)// 是下午
				now += 12;
			
			Logger.debug("xpush----==onReceive=============EventBroadcastReceiver======> com.welmerex.xpush.repeating111\n nowtime=="+now);

			if((now < 23 && now > 6)||usePushNightMode){
				//先检测服务是否死了，如果活着就不用再启动了。
				Logger.debug("xpush---======EventBroadcastReceiver======> android.intent.action.USER_PRESENT");
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(100); 
				int servicescount = servicelist.size();
				boolean serviceExsit = false;//找不到backgroundservice
				for(int i=0;i<servicescount;i++){
					ActivityManager.RunningServiceInfo service = servicelist.get(i);

					if(service.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0&&
						(context.getApplicationInfo().packageName+":push").equals(service.process)){
						//找得到BackgroundService,服务活着
						serviceExsit = true;
						break;
					}
				}
				if(!serviceExsit){
					if (usePush) {
						Intent service = new Intent("android.intent.action.RUN");
						service.setClass(context, BackgroundService.class);
						service.setAction("osboot");
						context.startService(service);
					}
				}
				else{
					if (usePush) {
						Intent service = new Intent("android.intent.action.RUN");
						service.setClass(context, BGForPushService.class);
						context.startService(service);
					}
				}
			}else{
				if (usePush) {
					Intent service = new Intent("android.intent.action.RUN");
					service.putExtra("relesseWakeLock", true);
					service.setClass(context, BackgroundService.class);
					service.setAction("osboot");
					context.startService(service);
				}
			}
		}
		else if((context.getApplicationInfo().packageName+".restartpusherver").endsWith(in.getAction())){
			//重启push服务
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(100); 
			int servicescount = servicelist.size();
			for(int i=0;i<servicescount;i++){
				ActivityManager.RunningServiceInfo service = servicelist.get(i);
				
				if(service.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0||
						(context.getApplicationInfo().packageName+":push").equals(service.process)){
					
					//先释放自己
					PushManager.state="";
					
					Intent intentstart = new Intent("android.intent.action.RUN");
					intentstart.setClass(context, BackgroundService.class);
					intentstart.setAction("osboot");
					context.stopService(intentstart);

					Intent intentstart2 = new Intent("android.intent.action.RUN");
					intentstart2.setClass(context, TCPPushService.class);
					intentstart2.setAction("osboot");
					context.stopService(intentstart2);

					android.os.Process.killProcess(service.pid);
					break;	
				} 			
			}
			if (usePush) {
				Intent service = new Intent("android.intent.action.RUN");
				service.setClass(context, BackgroundService.class);
				service.setAction("osboot");
				context.startService(service);
			}
		}
		else if (in.getAction().equalsIgnoreCase("android.intent.action.USER_PRESENT")) {	
			Logger.debug("xpush---======EventBroadcastReceiver======> android.intent.action.USER_PRESENT");
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(100); 
			List<ActivityManager.RunningAppProcessInfo> list =  manager.getRunningAppProcesses();
			
			int servicescount = servicelist.size();
			boolean serviceExsit = false;//找不到backgroundservice 或者 push進程
			for(int i=0;i<servicescount;i++){
				ActivityManager.RunningServiceInfo service = servicelist.get(i);

				if(service.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0 ||
						(context.getApplicationInfo().packageName+":push").equals(service.process)){
					//找得到BackgroundService
					serviceExsit = true;
					break;
				}
			}
			
			// 找到服务后再确认push进程还在
			if(serviceExsit){
				servicescount = list.size();
				serviceExsit = false;
				for(int i=0;i<servicescount;i++){
					if(list.get(i).processName.equalsIgnoreCase(context.getApplicationInfo().packageName+":push")){
						serviceExsit = true;
						break;
					}
				}
			}
			
			if(!serviceExsit && usePush){
				Intent service = new Intent("android.intent.action.RUN");
				service.setClass(context, BackgroundService.class);
				service.setAction("osboot");
				context.startService(service);
			}
		}
		else if(((context.getApplicationInfo().packageName+"com.fh.xpush.openmessage")).endsWith(in.getAction())){
				Logger.info("dev@@####===com.fh.xpush.openmessage");

				Long docid =  in.getLongExtra("docid",-1); 
				int maxid = in.getIntExtra("maxid", -1);
				if(docid> -1){
					Logger.info("dev@@####===com.fh.xpush.openmessage==docid=="+docid);

					PushInfo receiveInfo = new PushInfo();//接收过来的pushinfo
		    		receiveInfo.title = in.getStringExtra("title");//标题
		    		receiveInfo.channel = in.getStringExtra("channel");//获得频道
		    		receiveInfo.docId= in.getLongExtra("docid",-1);

					PushManager.messageOpener.open(receiveInfo,context.getApplicationContext());
				}
				else if(maxid > -1){
					Logger.info("dev@@####===com.fh.xpush.openmessage==maxid=="+maxid);
					cancelNotification(-1,context);
					
		            MaxIdHandler maxIdHandler = new MaxIdHandler(this,in);
		            maxIdHandler.sendEmptyMessageDelayed(1, 100);
				}
				else{
					cancelNotification(-1,context);

					if (GaeaManager.getTopActivity() == null) {
						Intent intentOpen = new Intent(Intent.ACTION_MAIN);
						intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentOpen.setClass(context.getApplicationContext(),
								WelcomActivity.class);
						if (openPushList(false,GaeaManager.getTopActivity()))
						{
							intentOpen.putExtra("showpushlist", true);
							context.startActivity(intentOpen);
							return;
						}
						else {
							context.startActivity(intentOpen);
							this.openPageReady = false;
						}
					}

					Logger.info("dev@@####startActivity openPage===com.fh.xpush.openmessage==openPage==");
					this.openPageDelayed(context);
				}
		}else if(((context.getApplicationInfo().packageName+"com.fh.xpush.derecttcppush")).endsWith(in.getAction())){
			Logger.info("dev@@####===com.fh.xpush.derecttcppush");

			String drectPushType = in.getStringExtra("pushmsgtype");
			String jsonStr = in.getStringExtra("pushmsgcontent");
			String titlehead="",title="",app="",page="",immediately="0";
			String param="",appid="",appversion="";
			int pushnotifyid= AppUtil.parseInt(in.getStringExtra("drectpushid"), -1);
			Bundle bundle = new Bundle();
        	JSONObject json = null;
        	try {
        		json = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

        	
        	if (json != null) {
        		try {
	    			titlehead = json.getString("titlehead");
	    		} catch (JSONException e) {}
        		try {
	    			title = json.getString("title");
	    		} catch (JSONException e) {}
        		try {
	    			app = json.getString("app");
	    		} catch (JSONException e) {}
        		try {
	    			page = json.getString("page");
	    		} catch (JSONException e) {}
        		try {
	    			immediately = json.getString("immediately");
	    		} catch (JSONException e) {}
        		try {
	    			appid = json.getString("appid");
	    		} catch (JSONException e) {}
        		try {
	    			appversion = json.getString("appversion");
	    		} catch (JSONException e) {}
        		
        		try {
	    			param = json.getString("param");
	    			HashMap<String,String> map = new HashMap<String,String>();
	    			JSONArray jsArray = new JSONArray(param);
	    			for(int index=0;index<jsArray.length();index++){
	    				String temp = jsArray.getString(index);
	    				String key = temp.substring(0,temp.indexOf("="));
	    				String value = temp.substring(temp.indexOf("=")+1);
	    				if(key!=null && key.length()>0){
	    					map.put(key,value);
	    				}
	    			}
	    			JSONObject paramjson = new JSONObject(map);
	    			
	    			if(titlehead!=null && titlehead.length()>0)
	    				paramjson.put("titlehead", titlehead);
                	if(title!=null && title.length()>0)
                		paramjson.put("title", title);
	    			param = paramjson.toString();
	    		} catch (JSONException e) {
	    			// { , }格式的数据
	    			param = in.getStringExtra("param");
	    			if(param!=null && param.length()>0){
	    				try {
							JSONObject paramjson = new JSONObject(param);
							if(titlehead!=null && titlehead.length()>0)
	    						paramjson.put("titlehead", titlehead);
                        	if(title!=null && title.length()>0)
                        		paramjson.put("title", title);
                        	param = paramjson.toString();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
	    			}else{
	    				JSONObject paramjson = new JSONObject();
	    				try {
							if(titlehead!=null && titlehead.length()>0)
								paramjson.put("titlehead", titlehead);
                        	if(title!=null && title.length()>0)
                        		paramjson.put("title", title);
                        	param = paramjson.toString();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
	    			}
	    		} catch (Exception e) {}
			}

        	bundle.putString("titlehead", titlehead);  
        	bundle.putString("title", title);  
        	bundle.putString("app", app); 
        	bundle.putString("immediately", immediately);
        	bundle.putString("page", page);	
        	bundle.putString("pushmsgtype", drectPushType);	
        	bundle.putString("param", param);	
        	bundle.putInt("drectpushid",pushnotifyid);
                	
        	if(AppUtil.isActivityAlive(GaeaManager.getTopGaeaActivity())&&GaeaManager.appContext!=null && 
   			   AppUtil.isAppOnForeground(GaeaManager.appContext, GaeaManager.appContext.getPackageName())){
	        	HtmlPage2 htmlpage = ((PageManager)MessageDispatcher.getInstance().getPageManager(0)).currentStack().getCurrentPage();
	        	if(htmlpage!=null && htmlpage instanceof HtmlPage){
					HtmlPage htmlPage = (HtmlPage)htmlpage;
					switch (htmlPage.activeSide) {
						case 0:
							if(htmlPage.mainPage!=null)
								htmlpage = htmlPage.mainPage;
							break;
						case 1:
							if(htmlPage.leftPage!=null)
								htmlpage = htmlPage.leftPage;
							break;
						case 2:
							if(htmlPage.rightPage!=null)
								htmlpage = htmlPage.rightPage;
							break;
						default:
							break;
					}
	        	}
	    		
	    		try{
			        // 调用push回调
		            JSONObject jsonData = new JSONObject();

					jsonData.put("type", drectPushType);
	    			jsonData.put("titlehead", titlehead);
	    			jsonData.put("title", title);
	    			jsonData.put("app",app);
	    			jsonData.put("immediately", immediately);
	    			jsonData.put("page", page);
	    			
	    			JSONObject tempjson = null;
	    			JSONArray tempjsArray = null;
	    			if(param!=null){
			    		try {
			    			tempjson = new JSONObject(param);
						} catch (JSONException e) {
							try {
				    			tempjsArray =  new JSONArray(param);
							} catch (JSONException e2) {
								// 既不是对象也不是数组，按字符串传递
							}
						}
	    			}
	    			
	    			if(tempjson!=null){
		    			jsonData.put("param", tempjson);
		    		}else if(tempjsArray!=null){
		    			jsonData.put("param", tempjsArray);
		    		}else if(param!=null){
		    			jsonData.put("param", param);
		    		}

		    		boolean socTrace = false;
		    		if(htmlpage.socTracker!=null){
		    			htmlpage.socTracker.handlePush(
		    				jsonData.toString()
		    				);
						if(htmlpage.socTracker.tracing){
							socTrace = true;
						}
		    		}
		    		Function fun = (Function)htmlpage.jsFunctions.get("onpush");
		    		if(htmlpage!=null && htmlpage.jsEngine!=null && fun!=null){
			            String innertempstring = jsonData.toString();
			            Object nativejson = JScript.parseJson(innertempstring);
						htmlpage.jsEngine.callJSFunction(fun,new Object[]{nativejson});
						return;
		    		}else if(socTrace)
		    			return;
		    		
	    		}catch (Exception e) {
					Logger.info("EventBroadcastReceiver---onpush(): "+ e.getMessage());
				} 
	    		
        	}
        	
        	if(drectPushType!=null&& drectPushType.equalsIgnoreCase("Notify"))
        	{
        		Logger.info("dev@@####===com.fh.xpush.derecttcppush==drectPushType=="+drectPushType);

        		if (GaeaManager.getTopActivity() == null
        				&&bundle.getString("immediately").equalsIgnoreCase("1")) {
        			Intent intentOpen = new Intent(Intent.ACTION_MAIN);
        			intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intentOpen.setClass(context.getApplicationContext(),
        					WelcomActivity.class);

        			// 启动一个新的activity
        			context.startActivity(intentOpen);
        		}

        		showDirectNotification(bundle,context);
        	}else if(drectPushType!=null&& drectPushType.equalsIgnoreCase("App"))
        	{				
        		if (GaeaManager.getTopActivity() == null
				&&bundle.getString("immediately").equalsIgnoreCase("1")) {
    			Intent intentOpen = new Intent(Intent.ACTION_MAIN);
    			intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intentOpen.setClass(context.getApplicationContext(),
    					WelcomActivity.class);

    			// 启动一个新的activity
    			context.startActivity(intentOpen);
        		}
				if(bundle.getString("immediately").equalsIgnoreCase("1")){
					Logger.info("dev@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==immediately=="+immediately);
					openPushPage(bundle,context);
				}
				showDirectNotification(bundle,context);
			}else if(drectPushType!=null&& 
  				 	 drectPushType.equalsIgnoreCase("appinstall")){
				try {
					JSONObject paramjson = new JSONObject();
					if(title!=null && title.length()>0)
						paramjson.put("title", title);
					if(appid!=null && appid.length()>0)
						paramjson.put("appid", appid);
					if(appversion!=null && appversion.length()>0)
						paramjson.put("appversion", appversion);
					paramjson.put("pushnotifyid", pushnotifyid);
					param = paramjson.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				bundle.putString("param", param);	
				showDirectNotification(bundle,context);
        	}
		}else if(((context.getApplicationInfo().packageName+"com.fh.xpush.pressderecttcppush")).endsWith(in.getAction())){
				Logger.info("dev@@####===com.fh.xpush.pressderecttcppush");

				String drectPushType = in.getStringExtra("pushmsgtype");

	        	Bundle bundle = new Bundle();
	        	String titlehead = in.getStringExtra("titlehead")!=null?in.getStringExtra("titlehead"):"";
	        	String title = in.getStringExtra("title")!=null?in.getStringExtra("title"):"";
	        	String app = in.getStringExtra("app")!=null?in.getStringExtra("app"):""; 
	        	String page = in.getStringExtra("page")!=null?in.getStringExtra("page"):"";
	        	String immediately = in.getStringExtra("immediately")!=null?in.getStringExtra("immediately"):"0";
	        	String param = in.getStringExtra("param")!=null?in.getStringExtra("param"):"";
	        	String cleartype = in.getStringExtra("cleartype")!=null?in.getStringExtra("cleartype"):"1";
	        	int pushnotifyid = in.getIntExtra("pushnotifyid", -1);
	        	
	        	bundle.putString("titlehead", titlehead);  
	        	bundle.putString("title", title);  
	        	bundle.putString("app", app); 
	        	bundle.putString("immediately", immediately);
	        	bundle.putString("page", page);	
	        	bundle.putString("pushmsgtype", drectPushType);	
	        	bundle.putString("param", param);	

	        	if(!cleartype.equals("0")){
	        		cancelNotification(pushnotifyid,context);
				}
				PushManager.store.markRead(pushnotifyid);
	                
	        	if(drectPushType!=null&& drectPushType.equalsIgnoreCase("Notify"))
	        	{
	        		// 没有activity就启动欢迎页，不在前台就切换到前台
	        		if (GaeaManager.getTopActivity() == null) {
	        			Intent intentOpen = new Intent(Intent.ACTION_MAIN);
	        			intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			intentOpen.setClass(context.getApplicationContext(),
	        					WelcomActivity.class);
	        			context.startActivity(intentOpen);
	        		}
	        		else
	        		{
	        			if(!AppUtil.isAppOnForeground(context,context.getPackageName())){
	        				bringAppToFront(context);
	        			}
	        		}
	        	}else if(drectPushType!=null&& drectPushType.equalsIgnoreCase("App"))
	        	{
	        		//app带指定的窗口信息，要处理页面的打开
	        		// 没有activity就启动欢迎页，不在前台就切换到前台
	        		if (GaeaManager.getTopActivity() == null) {
	        			Intent intentOpen = new Intent(Intent.ACTION_MAIN);
	        			intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			intentOpen.setClass(context.getApplicationContext(),
	        					WelcomActivity.class);
	        			context.startActivity(intentOpen);
	        		}else{
	        			if(!AppUtil.isAppOnForeground(context,context.getPackageName())){
	        				bringAppToFront(context);
	        			}
	        		}

					openPushPage(bundle,context);
	        	}
		}
		else if(((context.getApplicationInfo().packageName+"com.fh.xpush.derecttcppush.bomb")).endsWith(in.getAction())){			
			Logger.debug("bomb短信收到");
			Activity torun = GaeaManager.getTopActivity();
			if(torun!=null){
				bombDialog = new ProgressDialog(torun);
				bombDialog.setIcon(AppUtil.getResourceId(context, "R.drawable.exmobi_msgbox_tip"));
				bombDialog.setTitle(AppUtil.getResourceId(context, "R.string.exmobi_res_msg_tip"));
				bombDialog.setMessage(torun.getText(AppUtil.getResourceId(context,
								"R.string.exmobi_res_msg_deletedata")));
				bombDialog.setCancelable(false);
				bombDialog.show();
			}
			Handler mHandler = new Handler(new BombExitCallback(this,context));
			BombRunnable bombRuannable = new BombRunnable(this,context,mHandler);
			Thread bombT = new Thread(bombRuannable);
			bombT.start();
		}
		else if(in.getAction().equals(Intent.ACTION_SHUTDOWN))
		{
			// 关机
			Long recentmobileb=TrafficStats.getMobileRxBytes();
			Long incrementtotalmobiletraffic=TrafficStats.getMobileTxBytes(); 

 			// 本次 3G流量 = 接收+发送
			Long totalmobileb =  recentmobileb+incrementtotalmobiletraffic;
			Long tempb = (Long)ActivityUtil.loadPreference(context.getApplicationContext(),"incMobileRTbytes",Long.valueOf(0));
			tempb = tempb + totalmobileb;//加上上次的
			ActivityUtil.savePreference2(context.getApplicationContext(),"incMobileRTbytes",Long.valueOf(tempb));
			
			Logger.trace("TCPPUSH正在关机...."+tempb);
		}
		else if(in.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{
			Logger.trace("TCPPUSH网络状态已经改变");
 
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(100); 
			int servicescount = servicelist.size();
			boolean serviceExsit = false;
			for(int i=0;i<servicescount;i++){
				ActivityManager.RunningServiceInfo service = servicelist.get(i);

				if(service.service.toString().indexOf("com.welmerex.xpush.TCPPushService")>0){
					//找得到TCPPushService
					serviceExsit = true;
					break;
				}
			}
			
			if(usePush&&serviceExsit){
				Intent service = new Intent("android.intent.action.RUN");
				service.setClass(context, TCPPushService.class);
				service.setAction("osboot");
				service.putExtra("com.welmerex.tcppush.net.change", true);
				context.startService(service);
			} 			
			
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo gprsInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// 没有对应网卡的设备上 getNetworkInfo 返回 null
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
			NetworkInfo.State gprs = gprsInfo != null ? gprsInfo.getState() : null;
			
			PackageManager pm = context.getPackageManager();
			int uid = 0;
			try{
				ApplicationInfo ai = pm.getApplicationInfo(context.getApplicationInfo().packageName,PackageManager.GET_ACTIVITIES);
				uid = ai.uid;
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			
			Long increUidTraffic = 0L;
			Long myUidTraffic = TrafficStats.getUidRxBytes(uid)+TrafficStats.getUidTxBytes(uid);
			Long tempMyUidTraffic = (Long)ActivityUtil.loadPreference(context.getApplicationContext(),"myUidRTbytes",myUidTraffic);
			String myUidNetStatus = ActivityUtil.getPreference(context.getApplicationContext(), "myUidNetworkStatus", "");
			
			String netStatus = "";
			if(myUidTraffic != tempMyUidTraffic){
				if(myUidTraffic-tempMyUidTraffic>0){
					increUidTraffic =  myUidTraffic-tempMyUidTraffic;
				}
			}
			ActivityUtil.savePreference2(context.getApplicationContext(),"myUidRTbytes",myUidTraffic);
			
			if (wifi!=null && gprs!=null && 
				NetworkInfo.State.CONNECTED != wifi && 
				NetworkInfo.State.CONNECTED == gprs) { // 手机网络连接成功
				Logger.trace("TCPPUSH手机2G/3G网络连接成功");
				netStatus = "GPRS";
				ActivityUtil.savePreference2(context.getApplicationContext(),
						"myUidNetworkStatus", netStatus);
			} else if (wifi!=null && gprs!=null && 
					   NetworkInfo.State.CONNECTED != wifi && 
					   NetworkInfo.State.CONNECTED != gprs) {// 手机没有任何的网络
				Logger.trace("TCPPUSH没有任何的网络");
			} else if ((wifi!=null && NetworkInfo.State.CONNECTED == wifi))// 无论Gprs怎么样，只要是Wifi,就马上连接
			{
				Logger.trace("TCPPUSHWifi网络连接成功");
				netStatus = "WIFI";
				ActivityUtil.savePreference2(context.getApplicationContext(), 
						"myUidNetworkStatus", netStatus);
			} 
			
			if(!myUidNetStatus.equals(netStatus) && 
			   netStatus.equals("WIFI")){
				//切换到WIFI时累计UID里的GPRS流量
				Long tempgprsUidTraffic = 
					(Long)ActivityUtil.loadPreference(context.getApplicationContext(),
						"incUidRTbytes",
						increUidTraffic);
				tempgprsUidTraffic += increUidTraffic;
				ActivityUtil.savePreference2(context.getApplicationContext(),
						"incUidRTbytes",
						tempgprsUidTraffic);
				Logger.trace("TCPPUSH---totalGPRSUIdByte==="+tempgprsUidTraffic);
			}
			//本次总广播增加流量+上次
			ActivityUtil.savePreference2(context.getApplicationContext(),"incTotalUidRTbytes",increUidTraffic+tempMyUidTraffic);
			Logger.trace("TCPPUSH---totalUIdByte==="+(increUidTraffic+tempMyUidTraffic));
			Logger.trace("TCPPUSH---netStatus==wifiState=="+wifi+"-mobileState-"+gprs+"=netType="+netStatus);

			boolean wifiOrPhone = false;
			if(!netStatus.equals("")){
				wifiOrPhone = true;
			}
			
			if(wifiOrPhone){
				boolean serviceIsActive = false;
				
				AppConfig2.getInstance().loadDeviceInfo(context);
				
				String apnPushStr = ActivityUtil.getPreference(context, "apnName"+AppConfig2.apnName, "");
				
				if(AppConfig2.apnName != null && 
				   AppConfig2.apnName.length()>0 && apnPushStr.length()>0 && 
				   AppConfig2.apnName.equals(apnPushStr)){// apn匹配存储
					serviceIsActive = true;
					ActivityUtil.savePreference2(context, "isApnPush","true");
				}else if(ActivityUtil.getPreference(context, "isApnPush","false").equals("true")){
					serviceIsActive = true;
				}
				
				if(serviceIsActive){
					// 用一个新线程处理apn push
					ApnPushThread apnPushT = new ApnPushThread(this,context);
					apnPushT.start();
				}
			}
		}
		else if((context.getApplicationInfo().packageName + "com.fh.xpush.openmessage.deleteall").endsWith(in.getAction())){
			new Thread(new DeleteMessagesRunnable(this,context,in)).start();
		}
		else if((context.getApplicationInfo().packageName + "com.fh.xpush.tonotification").endsWith(in.getAction())){
			showMessageNotification(in.getExtras(),context);
		}else if(in.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
			//SD卡加载完成,重新启动服务
			Intent service = new Intent("android.intent.action.RUN");
			service.setClass(context, BackgroundService.class);
			service.setAction("osboot");
			context.stopService(service);

			if(usePush){
				service.setClass(context, BackgroundService.class);
				service.setAction("osboot");
				context.startService(service);
			}
		}else if(in.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
			//SD卡拔掉，停止服务
			Intent service = new Intent("android.intent.action.RUN");
			service.setClass(context, BackgroundService.class);
			service.setAction("osboot");
			context.stopService(service);
		}else if((context.getApplicationInfo().packageName + "com.fh.xpush.toshowdialog").endsWith(in.getAction())){
			if(pleaseWaitDialog == null || 
			   !pleaseWaitDialog.getContext().equals(GaeaManager.getTopActivity())){
				if(pleaseWaitDialog != null){
					pleaseWaitDialog.dismiss();
					pleaseWaitDialog = null;
				}
				
				if(GaeaManager.getTopActivity() != null){
					pleaseWaitDialog = new  ProgressDialog(GaeaManager.getTopActivity());
				}else {
					pleaseWaitDialog = new  ProgressDialog(context);
				}
				pleaseWaitDialog.setProgressStyle(0);
				pleaseWaitDialog.setCancelable(false);
				pleaseWaitDialog.setMessage(
						StringResources.getString("exmobi_backgroundservice_pleasewait", context));
			}
			if(GaeaManager.getTopActivity() != null){
				if(!pleaseWaitDialog.isShowing()) pleaseWaitDialog.show();
			}
		}else if((context.getApplicationInfo().packageName + "com.fh.xpush.todismissdialog").endsWith(in.getAction())){
			if(pleaseWaitDialog == null) return;

			try{
				pleaseWaitDialog.dismiss();
	        }catch(java.lang.IllegalArgumentException e){
	            Logger.debug("EventBroadcastReceiver---onReceive():line 202,java.lang.IllegalArgumentException!");
	        }finally{
	        	pleaseWaitDialog = null;
	        }
			
		}else if(((context.getApplicationInfo().packageName + "com.fh.xpush.derecttcppush.locationtask")).endsWith(in.getAction())){
			Logger.info("dev@@####===com.fh.xpush.derecttcppush.locationtask");
			String locationTasktType = in.getStringExtra("locationtasktype");
			String locationTaskContent = in.getStringExtra("pushmsgcontent");
			String drectPushid = in.getStringExtra("drectpushid");
 
			if (locationTasktType != null && locationTasktType.length() > 0) {
				LocalServiceManager.getInstance().init(context);
				if (locationTasktType.equalsIgnoreCase("location")) {
					if (locationTaskContent != null
							&& locationTaskContent.length() > 0) {
						String taskid = null;
						JSONObject tempjson = null;
						try {
							tempjson = new JSONObject(locationTaskContent);
							taskid = tempjson.getString("taskId");
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						JSBgLocationHolder.getInstance().startImmediateLocation(
								taskid, context, null, true);
					}
				} else if (locationTasktType.equalsIgnoreCase("getlocationtask")) {
					JSBgLocationHolder.getInstance().queryTask(locationTaskContent, context);
				} else if (locationTasktType.equalsIgnoreCase("uploadlog")) {
					JSBgLocationHolder.getInstance().uploadXLocLog(locationTaskContent, context);
				}
			}
		}else if((context.getApplicationInfo().packageName + "com.fh.xpush.impressderectpush")
				  .endsWith(in.getAction())){
			String type = in.getStringExtra("nofification_type");
			boolean isMutiTalker = in.getBooleanExtra("Intro_Is_Muti_Talker",true);
			String fromUserName = in.getStringExtra("Main_FromUserName");
			String sessionName = in.getStringExtra("Main_Session");
			int msgType = in.getIntExtra("MainUI_User_Last_Msg_Type",0);
			
			if (GaeaManager.getTopActivity() == null) {
				Intent intentOpen = new Intent(Intent.ACTION_MAIN);
				intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentOpen.setClass(
						context.getApplicationContext(),
						WelcomActivity.class);

				// 启动一个新的activity
				context.startActivity(intentOpen);
			}

			Bundle bundle = new Bundle();
			bundle.putString("nofification_type", type);
			bundle.putBoolean("Intro_Is_Muti_Talker", isMutiTalker);
			bundle.putString("Main_FromUserName", fromUserName);
			bundle.putString("Main_Session", sessionName);
			bundle.putInt("MainUI_User_Last_Msg_Type", msgType);
			openImpressPush(bundle,context);
		}
	}
	
}
