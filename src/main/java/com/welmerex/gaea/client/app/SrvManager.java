/*
 * Reconciles the apps installed on the device with a server catalog, renders the app list and app
 * detail pages as markup, and carries out install, upgrade, removal and data clearing. Server
 * responses fill the shared static serverApps list, and the local list is rebuilt from disk
 * through AppUtil. The two lists are then merged into one status-sorted list that the page
 * builders read. Install and upgrade requests go out through the message dispatcher; finishSetup
 * or onInstallFinished then either copy a whole package into place or apply a diff.xml change set.
 * Results go to the attached target view as a ResultEvent when it is still registered, and
 * otherwise to posted alert and callback tasks. The static currentCommand carries the kind of
 * operation from the request senders to finishSetup, which uses it to pick the alert text.
 */
package com.welmerex.gaea.client.app;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppListManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.ConnectStage;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.ResultEvent;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.html.view.InstallProgressView;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * Most state is static and shared by every instance: the two app lists, the pending command, the
 * stored callback and the context. Only targetView and the two flags belong to an instance.
 */
public class SrvManager {
	/**
	 * startUninstall returns this value right after starting its thread, so the caller gets
	 * whatever the field holds at that moment, not the new thread's outcome.
	 */
	static boolean operationResult = false;
	/**
	 * Stored by clearAppData from its callback argument; each call replaces the previous value.
	 */
	public static Function callback;
	/**
	 * Client-side app list of AppConfig2 entries. buildAppListHtml replaces the reference with a
	 * reordered list, and showAppDetail looks entries up in it by id.
	 */
	public static ArrayList appList;
	/**
	 * Server catalog of AppConfig2 entries; onAppListResponse rebuilds it, and each entry carries
	 * its version in serverVersion.
	 */
	public static ArrayList serverApps;
	/**
	 * When set and still contained in ViewManager, install and remove results go to it as a
	 * ResultEvent instead of alerts; setupApp casts it to JSAppManager.
	 */
	public EventModule targetView;
	public boolean isUpdating = false;
	public boolean needsRefresh = false;
	/**
	 * Context passed to AppUtil.parseAppConfig when onAppListResponse parses server entries.
	 */
	public static Context appContext;
	/**
	 * Set to CMD_SETUP by the request senders and to CMD_SETUPFAILED on install failure;
	 * finishSetup chooses its alert text from this value.
	 */
	public static SetupAction currentCommand;
	
	/**
	 * Creates the shared lists only when they are still null, so a second instance reuses the
	 * lists and contents left by the first.
	 */
	public SrvManager()
	{
		if (appList == null)
			appList = new ArrayList();
		if (serverApps == null)
			serverApps = new ArrayList();
	}
	
	/**
	 * Parses one app node with the global application context rather than a caller-supplied one.
	 */
	public static AppConfig2 parseAppInfo(XmlNode appInfoNode)
	{
		Context context = GaeaManager.getAppContext();
		return AppUtil.parseAppConfig(appInfoNode, context);
	}
	
	/**
	 * Works in three phases over the shared lists. First it sets each local app's status by
	 * comparing its version against the matching server entry; then it marks local apps missing
	 * from the server; finally it regroups everything into five status buckets and renders markup.
	 * Example: server has app A at 1.2 and the device has A at 1.0; compareVersion returns a
	 * positive value, so A becomes NEEDUPDATE with serverVersion 1.2 and lands in the fourth
	 * bucket.
	 */
	public static String buildAppListHtml(Context context)
	{    		
		AppConfig2 info;
		StringBuffer appsBuilder = new StringBuffer();
		// Set to 1 once the current server entry has a local counterpart; reset for every server
		// entry.
		int mat = 0;
		for (int j = 0; j < serverApps.size(); j++) {		
			info = (AppConfig2) serverApps.get(j);
			mat = 0;
			for (int i = 0; i < appList.size(); i++) {
				final AppConfig2 app = (AppConfig2) appList.get(i);
				// Ids match case-insensitively, and null local entries are passed over.
				if (app != null && info.appId.equalsIgnoreCase(app.appId)) {
					mat = 1;
					// Each branch also copies the server version, so the buttons rendered later
					// can pass it to srvmng.setup.
					if (AppUtil.compareVersion(info.serverVersion, app.clientVersion) > 0) {
						app.status = AppStatus.NEEDUPDATE;
						app.serverVersion = info.serverVersion;
					} else if (AppUtil.compareVersion(info.serverVersion, app.clientVersion) < 0) {
						app.status = AppStatus.HIGHVERSION;
						app.serverVersion = info.serverVersion;
					} else {
						app.status = AppStatus.SETUPED;
						app.serverVersion = info.serverVersion;
					}
				} 
			}	
			
			// A server app with no local counterpart is appended as the same object, keeping
			// whatever status its parsed config carries.
			if(0 == mat)
				appList.add(info);
		}
		
		// Second pass: any local app with no entry in serverApps is forced to LOCALSETUPED and its
		// server version cleared, overriding any earlier status.
		for (int i = 0; i < appList.size(); i++) {
			final AppConfig2 app = (AppConfig2) appList.get(i);
			mat = 0;
			for (int j = 0; j < serverApps.size(); j++) {		
				info = (AppConfig2) serverApps.get(j);
				if (app != null && info.appId.equalsIgnoreCase(app.appId)) {
					mat = 1;
					break;					
				} 
			}	
			if(0 == mat && app != null)
			{
				app.status = AppStatus.LOCALSETUPED;
				app.serverVersion = "";
			}
		}

		// Order: installed, local only, newer than server, needs update, not installed
		ArrayList appList2 = new ArrayList();

		// These five passes fix the display order. Null entries and apps whose status is none of
		// the five are dropped from the result.
		for (int i = 0; i < appList.size(); i++) {
			final AppConfig2 app = (AppConfig2) appList.get(i);
			if (app != null && app.status == AppStatus.SETUPED) {
				appList2.add(app);
			}
		}
		
		for (int i = 0; i < appList.size(); i++) {
			final AppConfig2 app = (AppConfig2) appList.get(i);
			if (app != null && app.status == AppStatus.LOCALSETUPED) {
				appList2.add(app);
			}
		}

		for (int i = 0; i < appList.size(); i++) {
			final AppConfig2 app = (AppConfig2) appList.get(i);
			if (app != null && app.status == AppStatus.HIGHVERSION) {
				appList2.add(app);
			}
		}

		for (int i = 0; i < appList.size(); i++) {
			final AppConfig2 app = (AppConfig2) appList.get(i);
			if (app != null && app.status == AppStatus.NEEDUPDATE) {
				appList2.add(app);
			}
		}

		for (int i = 0; i < appList.size(); i++) {
			final AppConfig2 app = (AppConfig2) appList.get(i);
			if (app != null && app.status == AppStatus.NOTSETUP) {
				appList2.add(app);
			}
		}

		// Replaces the shared reference instead of refilling it, so anyone still holding the old
		// list keeps the old order.
		appList = appList2;
		
		
		// Margin and popup height are converted from dp to pixels once and reused for every row.
		int mergin = AppUtil.dpToPx( 5);
		int showHeight = AppUtil.dpToPx( 55);
		
        
        
		appsBuilder.append("<body style=\"background-image:url(sys:res\\img\\center_desktopview.png);margin:0\">");
        
    	// Each app emits an appitem whose href calls popMenu with the row index, plus a hidden
    	// popmenu div whose id is that same index; the index is the only link between the two.
    	for (int i = 0; i < appList.size(); i++) {    		
			final AppConfig2 app = (AppConfig2) appList.get(i);
			// A missing or empty icon file is swapped for a built-in image, and the shared
			// AppConfig2 object keeps the replaced path afterwards.
			File file = new File(app.iconPath);
			if(!file.exists() || file.length() <= 0)
				app.iconPath = "sys:res\\img\\default_desktopview.png";
			file = new File(app.smallIconPath);
			if(!file.exists() || file.length() <= 0)
				app.smallIconPath = "sys:res\\img\\default_s_desktopview.png";
        	
			
			String name = String.valueOf(i);
			appsBuilder.append("<appitem appid=\"").append(app.appId).append("\" href=\"javascript:popMenu('").append(name).append("');\" />\r\n");
			appsBuilder.append("<div name=\"popmenu\" style=\"background-image:url(sys:res\\img\\popbg_applistview.png);display:none;text-valign:middle;"); 
			appsBuilder.append("height:").append(showHeight).append("\" ");
			appsBuilder.append("id=\"").append(name).append("\" >\r\n");     		
    		

			
			// Not installed: an install button, a remove button with no href (shown disabled), and
			// an info button.
			if(app.status == AppStatus.NOTSETUP){
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\setup_applistview.png\" style=\"width:80%\" ");
				// The setup link carries the app id and the server version joined by a fixed
				// separator token.
				appsBuilder.append("href=\"script:srvmng.setup?id=").append(app.appId).append(".@%#*").append(app.serverVersion).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\remove_d_applistview.png\" style=\"width:80%\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
				
				
			}
    		
    		else if(app.status == AppStatus.NEEDUPDATE){				
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\undate_applistview.png\" style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.setup?id=").append(app.appId).append(".@%#*").append(app.serverVersion).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");				
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.remove?id=").append(app.appId).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
				
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");			
			}
			else if(app.status == AppStatus.HIGHVERSION) {
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");

				appsBuilder.append("<img src=\"sys:res\\img\\sync_applistview.png\" style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.setup?id=").append(app.appId).append(".@%#*").append(app.serverVersion).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");				
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.remove?id=").append(app.appId).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
				
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
			}
			else if(app.status == AppStatus.LOCALSETUPED 
					|| app.status == AppStatus.SETUPED) {
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\setuped_applistview.png\" style=\"width:80%\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");			
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.remove?id=").append(app.appId).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
				
