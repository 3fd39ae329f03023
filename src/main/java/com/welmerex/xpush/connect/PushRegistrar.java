/*
 * Drives push registration and topic subscription for the app. Each entry point reloads the push
 * server address from the package's shared preferences when the static PushManager values are
 * unset, then either posts a register request or hands a subscribe request to RequestManager.
 * Register replies go to RegisterCallback, which reads and clears the flags kept here and may call
 * sendRegister again. One progressDialog is shared by all flows: each flow that shows progress
 * first dismisses and drops the previous dialog before showing its own. stopPushServices cancels
 * the timer alarms and stops the background push services when push is not enabled.
 */
package com.welmerex.xpush.connect;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;

import com.welmerex.gaea.client.app.RequestManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.view.LoadingDialog;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.core.HeaderUtil;
import com.welmerex.xpush.core.PollState;
import com.welmerex.xpush.core.PushManager;
import com.welmerex.xpush.core.RegisterRequest;
import com.welmerex.xpush.data.PapnInfo;
import com.welmerex.xpush.data.Subscription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Function;

public class PushRegistrar {

	/**
	 * Public fields are read and written from other classes as well; pushMode is set by
	 * RegisterCallback to 1 for UDP or POLL, 0 for SMS and 4 for an empty push-type header.
	 */
	public List items = null;
	public int pushMode;
	public boolean enabledFlag;
	public boolean started;
	public boolean registering;
	public boolean busy;
	/**
	 * Set by registerAsync; CallbackHandler runs it, and while it is non-null RegisterCallback
	 * does not start a follow-up registration.
	 */
	public Function pendingCallback;
	public boolean listPending;
	public Function listCallback;
	public Function topicCallback;
	
	/**
	 * Shared across register, list and topic flows; a new flow with progress replaces whatever
	 * dialog is still showing.
	 */
	LoadingDialog progressDialog;
	
	private boolean showProgress;
	private boolean showListProgress;
	private boolean showTopicProgress;
	Context context;
	