				appsBuilder.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				appsBuilder.append("margin:").append(mergin).append(" 0 0 0");
				appsBuilder.append("\">\r\n");
				
				appsBuilder.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				appsBuilder.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				appsBuilder.append("/>");
				
				appsBuilder.append("</div>");
			}
						
			// Closes the popmenu div; after the regrouping above, every row has one of the four
			// rendered button layouts.
			appsBuilder.append("</div>\r\n");
    	}

		appsBuilder.append("</body>\r\n");
		
		return appsBuilder.toString();
	}	
	
	/**
	 * For each local app, copies size and extraInfo from the first server entry with the same id,
	 * ignoring case. Apps with no match keep their existing values, and serverApps is expected to
	 * be non-null.
	 */
	public static void copyServerDetails()
	{    		
		if (SrvManager.appList != null)
		{    		
			for (int i = 0; i < SrvManager.appList.size(); i++) {    		
				final AppConfig2 app = (AppConfig2) SrvManager.appList.get(i);
				for (int j = 0; j < SrvManager.serverApps.size(); j++) {
					AppConfig2 ac2 = (AppConfig2)SrvManager.serverApps.get(j);
					if (ac2 != null && app != null && app.appId.equalsIgnoreCase(ac2.appId))
					{
						app.size = ac2.size;
						app.extraInfo = ac2.extraInfo;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Acts only when the host setting is on, or when a server address and a positive port are
	 * configured. It flags the page manager for refresh unless the flag is already set or the
	 * current app context is the welcome activity. It then sends an action 1 request to the home
	 * app id.
	 */
	public static void notifyHomeApp(final ActionData data, final Context context)
	{
		ClientSettings cs = AppConfig2.getSetting();
		String pm = cs.ip;
		int left = cs.normalPort;
		
		if(AppConfig2.getInstance().useMiapHost || (pm.length() > 0 && left > 0))
		{
			PageManager pm2 = (PageManager)(MessageDispatcher.getInstance()).getModule(0);
			if (!pm2.isNeedsRefresh()) {				
				if(GaeaManager.appContext instanceof WelcomActivity)
				{					
				}
				else
				{
					pm2.markNeedsRefresh();
				}
			}

			NetRequest nr = new NetRequest("home_exmobi@welmerex", 5);
			// The request's params may start out null, so they are created before any parameter is
			// added.
			if(nr.params == null)
				nr.params = new ChannelSender();
			nr.params.addParam("action", "1");
			
			(MessageDispatcher.getInstance()).getModule(2).aSend(3, nr, context);
		}
	}
	
	/**
	 * Builds an action 2 install request for one app, including the native URL. currentCommand is
	 * set before sending so that finishSetup later reports an installation. Over HTTPS, gettype is
	 * 1 and the manifest path is sent when the app's MANIFEST.data exists locally; otherwise
	 * gettype is 0.
	 */
	public static void setupAppRequest(String appId, String version, String str)
	{    	
		NetRequest nr = new NetRequest("home_exmobi@welmerex", 5);
		if(nr.params == null)	
			nr.params = new ChannelSender();
		
		currentCommand = SetupAction.CMD_SETUP;
		nr.params.addParam("action", "2");
		nr.params.addParam("appid", appId);
		nr.params.addParam("version", version);
		
		nr.params.addParam("native", "1");
		nr.params.addParam("nativeurl", str);
		
		if(AppConfig2.getSetting().isHttps)
		{
			String path = AppUtil.getAppPath(appId, "MANIFEST.data");
			File file = new File(path);
			if(file.exists())
			{
				nr.params.addParam("gettype", "1");
				nr.params.addParam("manifes.data.path", path);
			}
			else
			{
				nr.params.addParam("gettype", "0");
			}
		}
		(MessageDispatcher.getInstance()).getModule(2).aSend(3, nr, GaeaManager.getAppContext());
		return;
	}
	
	/**
	 * Same request as setupAppRequest but without the native parameters; needDownload is copied
	 * into the request's background flag.
	 */
	public static void sendUpdateRequest(String appId, String version, boolean needDownload)
	{
		NetRequest nr = new NetRequest("home_exmobi@welmerex", 5);
		if(nr.params == null)
			nr.params = new ChannelSender();
		
		currentCommand = SetupAction.CMD_SETUP;
		nr.params.addParam("action", "2");
		nr.params.addParam("appid", appId);
		nr.params.addParam("version", version);
		if(AppConfig2.getSetting().isHttps)
		{
			String path = AppUtil.getAppPath(appId, "MANIFEST.data");
			File file = new File(path);
			if(file.exists())
			{
				nr.params.addParam("gettype", "1");
				nr.params.addParam("manifes.data.path", path);
			}
			else
			{
				nr.params.addParam("gettype", "0");
			}
		}
		nr.background = needDownload;
		(MessageDispatcher.getInstance()).getModule(2).aSend(3, nr, GaeaManager.getAppContext());
		return;
	}
	
	/**
	 * On success, and only if the temporary directory exists, deletes the current app directory
	 * and renames the temporary one into its place. Otherwise only the temporary directory is
	 * deleted. Exceptions are printed and swallowed, so the caller learns nothing about this step.
	 */
	private static void moveAppDir(boolean succeeded, String appId, String tmpId){
		try{
			
			String tmpPath = AppUtil.resolvePath("apps", tmpId);
			String appPath = AppUtil.resolvePath("apps", appId);
			File tempFile = new File(tmpPath);
			if(succeeded && tempFile.exists()){
				removeApp(appId);
				tempFile.renameTo(new File(appPath));
			}else{
				removeApp(tmpId);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Applies a downloaded package, then reports the result. The package is applied either as a
	 * diff over the existing app, or as a full install into a temporary directory that is then
	 * swapped in. The progress view is reset, then managed marking, database closing and the
	 * result report follow. If the target view is still registered, the method returns true and
	 * the real outcome travels only in the event's resultCode.
	 */
	public static boolean finishSetup(SetupTask task){
		boolean ok;
		if (task.diffUpgrade){
			ok = applyDiffUpgrade(task.appId, false, task.infoPath);
		} else {
			// Install into a temporary directory first, then swap it in
			String tmpId = task.appId.toLowerCase() + "tmp";
			ok = installNativeApp(tmpId, "", false, task.infoPath);
			
			moveAppDir(ok, task.appId, tmpId);
		}
		
		PageManager pm = (PageManager)MessageDispatcher.getInstance().getModule(0);
		if (pm.mainView != null)	{
			pm.mainView.reset();
		}
		// The post-setup task runs only after a successful diff upgrade whose mode is non-zero;
		// full installs never post it.
		if (task.diffUpgrade && ok)
		{
			if (task.mode != 0)
			{
				Handler h = AppUtil.getHandler();
				h.post(new PostSetupTask(task));

			}
		} 
		
		
		if (!ok)
		{
			// Overwrites the pending command so that the alert branch below shows the failure
			// text.
			currentCommand = SetupAction.CMD_SETUPFAILED;
			String appinfo = task.infoPath;
			if(appinfo == null || appinfo.length() <= 0){
				appinfo = AppUtil.resolvePath("tmp", "appinfo.dat");
			}
		    if (task.callback != null) {
		    	Handler h = AppUtil.getHandler();
		    	h.post(new PostFailTask(task));
		    }  
		}		
		// Under the host setting, the installed config.xml is reloaded and written back with
		// managed set. This also runs after a failure, and it does nothing if no config can be
		// loaded.
		if (AppConfig2.getInstance().useMiapHost)
		{
			String path = AppUtil.getAppPath(task.appId, "config.xml");
			
			AppConfig2 conf = AppUtil.loadAppConfig(path, GaeaManager.appContext);
			if (conf != null)
			{
				conf.managed = true;
				FileUtil.writeFile(path, conf.toXml());
			}
		}
		
		// The app's database is closed whatever the outcome.
		DataBaseManager.getInstance(task.context).closeDatabase(task.appId);
		
		if (task.manager != null && task.manager.targetView != null && ViewManager.getInstance().contains(task.manager.targetView))
		{
			ResultEvent result = new ResultEvent();
			result.resultCode = ok;
			result.progress = 100;
			task.manager.targetView.handleEvent(result, task.context);
			ok = true;
		}
		else
		{
			// The text stays empty when currentCommand matches none of the four commands.
			String strShowAlertText = "";
			if (SrvManager.currentCommand == SetupAction.CMD_UPDATE) {
				strShowAlertText = StringResources.getString("exmobi_RES_MSG_UPDASUCC", task.context);
			} else if (SrvManager.currentCommand == SetupAction.CMD_SETUP) {
				strShowAlertText = StringResources.getString("exmobi_RES_MSG_INSTASUCC", task.context);
			} else if (SrvManager.currentCommand == SetupAction.CMD_REMOVE) {
				strShowAlertText = StringResources.getString("exmobi_RES_MSG_UNINSTASUCC", task.context);
			}else if(SrvManager.currentCommand == SetupAction.CMD_SETUPFAILED){
				strShowAlertText = StringResources.getString("exmobi_RES_MSG_INSTALLFAIL", task.context);
			}
			
			// Notify and done tasks are posted in that order on the shared handler; the success
			// callback is posted only when ok is true.
			AppUtil.handler.post(new NotifySetupTask(task, strShowAlertText));
	    	AppUtil.handler.post(new NotifyDoneTask());
	    	
			if (ok && task.callback != null) {
		    	Handler h = AppUtil.getHandler();
		    	h.post(new PostSuccessTask(task));
		    } 
		}
		return ok;
	}
	
	/**
	 * Lowercases the id first; for example, MyApp deletes the apps directory resolved for myapp.
	 */
	public static boolean removeApp(String appId) 
	{
		return deleteAppDir(appId.toLowerCase());

	}
	
	/**
	 * Resets the main progress view into removal mode before checking that the app exists, so the
	 * view is configured even when the method returns false. For a known app, it starts
	 * UninstallThread and returns operationResult immediately without waiting.
	 */
	static public boolean startUninstall(String appId, String version, Context context, Function callback, boolean noPrompt)
	{
		PageManager pm = (PageManager)MessageDispatcher.getInstance().getModule(0);
		if (pm.mainView != null)
		{
			InstallProgressView ipv = pm.mainView;
			ipv.reset();
			
			pm.mode = ShowMode.ShowNcView;
			ipv.requestId = -99999;
			ipv.released = false;
			
			ipv.showNow = true;
			
			ipv.showMode = ShowMode.showRemoveApp;
			ipv.setTransferState(0, 0, ConnectStage.ConnectServer, context);
		}
		
		AppConfig2 ac = AppListManager.getInstance().getAppInfo(appId);
		if (ac == null)
			return false;
		new UninstallThread(appId, callback, noPrompt, context).start();
		return operationResult;		
	}
	
	/**
	 * Copies the package into apps/<id>, or into nativeapps/<id> when nativeSetup is true. An
	 * empty or null filePath falls back to tmp/appinfo.dat. A non-zero result from copyFiles
	 * returns false and leaves the package in place; a failed delete after a successful copy is
	 * only logged.
	 */
	static public boolean installNativeApp(String appId, String version, boolean nativeSetup, String filePath)
	{
		String src = AppUtil.resolvePath("apps", appId);
		
		if (nativeSetup)
			src = AppUtil.resolvePath("nativeapps", appId);		
		
		
		if (filePath == null || filePath.length() <= 0)
			filePath = AppUtil.resolvePath("tmp", "appinfo.dat");
		if (FileUtil.copyFiles(filePath, src + "/") != 0)
		{
			return false;
		}
		
		File f = new File(filePath);
		if (f.exists())
		{
			if(!f.delete())
				Log.e("SrvManager", "setupService(): Can NOT delete file = " + filePath);
		}
		
		return true;
	}
	
	/**
	 * Applies a change set described by diff.xml from the package. Entries are applied either to
	 * the installed app (toTemp false) or to the upgrade path (toTemp true). It returns true only
	 * when diff.xml parsed and every entry succeeded. Files already changed before a failing entry
	 * stay changed, and MANIFEST.data and config.xml are copied only on full success.
	 */
	static public boolean applyDiffUpgrade(String appId, boolean toTemp, String filePath){
		boolean succeeded = false;
		
		StringBuffer builder = new StringBuffer();
		builder.append("tmp");
		builder.append(appId).append("/");
		// For appId abc the staging directory is the tmp entry tmpabc/, and diff.xml is read from
		// inside it.
		String tmpDir = AppUtil.resolvePath("tmp", builder.toString());
		builder.append("/diff.xml");
		String destPath = AppUtil.resolvePath("tmp",builder.toString());
		
		// Any staging directory left from an earlier run is removed before copying.
		File f = new File(tmpDir);
		if(f.exists()){
			FileUtil.deleteRecursive(f); 
		}
	
		// Copies the package into the staging directory; success is decided by whether diff.xml
		// parses below.
		if(FileUtil.copyFiles(filePath, tmpDir) != 0) {
		}		
		
		// An unparsable or missing diff.xml leaves succeeded false; the staging directory is still
		// removed at the end.
		XmlNode root = SettingLoader.parseXmlFile(destPath, GaeaManager.getAppContext());
		if(root != null){
			succeeded = true;
			String attributeType = "";

			// Each child of diff.xml is an "add" or remove entry for one path
			for(int i = 0; i < root.children.size(); i++){
				// The node name gives the action, and the filetype attribute value dir selects the
				// directory-copy routine.
				XmlNode node = (XmlNode) root.children.get(i);
				String type =node.getName();
				boolean isDir = false;
				attributeType = node.getAttribute("filetype");
				if(attributeType.equalsIgnoreCase("dir")){
					isDir = true;
				}
				String oneDir = node.getPath();
				// A path containing a .. segment stops the whole upgrade with false.
				if(hasParentSegment(oneDir)){
					succeeded = false;
					break;
				}
				// These two files are skipped here because they are copied only after every other
				// entry succeeds.
				if(oneDir.equals("/MANIFEST.data") || oneDir.equals("/config.xml")){
					Log.d("differentialUpgrade==", oneDir);
					continue;
				}
				// Source is under data/tmp/tmp<appId>, with doubled slashes collapsed. An existing
				// destination is deleted first, and if that delete fails the loop stops. A source
				// that does not exist is skipped without changing succeeded.
				if(type.equalsIgnoreCase("add")){
					String src = AppUtil.resolvePath("data/tmp/tmp"+appId, oneDir);
					src = src.replaceAll("//", "/");
					String dest = AppUtil.getAppPath(appId, oneDir);
					if(toTemp){
						dest = AppUtil.getUpgradePath(appId, oneDir);
					}
					dest = dest.replaceAll("//", "/");
					File file = new File(dest);
					if(file.exists())
					{
						succeeded = FileUtil.deleteRecursive(file);
						if(succeeded == false)
						{
							break;
						}
					}
					File srcFile = new File(src);
					if(srcFile.exists())
					{
						if(isDir){
							FileUtil.copyFileWithContext(src, dest, GaeaManager.getAppContext());
						}else{
							FileUtil.copyFile(src, dest);
						}
					}
				}else{
					// Any node name other than add is treated as a removal; a path that does not
					// exist counts as done.
					String fileName = AppUtil.getAppPath(appId, oneDir);
					if(toTemp) {
						fileName = AppUtil.getUpgradePath(appId, oneDir);
					}
					fileName = fileName.replaceAll("//", "/");
					File file = new File(fileName);
					if(file.exists()) {
						succeeded = FileUtil.deleteRecursive(file);
					}
					if(succeeded == false)
					{
						break;
					}
				}
			}
			
			// Manifest and config are copied last, only when all entries succeeded
			if(succeeded){
				// A manifest or config missing from the package leaves the existing file
				// untouched.
				String src = AppUtil.resolvePath("data/tmp/tmp"+appId, "MANIFEST.data");
				String dest = AppUtil.getAppPath(appId, "MANIFEST.data");
				if(toTemp) {
					dest = AppUtil.getUpgradePath(appId, "MANIFEST.data");
				}
				File srcFile = new File(src);
				if(srcFile.exists()){
					FileUtil.copyFile(src, dest);
				}
				
				src = AppUtil.resolvePath("data/tmp/tmp"+appId, "config.xml");
				dest = AppUtil.getAppPath(appId, "config.xml");
				if(toTemp){
					dest = AppUtil.getUpgradePath(appId, "config.xml");
				}
				srcFile = new File(src);
				if(srcFile.exists()){
					FileUtil.copyFile(src, dest);
				}
			}
			
		}

		// The staging directory is removed on every path, including a parse failure.
		f = new File(tmpDir);
		if(f.exists())
			FileUtil.deleteRecursive(f);
		return succeeded;
	}
	
	/**
	 * Splits on both forward and back slashes and matches whole segments only. For example, a/../b
	 * and a\..\b return true, while a/..b returns false.
	 */
	private static boolean hasParentSegment(String path)
	{
		String[] parts = path.split("[/\\\\]");
		for (String part : parts) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reset by each clearAppData call, and true only if that call found and deleted an app
	 * directory.
	 */
	static public boolean appDirDeleted = false;
	/**
	 * Removes the app's theme preference key and stores the callback. It deletes apps/<appId>/
	 * using the id's case as given, unlike removeApp, which lowercases. When clearData is set it
	 * also deletes the app's db3 file. It returns true whatever happened.
	 */
	static public boolean clearAppData(String appId, boolean clearData, Function callback)
	{
		ActivityUtil.removePreference2(GaeaManager.getAppContext(), "apptheme_themeid_" + appId); 
		
		appDirDeleted = false;
		SrvManager.callback = callback;		
		String path = AppConfig2.getFileRootPath() + "apps";
		path = path + "/" + appId + "/";
		File f = new File(path);
		if(f.isDirectory())
		{
			FileUtil.deleteRecursive(f);
			appDirDeleted = true;
		}
		
		if(clearData)		
		{
			FileUtil.deleteFile(AppConfig2.getFileRootPath() + "data/db/" + appId + ".db3");
		}
		
		return true;
	}
	/**
	 * Performs the same reconciliation as buildAppListHtml, but in place on the lists passed in.
	 * It copies size and extraInfo, sets statuses and the localOnly flag, and regroups by status.
	 * Entries are dereferenced without null checks, and apps whose status is none of the five are
	 * dropped.
	 */
	public static boolean mergeAppLists(ArrayList appList ,  ArrayList serverList) 
	{   
		
		for (int i = 0; i < appList.size(); i++) 
		{    		
			final AppConfig2 clientApp = (AppConfig2) appList.get(i);
			for (int j = 0; j < serverList.size(); j++) 
			{
				final AppConfig2 serverApp=(AppConfig2) serverList.get(j);
				if(clientApp.appId.equalsIgnoreCase(serverApp.appId))
				{
					clientApp.size = serverApp.size;
					clientApp.extraInfo = serverApp.extraInfo;
					break;
				}
			}
		}
		
		for (int j = 0; j < serverList.size(); j++)
		{		
			AppConfig2 serverApp = (AppConfig2) serverList.get(j);
			boolean mat = false;
			for (int i = 0; i < appList.size(); i++) 
			{
				AppConfig2 clientApp = (AppConfig2) appList.get(i);
				if (serverApp.appId.equalsIgnoreCase(clientApp.appId)) 
				{
					mat = true;
					if (AppUtil.compareVersion(serverApp.serverVersion,clientApp.clientVersion) > 0) {
						clientApp.status = AppStatus.NEEDUPDATE;
						clientApp.serverVersion = serverApp.serverVersion;
					} else if (AppUtil.compareVersion(serverApp.serverVersion,clientApp.clientVersion) < 0) {
						clientApp.status = AppStatus.HIGHVERSION;
						clientApp.serverVersion = serverApp.serverVersion;
					} else {
						clientApp.status = AppStatus.SETUPED;
						clientApp.serverVersion = serverApp.serverVersion;
					}
				} 				
			}
			
			// An unmatched server entry is added to the client list as the same object.
			if(!mat)
				appList.add(serverApp);
		}
		for (int i = 0; i < appList.size(); i++) 
		{
			AppConfig2 app =(AppConfig2)appList.get(i);
			boolean mat = false;
			for(int j=0; j<serverList.size(); j++)
			{
				AppConfig2 app2 = (AppConfig2)serverList.get(j);
				if(app2.appId.equalsIgnoreCase(app.appId))
				{
					mat = true;
					break;
				}
			}
			// Apps the server does not list become LOCALSETUPED with localOnly true; listed apps
			// get localOnly false.
			if (mat == false)
			{
				app.status = AppStatus.LOCALSETUPED;
				app.serverVersion = "";
				app.localOnly = true;
			}
			else
			{
				app.localOnly = false;
			}
		}

		ArrayList apps = new ArrayList();
		for (int i = 0; i < appList.size(); i++) 
		{
			AppConfig2 app =(AppConfig2)appList.get(i);
			if(app.status == AppStatus.SETUPED)
				apps.add(app);
		}
		for (int i = 0; i < appList.size(); i++) 
		{
			AppConfig2 app =(AppConfig2)appList.get(i);
			if(app.status == AppStatus.LOCALSETUPED)
				apps.add(app);
		}
		for (int i = 0; i < appList.size(); i++) 
		{
			AppConfig2 app =(AppConfig2)appList.get(i);
			if(app.status == AppStatus.HIGHVERSION)
				apps.add(app);
		}
		for (int i = 0; i < appList.size(); i++) 
		{
			AppConfig2 app =(AppConfig2)appList.get(i);
			if(app.status == AppStatus.NEEDUPDATE)
				apps.add(app);
		}
		for(int i=0; i < appList.size(); i++)
		{
			AppConfig2 app = (AppConfig2) appList.get(i);
			if(app.status==AppStatus.NOTSETUP)
				apps.add(app);
		}


		
		// Refills the caller's list instead of replacing it, so the caller's reference sees the
		// new order.
		appList.clear();	
		appList.addAll(apps);
		return true;
	}

	/**
	 * Clears both lists and parses the catalog XML in str. A null or empty str, unparsable XML, or
	 * a root named fault or html returns false. Otherwise the root name is appended to rootTag and
	 * the server list is built. The local list is refilled from disk and the two lists are merged.
	 */
	static public boolean parseAppList(ArrayList appList, ArrayList serverList, String str,
		StringBuffer rootTag)
	{    		
		String tempString;
		
		if (appList == null) 
		{
			appList = new ArrayList();
		}
		appList.clear();
		serverList.clear();

    	if (str != null && str.length() > 0) 
    	{
    		XmlNode app = SettingLoader.parseXml(str);
    		if(app != null)
    		{
    			tempString = app.getName();
    			if("fault".equalsIgnoreCase(tempString) || "html".equalsIgnoreCase(tempString)) 
    			{
    				return false;
    			}

    			if(rootTag != null)
    				rootTag.append(tempString);

    			AppConfig2 pa = null;
    			ArrayList alApps = app.getChildren("app");
    			for (int i = 0; i < alApps.size(); i++) 
    			{
    				app = (XmlNode)alApps.get(i);
    				if(app != null)
    				{
    					pa= AppUtil.parseAppConfig(app, GaeaManager.getAppContext());
    					// Parsed configs hold the version in clientVersion; moving it to
    					// serverVersion lets mergeAppLists compare it against the local
    					// clientVersion.
    					pa.serverVersion = pa.clientVersion;
    					pa.clientVersion = "";
    					pa.size = app.getAttribute("size");
    					
    					
	    				// Entries with an empty id, and the user-defined home app, are left out of
	    				// the server list.
	    				if(pa.appId.length() > 0 &&
		    					!pa.appId.equalsIgnoreCase(AppConfig2.userDefinedHome))
	    				{
			    			serverList.add(pa);
	    				}
    				}
    			}
    			AppUtil.fillAppList(appList);
    			mergeAppLists(appList,serverList);
    			
    			return true;
    		}
    	}
    	
    	return false;
	}
	
	/**
	 * Creates the apps directory if it is missing, then reads config.xml from each subdirectory
	 * whose path does not end in a dot. Every parsed app is marked LOCALSETUPED with no server
	 * version. Empty ids and the home app id are skipped. An exception ends the scan, and the apps
	 * collected so far are returned.
	 */
	public static ArrayList scanLocalApps()
	{   		
		ArrayList alApps = new ArrayList(0);
		
	       
    	try {
			String path = AppConfig2.getFileRootPath() + "apps";
				
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			File[] tempList = file.listFiles();
			
			for (File files : tempList) {
				if (files.isDirectory()) {    
					path = files.getPath();
					if(!path.endsWith("."))
					{
						path += "/config.xml";
						String content = FileUtil.readFile(path, (Context) null);
						if(content != null && content.length() > 0)
						{
							XmlNode app = SettingLoader.parseXml(content);
							if(app != null)
							{
								AppConfig2 ac = parseAppInfo(app);
								// The parsed node is released right after conversion, before the
								// fields are adjusted.
								app.release();
								ac.status = AppStatus.LOCALSETUPED;
								ac.serverVersion = "";
								
								if(ac != null && ac.appId.length() > 0 
										&& !ac.appId.equals("home_exmobi@welmerex"))
								{
									alApps.add(ac);
								}
							}
						}
						
					}					
				}
			}	    	
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		return alApps;
	}

	/**
	 * Rebuilds the local list from disk, copies details from the last stored server catalog, and
	 * renders the list into the language-specific template. serverApps is not refreshed here. The
	 * list is empty, and an info alert is shown instead of the page, only when no app has one of
	 * the five listed statuses.
	 */
	static public void showAppList(Context activity)
	{
		appList.clear();
		AppUtil.fillAppList(appList);
		SrvManager.copyServerDetails();
		String strInnerHtml = SrvManager.buildAppListHtml(activity);
		HashMap replaceRules3 = new HashMap();
		replaceRules3.put("appsinfo", strInnerHtml);
		String str = null;
		
		// Only the exact value EN selects the English template.
		if (AppConfig2.getSetting().language.equals("EN")) {
			str = AppUtil.resolvePath("sys", "srvmng_en.uixml");
		} else {
			str = AppUtil.resolvePath("sys", "srvmng.uixml");
		}
		
		str = FileUtil.renderTemplate(str, replaceRules3, activity);				
		
		
		if(appList.size() == 0){
	
			AlertMessage msg = new AlertMessage(
					AlertType.ALERT_INFO,
					StringResources.getString("EXMOBI_RES_MSG_TIP", activity),
					StringResources.getString("exmobi_RES_MSG_APPLISTNO", activity),
					"","",null);
			MessageDispatcher.getInstance().getModule(2)
				.aSend(0, msg, activity);
			
		} else {
			OpenPageRequest opr = new OpenPageRequest();
			opr.content = str;
			opr.pageType = 0;
			opr.fullScreen = false;
			opr.pageId = 21;
	    	(MessageDispatcher.getInstance()).getModule(2)
	    			.aSend(0, opr, activity);
		}
		
		
	}
	
	/**
	 * Deletes the resolved apps directory using the name exactly as given.
	 */
	static public boolean deleteAppDir(String appName) 
	{
		String path = AppUtil.resolvePath("apps", appName);
		File rootApp = new File(path);
		return FileUtil.deleteRecursive(rootApp);
	}
	
	/**
	 * Rebuilds both lists from a catalog response. A fault or html root empties the entries, so
	 * serverApps ends empty. A root with no app children list returns early, skipping the detail
	 * copy, the AppListManager update and the view reset. A null body still runs those steps with
	 * an empty catalog.
	 */
	public void onAppListResponse(NetResponse response)
	{
		appList.clear();
		serverApps.clear();
		AppUtil.fillAppList(appList);
		XmlNode app = null;
		boolean serverlist = false;
		if (response.body != null)
		{
			// The body bytes are decoded with the platform default charset.
			String str = new String(response.body);
			app = SettingLoader.parseXml(str);
		}
		if (app != null)
		{
			String tempString = app.getName();
			if ("fault".equalsIgnoreCase(tempString) || "html".equalsIgnoreCase(tempString)) 
			{
				serverlist = true;
			}
			
			AppConfig2 pa = null;
			ArrayList alApps = app.getChildren("app");
			if(alApps == null)
				return;
			
			
			if(serverlist){
				alApps.clear();
			}
			for (int i = 0; i < alApps.size(); i++) 
			{
				app = (XmlNode)alApps.get(i);
				if(app != null)
				{
					// The version is moved to serverVersion as in parseAppList, and entries with
					// an empty id are dropped.
					pa = AppUtil.parseAppConfig(app, appContext);
					pa.serverVersion = pa.clientVersion;
					pa.clientVersion = "";
					pa.size = app.getAttribute("size");
					
					if(AppConfig2.getInstance().useMiapHost)
						pa.managed = true;
					
					if(pa.appId.length() > 0)
					{
						serverApps.add(pa);
					}
				}
			}
				
		}
		copyServerDetails();
		
		AppListManager.getInstance().updateAppList(serverApps);
		
		
		PageManager pm = (PageManager)(MessageDispatcher.getInstance()).getModule(0);
		if(pm.mainView != null){
			pm.mainView.resetState();
		}
	}
	
	/**
	 * Decides whether the install runs in the background, optionally shows progress, and then
	 * starts SetupThread. An appid in the response parameters overrides response.appId. The top
	 * activity, when present, replaces the supplied context.
	 */
	public void setupApp(NetResponse response, Context activity)
	{
		boolean nativeSetup = true;
		String appid = response.params.get("appid");
		if(appid != null && appid.length() > 0)
			response.appId = appid;
		
		boolean background = true;
		
		// Background is true only when targetView is set, still registered, and its
		// isShowSetupAppProgress is false. For example, with no target view, background is false
		// and progress can be shown. When present, targetView must be a JSAppManager for this
		// cast.
		background = targetView == null || !ViewManager.getInstance().contains(targetView) || ((JSAppManager)targetView).isShowSetupAppProgress ? false : true;
		
		
		Context topActiviy = GaeaManager.getTopActivity();
		if(topActiviy != null){
			activity = topActiviy;
		}
		
		PageManager pm = (PageManager)(MessageDispatcher.getInstance()).getModule(0);
		
		
		// Native setup requires the native parameter to end in 1; a missing parameter or a value
		// such as 0 turns it off.
		if ((response.params.get("native") == null)
				|| !response.params.get("native").endsWith("1"))
			nativeSetup = false;
		
		// The progress task is posted only when a main view exists, the install is in the
		// foreground, and the response asks for progress.
		if (pm.mainView != null && !background && response.showProgress) {
			AppUtil.handler.post(new SetupProgressTask(this, pm, nativeSetup, activity, response));
		}
		
		new SetupThread(this, response, nativeSetup, activity, pm).start();
	}
	
	public void startRemove(String appid, Context context, ActionData data)
	{
		new RemoveThread(this, appid, context, data).start();
	}
	
	/**
	 * Unlike finishSetup, a diff upgrade goes to the upgrade path, and a full install goes to
	 * nativeapps under the lowercased id, with no temporary swap. The real outcome is returned.
	 * The targetView of the passed manager is checked, not this instance's. Without that view, a
	 * refresh task is posted instead of an alert.
	 */
	public boolean onInstallFinished(SrvManager manager, Context activity, String appid,
			boolean isDiff, String path)
	{
		boolean ok = false;
		if (isDiff)
		{
			ok = applyDiffUpgrade(appid, true, path);
		}
		else
		{

			ok = installNativeApp(appid.toLowerCase(), "", true, path);
		}
		
		if (!ok)
		{
			currentCommand = SetupAction.CMD_SETUPFAILED;
		}
		
		PageManager pm = (PageManager)MessageDispatcher.getInstance().getModule(0);
		if (pm.mainView != null)
		{
			pm.mainView.reset();
		}
		
		if (AppConfig2.getInstance().useMiapHost)
		{
			String f = AppUtil.getAppPath(appid, "config.xml");
			
			AppConfig2 app = AppUtil.loadAppConfig(f, GaeaManager.appContext);
			if (app != null)
			{
				app.managed = true;
				FileUtil.writeFile(f, app.toXml());
			}
		}
		
		DataBaseManager.getInstance(activity).closeDatabase(appid);
		
		if (manager.targetView != null && ViewManager.getInstance().contains(manager.targetView))
		{
			ResultEvent result = new ResultEvent();
			result.resultCode = ok;
			result.progress = 100;
			manager.targetView.handleEvent(result, activity);
		} else {
	    	AppUtil.handler.post(new PostRefreshTask(this, activity));
		}
		return ok;
	}
	
	/**
	 * Deletes the app directory and the app's database. With a registered target view, the result
	 * goes to it and no callback is posted. Otherwise a failure alert appears only when there is
	 * no callback, and data must be non-null on this branch.
	 */
	public void onRemoveFinished(String appid, Context context, ActionData data)
	{
		boolean ok = removeApp(appid);
		if (targetView != null && ViewManager.getInstance().contains(targetView))
		{
			ResultEvent result = new ResultEvent();
			result.resultCode = ok;
			result.progress = 101;
			// The database is removed before the view handles the event, so the view sees the
			// final state.
			DataBaseManager.getInstance(context).removeDatabase(appid);
			targetView.handleEvent(result, context);
		}
		else
		{
			if (!ok && data.callback == null)	{
				AlertMessage msg = new AlertMessage(AlertType.ALERT_INFO, 
						StringResources.getString("EXMOBI_RES_MSG_TIP", context),
						StringResources.getString("exmobi_RES_MSG_UNINSTAFAIL", context), "", "", null);			
				MessageDispatcher.getInstance().dispatch(0, msg, context);
			}
			
			PageManager pm = (PageManager)MessageDispatcher.getInstance().getModule(0);
			if (pm.mainView != null)
			{
				pm.mainView.reset();
			}
			DataBaseManager.getInstance(context).removeDatabase(appid);
			
			if (data.callback != null){
    			Handler h = AppUtil.getHandler();
    	    	h.post(new PostRemoveTask(this, ok, data));
			}
		}
	}
	
	/**
	 * Builds and opens a detail page for an app in appList, matching ids case-insensitively. The
	 * loop does not stop at the first match, so each entry with that id opens its own page. A null
	 * or empty id does nothing.
	 */
	public void showAppDetail(String id)
	{
		if (id != null && id.length() > 0)
		{
			for (int i = 0; i < appList.size(); i++) 
			{
				AppConfig2 appInfo = (AppConfig2)appList.get(i);
				if (appInfo != null && appInfo.appId.equalsIgnoreCase(id))
				{
		HashMap replaceRules = new HashMap();
		String str = null;
		StringBuffer strbuilds = new StringBuffer();
			
		int imgHeight = AppUtil.dpToPx( 50);
		int lineHeight = AppUtil.dpToPx( 25);
		
		
		strbuilds.append("<body style=\"background-image:url(sys:res\\img\\desktopview\\center_desktopview.png)\">");
		
		strbuilds.append("<div style=\"text-align:center\" >\r\n");
		
		strbuilds.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgheader_applistview.png);");
    	strbuilds.append("width:90%;");
    	strbuilds.append("height:10");	
		strbuilds.append("\" />");
		
		strbuilds.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobg_applistview.png);");
    	strbuilds.append("width:90%;");
    	strbuilds.append("\" >\r\n");     		
		
		{
			// A missing, empty or zero-length main icon is replaced with a built-in image on the
			// shared object.
			File file = new File(appInfo.mainIconPath);
			if(!file.exists() || appInfo.mainIconPath.length() <= 0 || file.length() <= 0)
				appInfo.mainIconPath = "sys:res\\img\\defaultmain_desktopview.png";
			strbuilds.append("<div style=\"width:90%;");
	    	strbuilds.append("margin:").append(0).append(" 0 0 ").append(10).append("; ");
	    	strbuilds.append("\">\r\n");
			strbuilds.append("<img src=\"").append(appInfo.mainIconPath).append("\" ");
			strbuilds.append("style=\"");
			strbuilds.append("width:80%;");
			strbuilds.append("height:").append(imgHeight);
			strbuilds.append("\" />\r\n");
			strbuilds.append("</div>\r\n");
		}    	   	
       
    	StringBuffer temp = new StringBuffer();
		temp.append(appInfo.name).append("  ").append(appInfo.clientVersion);
    	strbuilds.append("<div style=\"width:90%;");
    	strbuilds.append("margin:").append(0).append(" 0 0 ").append(10).append("; ");
    	strbuilds.append("\">\r\n");  
    	
    	strbuilds.append("<div style=\"width:100%;");
    	strbuilds.append("height:").append(lineHeight);
    	strbuilds.append("\">\r\n");
    	// The same buffer is cleared and reused for each labelled row.
    	temp.delete(0, temp.length());
    	temp.append(StringResources.getString("exmobi_res_msg_appid",GaeaManager.getAppContext())).append(":").append(appInfo.appId);
    	strbuilds.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(temp).append("</font>\r\n");
    	strbuilds.append("</div>\r\n");
    	
			// Client version, server version and size rows appear only when the value is
			// non-empty.
			if(appInfo.clientVersion != null && appInfo.clientVersion.length() > 0)
			{
				temp.delete(0, temp.length());
				temp.append(StringResources.getString("exmobi_res_msg_versionclient", GaeaManager.getAppContext()))
				.append(":")
				.append(appInfo.clientVersion);
				strbuilds.append("<div style=\"width:100%;");
				strbuilds.append("height:").append(lineHeight);
				strbuilds.append("\">\r\n");
				strbuilds.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(temp).append("</font>\r\n");
				strbuilds.append("</div>\r\n");
			}
		
			if(appInfo.serverVersion != null && appInfo.serverVersion.length() > 0)
			{				
				temp.delete(0, temp.length());
				temp.append(StringResources.getString("exmobi_res_msg_versionserver", GaeaManager.getAppContext()))
				.append(":")
				.append(appInfo.serverVersion);
				strbuilds.append("<div style=\"width:100%;");
				strbuilds.append("height:").append(lineHeight);
				strbuilds.append("\">\r\n");
				strbuilds.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(temp).append("</font>\r\n");
				strbuilds.append("</div>\r\n");
			}
			if(appInfo.size != null && appInfo.size.length() > 0)
			{
				temp.delete(0, temp.length());
				temp.append(StringResources.getString("exmobi_res_msg_size", GaeaManager.getAppContext()))
				.append(":")
				.append(appInfo.size);
				strbuilds.append("<div style=\"width:100%;");
				strbuilds.append("height:").append(lineHeight);
				strbuilds.append("\">\r\n");
				strbuilds.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(temp).append("</font>\r\n");
				strbuilds.append("</div>\r\n");
			}
			
			temp.delete(0, temp.length());
			temp.append(StringResources.getString("exmobi_res_msg_status", GaeaManager.getAppContext()))
			.append(":");
			// A status outside these five leaves the label ending with the colon.
			if(appInfo.status == AppStatus.SETUPED){
				temp.append(StringResources.getString("exmobi_res_msg_setuped", GaeaManager.getAppContext()));
			}else if(appInfo.status == AppStatus.NOTSETUP){
				temp.append(StringResources.getString("exmobi_res_msg_notsetup", GaeaManager.getAppContext()));
			}else if(appInfo.status == AppStatus.NEEDUPDATE){
				temp.append(StringResources.getString("exmobi_res_inter_needupdate", GaeaManager.getAppContext()));
			}else if(appInfo.status == AppStatus.LOCALSETUPED){
				temp.append(StringResources.getString("exmobi_res_msg_localsetup", GaeaManager.getAppContext()));
			}else if(appInfo.status == AppStatus.HIGHVERSION){
				temp.append(StringResources.getString("exmobi_res_msg_hightversion", GaeaManager.getAppContext()));
			}
			strbuilds.append("<div style=\"width:100%;");
			strbuilds.append("height:").append(lineHeight);
			strbuilds.append("\">\r\n");
			strbuilds.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(temp).append("</font>\r\n");
			strbuilds.append("</div>\r\n");
    	
    		
	    	temp.delete(0, temp.length());
	    	temp.append(appInfo.description);
	    	strbuilds.append("<div style=\"width:100%;");
	    	strbuilds.append("\">\r\n");
	    	strbuilds.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(temp).append("</font>\r\n");
	    	strbuilds.append("</div>\r\n");
	    	
	    	strbuilds.append("</div>\r\n");		
    	
    	
    	strbuilds.append("<div style=\"width:90%;");
    	strbuilds.append("margin:").append(0).append(" 0 0 ").append(10).append("; ");
    	strbuilds.append("\">\r\n");
    	
			// Statuses with one action use a single centered button at 40% width; statuses with
			// two actions split the row into two halves.
			if(appInfo.status == AppStatus.SETUPED){
				strbuilds.append("<div style=\"width:100%;text-align:center\" >");				
				strbuilds.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
				strbuilds.append("href=\"script:srvmng.remove?id=").append(appInfo.appId).append("\" ");
				strbuilds.append("/>");				
				strbuilds.append("</div>");
			} else if(appInfo.status == AppStatus.NOTSETUP){
				strbuilds.append("<div style=\"width:100%;text-align:center\" >");				
				strbuilds.append("<img src=\"sys:res\\img\\applistview\\setup_applistview.png\" style=\"width:40%\" ");
				strbuilds.append("href=\"script:srvmng.setup?id=").append(appInfo.appId).append(".@%#*").append(appInfo.serverVersion).append("\" ");
				strbuilds.append("/>");				
				strbuilds.append("</div>");
			} else if(appInfo.status == AppStatus.NEEDUPDATE){				
				strbuilds.append("<div style=\"width:50%;text-align:center\" >");				
				strbuilds.append("<img src=\"sys:res\\img\\applistview\\undate_applistview.png\" style=\"width:80%\" ");
				strbuilds.append("href=\"script:srvmng.setup?id=").append(appInfo.appId).append(".@%#*").append(appInfo.serverVersion).append("\" ");
				strbuilds.append("/>");				
				strbuilds.append("</div>");				
				strbuilds.append("<div style=\"width:50%;text-align:center\" >");				
				strbuilds.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
				strbuilds.append("href=\"script:srvmng.remove?id=").append(appInfo.appId).append("\" ");
				strbuilds.append("/>");				
				strbuilds.append("</div>");
			}
else if(appInfo.status == AppStatus.LOCALSETUPED) {
				strbuilds.append("<div style=\"width:100%;text-align:center\" >");				
				strbuilds.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
				strbuilds.append("href=\"script:srvmng.remove?id=").append(appInfo.appId).append("\" ");
				strbuilds.append("/>");				
				strbuilds.append("</div>");
			} else if(appInfo.status == AppStatus.HIGHVERSION) {
				strbuilds.append("<div style=\"width:50%;text-align:center\" >");				
				strbuilds.append("<img src=\"sys:res\\img\\applistview\\sync_applistview.png\" style=\"width:80%\" ");
				strbuilds.append("href=\"script:srvmng.setup?id=").append(appInfo.appId).append(".@%#*").append(appInfo.serverVersion).append("\" ");
				strbuilds.append("/>");				
				strbuilds.append("</div>");				
				strbuilds.append("<div style=\"width:50%;text-align:center\" >");				
				strbuilds.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
				strbuilds.append("href=\"script:srvmng.remove?id=").append(appInfo.appId).append("\" ");
				strbuilds.append("/>");				
				strbuilds.append("</div>");
			}
				
    	
    	strbuilds.append("</div>");
    	strbuilds.append("</div>\r\n");
    	
		strbuilds.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgfooter_applistview.png);");
    	strbuilds.append("width:90%;");
    	strbuilds.append("height:10");	
		strbuilds.append("\" />");
		strbuilds.append("<br/>");
		
		strbuilds.append("</body>\r\n");
		
		
		String language = AppConfig2.getSetting().language;
		if(language.equals("EN")){
			str = AppUtil.resolvePath("sys", "appinfo.uixml");
		}else{
		  str = AppUtil.resolvePath("sys", "appinfo.uixml");
		}
		
			
    	String strValue = strbuilds.toString();
    	// The built markup is inserted into the template under the appinfo key.
    	replaceRules.put("appinfo", strValue);
		strValue = FileUtil.renderTemplate(str, replaceRules,
				GaeaManager.getAppContext());
		
		OpenPageRequest opr = new OpenPageRequest();
		opr.content = strValue;
		opr.pageType = 1;
		opr.fullScreen = false;
		opr.pageId = 22;
    	(MessageDispatcher.getInstance()).getModule(2)
    			.aSend(0, opr, GaeaManager.getAppContext());
				}
			}
		}
	}
}