	public PushRegistrar(Context context)
	{
		this.context=context;
	}
	/**
	 * Each cancel only matches a PendingIntent built with the same action and request code, so
	 * these must stay identical to where the alarms are scheduled; code 999 with the timer action
	 * matches the one RegisterCallback cancels.
	 */
	private void stopPushServices(Context context){
		Intent intent = new Intent();
		intent.setAction(context.getPackageName()+".com.welmerex.xpush.startBackgroundService");
		PendingIntent sender = PendingIntent.getBroadcast(context,
				0, intent, 0);

		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		intent = new Intent();
		intent.setAction(context.getPackageName()+"com.fh.xpush.com.welmerex.timer");
		PendingIntent sender2 = PendingIntent.getBroadcast(context,
				999, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender2);
		Logger.log("xpush============> toStopAlarm");
		// Cleared before the services are stopped, so that the polling flag is already off when
		// they go down.
		PollState.active = false;
		// istry is set to false before the scan, so the loop runs a single pass over the running
		// services.
		boolean istry = true;
		while (istry) {
			ActivityManager selfActivityManager = (ActivityManager) this.context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first 100 running services are returned; a push service beyond that count
			// is not found.
			List<ActivityManager.RunningServiceInfo> runningServices = selfActivityManager
					.getRunningServices(100);// 获取所有服务列表
			int serviceSize = runningServices.size();
			istry = false;
			for (int i = 0; i < serviceSize; i++) {
				ActivityManager.RunningServiceInfo serviceInfo = runningServices
						.get(i);// 取出当前服务

						Logger.log("xpush----running service name==="
								+ serviceInfo.getClass().toString());
						Logger.log("xpush----running service name==="
								+ serviceInfo.service.toString());
						// A service matches when its component string contains the class name
						// after the first character, or when it runs in the package's ":push"
						// process; a service in that process matches both checks, so both services
						// are stopped and the pid is killed twice.
						if (serviceInfo.service.toString().indexOf(
								"com.welmerex.xpush.BackgroundService") > 0
								|| (this.context.getApplicationInfo().packageName + ":push")
										.equals(serviceInfo.process)) {
							Intent i2 = new Intent(Intent.ACTION_RUN);
							i2.setClass(this.context, BackgroundService.class);
							i2.setAction("osboot");
							this.context.stopService(i2);
							Process.killProcess(serviceInfo.pid);
						}
						if (serviceInfo.service.toString().indexOf(
								"com.welmerex.xpush.TCPPushService") > 0
								|| (this.context.getApplicationInfo().packageName + ":push")
										.equals(serviceInfo.process)) {
							Intent i3 = new Intent(Intent.ACTION_RUN);
							i3.setClass(this.context, TCPPushService.class);
							i3.setAction("osboot");
							this.context.stopService(i3);
							Process.killProcess(serviceInfo.pid);
						}
					}

			}
	}
			
			
		/**
		 * Entry point for automatic registration: sets up networking, restores the push server
		 * values and then registers or shuts push down.
		 */
		public void start2() {
			 SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
				     Context.MODE_PRIVATE);
			boolean vpnSatus = (Boolean)ActivityUtil.loadPreference(context, "vpnstatus", false);
			Logger.log("xpush---TCPPUSH===vpnSatus===="+vpnSatus);
			// When the stored "vpnstatus" preference is false, the network stack is reset and
			// reinitialised before any request; when true it is left as is.
			if(!vpnSatus)
			{
		    RequestManager rm = new RequestManager();
			rm.resetNetwork(context);
			rm.initNetwork(context);
			}
			// serverVersion being null marks that the prefs have not been loaded into PushManager
			// yet in this process.
			if (PushManager.serverVersion == null) {
				
				PushManager.serverVersion = sp.getString("pushServerVersion", "");
				String temp = "";
				String temp2 = "";
				if(AppConfig2.deviceInfo != null && AppConfig2.deviceInfo.length()>0){
					 temp = sp.getString(AppConfig2.deviceInfo+"", "");
					 temp2 = sp.getString(AppConfig2.deviceInfo+"", "");
				}
				if (temp.length() > 0) {
					PushManager.pnsUrl = temp;
					PushManager.sslPnsUrl = temp2;
				} else {
					PushManager.pnsUrl = sp.getString("pushPNSUrl", "");
					PushManager.sslPnsUrl = sp.getString("pushSslPNSUrl", "");
				}
				PushManager.subscribed = sp.getBoolean("pushSubscribed", false);
			}
			boolean issuporttcppush=(Boolean)ActivityUtil.loadPreference(context, "issuporttcppush", false);		
			// TCP mode from PushManager or the stored preference, and UDP mode with push enabled,
			// both register with an empty pageId, which sendRegister turns into type "UDP"; only
			// when neither holds are the alarms and services torn down.
			if (PushManager.useTcp||issuporttcppush) {
				Logger.log("xpush---TCPPUSH===toPushServerRegister==TCP==");
				sendRegister("", null, false);
			} else {
				if(AppConfig2.getSetting().usePush&&!PushManager.useTcp){
					Logger.log("xpush---TCPPUSH===toPushServerRegister==UDP==");
					 sendRegister("", null, false);
				}else{
					stopPushServices(context);
				}
			}
		}
		
		/**
		 * Re-subscribes a page to every known papn whose id equals the first element of one of
		 * that page's topic entries; each entry is a String array.
		 */
		public void refreshSubscriptions(Context context, String pageId){
			List papns = PushManager.subscriptionStore.getPapns();	
			List topics = PushManager.subscriptionStore.getTopics(pageId);
			List list = new ArrayList();
			if (topics != null) {
				// Nested scan: a papn matched by two topic entries yields two Subscription objects
				// with the same id.
				for (Iterator iter = papns.iterator(); iter.hasNext();) {				
					PapnInfo papn = (PapnInfo) iter.next();
					for(int i = 0 ; i< topics.size(); i++){
						String[] temp = (String[]) topics.get(i);
						if( temp[0].equals(papn.id)){
							
							Subscription subs = new Subscription();
							subs.id = temp[0];							
							list.add(subs);
						}
					}
				}

			}
			// Nothing is sent when the page has no topics or none match.
			if(list.size() > 0){
			   this.sendSubscriptions(list,false,pageId);
			}
		}

		/**
		 * Marks the registrar busy until RegisterCallback clears it, then registers under pageId;
		 * papnids is not read here.
		 */
		public void startSubscribe(Context context, String pageId, ArrayList papnids, Function cb, boolean progress) {
			busy = true;
		
			if(progress){
				if(this.progressDialog!=null)
				{
					this.progressDialog.dismiss();
					this.progressDialog=null;
				}		
				this.progressDialog = new LoadingDialog(GaeaManager.getTopActivity()!=null?GaeaManager.getTopActivity():this.context);
				this.progressDialog.show();
			}
			sendRegister(pageId,cb, progress);
		}
		
		/**
		 * Only sets the started flag; the other arguments are not read.
		 */
		public void markStarted(Context context, Function cb, boolean progress) {
			started = true;
		}
		
		/**
		 * Posts a register request; the reply, including dismissal of the progress dialog when
		 * progress is true, is handled by RegisterCallback.
		 */
		public void sendRegister(String pageId,Function cb,boolean progress) {
			
			String pnsurl = PushManager.pnsUrl;
			// An empty or null pnsUrl triggers a reload of the server values from prefs before the
			// URL is built.
			if (pnsurl == null || pnsurl.length() <= 0) {

				SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
					     Context.MODE_PRIVATE);
				PushManager.serverVersion = sp.getString("pushServerVersion", "");
				String temp = "";
				String temp2 = "";
				if(AppConfig2.deviceInfo != null && AppConfig2.deviceInfo.length()>0){
					 temp = sp.getString(AppConfig2.deviceInfo+"", "");
					 temp2 = sp.getString(AppConfig2.deviceInfo+"", "");
				}
				if (temp.length() > 0) {
					PushManager.pnsUrl = temp;
					PushManager.sslPnsUrl = temp2;
				} else {
					PushManager.pnsUrl = sp.getString("pushPNSUrl", "");
					PushManager.sslPnsUrl = sp.getString("pushSslPNSUrl", "");
				}

				PushManager.subscribed = sp.getBoolean("pushSubscribed", false);
			}
			
			String pnsreqUrl=null ;
			// The HTTPS setting picks the SSL base; with a base of "X" the request goes to
			// "X/services/register".
			if (AppConfig2.getSetting().isHttps){
				Logger.log("xpush---toPushServerRegister isUseHttps_===="+AppConfig2.getSetting().isHttps);
				pnsreqUrl = PushManager.sslPnsUrl+"/services/register";
				
			}else{
				pnsreqUrl = PushManager.pnsUrl+"/services/register";
			}
			Logger.log("xpush---toPushServerRegister Services.pushPNSUrl===="+pnsreqUrl);
			Map headers=new LinkedHashMap();
			HeaderUtil.addHeaders(headers);
			RegisterRequest rbody=new RegisterRequest();
			// An empty or null pageId registers as type "UDP"; otherwise the pageId itself is sent
			// as the type, which is how RegisterCallback's follow-up registration passes the
			// server-provided content.
			rbody.type = (pageId==null||pageId.length()<=0)?"UDP":pageId;
			String tempChnl=AppConfig2.getInstance().channelCode;
			// A null channel on a phone model containing "sdk", such as an emulator, is replaced
			// by an empty string; on other models a null channel is sent as null.
			if((tempChnl==null||tempChnl.length()==0)&&AppConfig2.getInstance().phoneModel.toLowerCase().contains("sdk"))
			{
				tempChnl="";
			}
			rbody.channel=tempChnl;
			rbody.deviceId= AppConfig2.getInstance().deviceId;
			
			// The last argument 30000 is passed to the HTTP client as the request timeout.
			PushManager.httpClient.post(pnsreqUrl, headers, rbody.toBody(), false, new RegisterCallback(this,progress,cb),30000);
		}

		/**
		 * Subscribes to a list of Subscription objects, only when push is enabled in the settings.
		 */
		public void subscribeList(Context context,List subscriptions, Function cb, boolean progress) {
			List list = new ArrayList();
			 if(AppConfig2.getSetting().usePush){
			 // The pending flag, callback and progress choice are stored before the list is
			 // checked, so they stay set even when nothing is sent.
			 this.listPending=true;
			 this.listCallback=cb;
			 this.showListProgress=progress;
				 
			 // The loop copies ids and params into PapnInfo only to test for a non-empty list; the
			 // original subscriptions are what get sent.
			 for (int i = 0; subscriptions!=null && subscriptions.size() >0 && i< subscriptions.size(); i++) {
					PapnInfo papn = new PapnInfo();
					papn.id = ((Subscription) subscriptions.get(i)).id;
					papn.paramMaps = ((Subscription) subscriptions.get(i)).params;					
					list.add(papn);
				}
			 
			 if(list.size() >0){
				 String pageId="";
				  // pageId comes from the current page stack only when a top activity exists;
				  // otherwise it stays empty.
				  if(GaeaManager.getTopActivity()!=null){
						PageManager ma = (PageManager) (MessageDispatcher.getInstance().getManager(0));
						pageId = ma.currentStack().appId;
					}
				 if(this.showListProgress)
					{
					if(this.progressDialog!=null)
					{
						this.progressDialog.dismiss();
						this.progressDialog=null;
					}
						
					this.progressDialog = new LoadingDialog(GaeaManager.getTopActivity()!=null?GaeaManager.getTopActivity():this.context);
					this.progressDialog.show();
					}
				 RequestManager rm = new RequestManager();
				 // The dialog is passed on so RequestManager can close it; when progress is false
				 // this may be a dialog left over from an earlier flow, or null.
				 rm.sendSubscribeRequest(subscriptions, this.context,cb, progress,pageId, this, this.progressDialog);
			}
			 }
	
		}
		

		/**
		 * Each subscription's params must be a list of LinkedHashMap with String keys and values,
		 * or the casts below throw.
		 */
		public void sendSubscriptions(List subscriptions, boolean progress,String pageId) {
			List list = new ArrayList();
			for (Iterator iter = subscriptions.iterator(); iter.hasNext();) {
				Subscription subscription = (Subscription) iter.next();
				PapnInfo papn = new PapnInfo();
				papn.id = subscription.id;
				papn.name = subscription.name;
				papn.address = subscription.address;
				papn.params = subscription.params;
				papn.paramMaps=new ArrayList();
				for(int i=0;i<subscription.params.size();i++){
					Map temp_map=new LinkedHashMap();
					Map temp_map2=(LinkedHashMap)subscription.params.get(i);
					for(Iterator it=temp_map2.entrySet().iterator();it.hasNext();){
						Map.Entry entry = (Map.Entry) it.next();  
						temp_map.put(((String)entry.getKey()).toString(), ((String)entry.getValue()).toString());
					}
					papn.paramMaps.add(temp_map);
				}
				list.add(papn);
			}
			RequestManager rm = new RequestManager();
			// The subscriptions are forwarded only when progress is true, otherwise null is sent;
			// no callback or progress dialog is requested.
			rm.sendSubscribeRequest(progress?subscriptions:null, this.context,null, false, pageId, this, this.progressDialog);
		}
		
		/**
		 * Stores the topic callback and progress choice, then sends a subscribe request with no
		 * subscription list for the current page.
		 */
		public void requestTopics(Context context, List papnids, Function cb, boolean progress) {
			List list = new ArrayList();
			this.topicCallback=cb;
			this.showTopicProgress=progress;
			for (int i = 0; papnids!=null && papnids.size() >0 && i< papnids.size(); i++) {
				PapnInfo papn = new PapnInfo();
				papn.id = (String) papnids.get(i);					
				list.add(papn);
			}
				String pageId="";
				  if(GaeaManager.getTopActivity()!=null){
						PageManager ma = (PageManager) (MessageDispatcher.getInstance().getManager(0));
						pageId = ma.currentStack().appId;
					}
				 if(this.showTopicProgress)
					{
					if(this.progressDialog!=null)
					{
						this.progressDialog.dismiss();
						this.progressDialog=null;
					}
						
					this.progressDialog = new LoadingDialog(GaeaManager.getTopActivity()!=null?GaeaManager.getTopActivity():this.context);
					this.progressDialog.show();
					}
				 RequestManager rm = new RequestManager();
				 // Unlike subscribeList, no push-enabled check is made before sending.
				 rm.sendSubscribeRequest(null, this.context,cb, progress,pageId, this, this.progressDialog);
}
		/**
		 * Asynchronous registration, only when push is enabled in the settings.
		 */
		public void registerAsync(Function cb, boolean progress) {
			if(AppConfig2.getSetting().usePush){
			// This reload fills only pnsUrl, not sslPnsUrl.
			if(PushManager.serverVersion==null )
			{
				
				SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
					     Context.MODE_PRIVATE);
				PushManager.serverVersion = sp.getString("pushServerVersion", "");
				String temp = "";
				if(AppConfig2.deviceInfo != null && AppConfig2.deviceInfo.length()>0){
					 temp = sp.getString(AppConfig2.deviceInfo+"", "");
				}
				if (temp.length() > 0) {
					PushManager.pnsUrl = temp;
				} else {
					PushManager.pnsUrl = sp.getString("pushPNSUrl", "");
				}
				PushManager.subscribed = sp.getBoolean("pushSubscribed", false);
			}
			// These fields are set before the thread starts so that CallbackHandler and
			// RegisterCallback can read them.
			this.registering = true;
			this.pendingCallback=cb;
			this.showProgress=progress;
			if(this.showProgress)
			{
				if(this.progressDialog!=null)
				{
					this.progressDialog.dismiss();
					this.progressDialog=null;
				}
				
				this.progressDialog = new LoadingDialog(GaeaManager.getTopActivity()!=null?GaeaManager.getTopActivity():this.context);
				this.progressDialog.show();
			}
			// The handler uses Handler's no-argument constructor, which binds to the calling
			// thread's Looper, so this method must be called on a thread that has one.
			final CallbackHandler callbackHandler = new CallbackHandler(this,progress);
			new RegisterThread(this,this, cb, progress,callbackHandler).start();
			}
		}
	
	}
