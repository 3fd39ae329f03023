/*
 * Turns the client's command scripts and server replies into actions, as the event module with id
 * 2. handleEvent takes an action script, a network or web response, or a connection-exit event,
 * and hands it to one handler. Script actions are matched by name or prefix. They become request
 * objects sent by aSend, dialogs opened through the PageManager that getModule(0) returns,
 * settings written through AppConfig2, or Android intents. Many dialogs carry a follow-up script
 * as their button action, so an ask prompt leads to a second script handled here later; serviceId,
 * serviceParam, updateUrl and version hold data between the two. Link-style scripts (download,
 * preview, signature, open-file) pack their fields between ".@%#*" separators.
 */
package com.welmerex.gaea.client.core.net;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.app.OpenFileEntry;
import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.app.LayoutManager;
import com.welmerex.gaea.client.app.SrvManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.common.net.HttpMethod;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.CloseStackEvent;
import com.welmerex.gaea.client.core.event.ConnectStage;
import com.welmerex.gaea.client.core.event.CoreService;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.FileRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.OpenArgsEvent;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.PageTypeCloseEvent;
import com.welmerex.gaea.client.core.event.PreviewRequest;
import com.welmerex.gaea.client.core.event.PushRequest;
import com.welmerex.gaea.client.core.event.ReconnectRequest;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.ServerResetRequest;
import com.welmerex.gaea.client.core.event.SessionRequest;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.event.StateEvent;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.event.WebResponse;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.conn.ConnectModule;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.PageDialog;
import com.welmerex.gaea.client.html.activity.RegisterActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.html.view.ImageLoader2;
import com.welmerex.gaea.client.html.view.InstallProgressView;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.NativeAppMarkActivity;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;
import com.welmerex.gaea.client.nativeapp.request.NativeAppParams;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ClientUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.HostPort;
import com.welmerex.gaea.client.view.ViewHelper;
import com.welmerex.gaea.client.view.ViewLoader;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.xpush.core.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Registered under the id getModuleId returns. Pages are reached through
 * MessageDispatcher.getModule(0), cast to PageManager, and the connection layer through
 * getModule(3), cast to ConnectModule.
 */
public class LogicManager extends EventModule {

	/**
	 * Cache filled by getCoreManager on first use; several other methods fetch module 0 directly
	 * each time instead.
	 */
	private PageManager coreManager = null;
	/**
	 * Created eagerly, and dispatchRequest and the srvmng branch recreate it if it was set to
	 * null. App lookups read the static SrvManager.appList, not this instance.
	 */
	public SrvManager serviceManager = new SrvManager();
	/**
	 * serviceParam and serviceId carry the target of a srvmng action from the parsing branch to
	 * refreshService or removeServiceApp. Those may run later, when the user confirms the ask
	 * dialog with "script:dosetup" or "script:doremove".
	 */
	public String serviceParam;
	public String serviceId;
	/**
	 * checkVersion fills updateUrl and version from the server reply, and openUpdateUrl reads them
	 * when the user taps the upgrade alert. Until checkVersion finds a url, updateUrl stays null
	 * and openUpdateUrl sends nothing.
	 */
	public String updateUrl;
	public String version;

	/**
	 * Sends one SMS per comma-separated number without asking; "5551234, 5559876" gives two sends
	 * to the trimmed numbers. Without a SIM it shows an alert and returns. With no top activity
	 * nothing is sent and no toast appears. An exception shows the failure alert with the text,
	 * and numbers earlier in the list may already have been sent.
	 */
	private void sendSmsMessage(String phonenumer, String smscontent,
			Context context) {
		if (!AppUtil.hasSimCard(context)) {
			AppUtil.showAlert(AlertType.ALERT_ALARM, StringResources.getString(
					"exmobi_res_msg_tip", context), StringResources.getString(
					"exmobi_res_msg_no_simcard", context), null, null, 0,
					context);
			return;
		}
		SmsManager manager = SmsManager.getDefault();
		try {
			Activity topActivity = GaeaManager.getTopActivity();
			if (topActivity != null) {
				// One empty broadcast intent is shared by every send. It only gives
				// sendTextMessage a sent-intent; no result is listened for here.
				PendingIntent sentIntent = PendingIntent.getBroadcast(
						topActivity, 0, new Intent(), 0);
				ArrayList<String> plist = new ArrayList<String>();
				AppUtil.splitToList(phonenumer, ',', plist);
				for (int i = 0; i < plist.size(); ++i) {
					manager.sendTextMessage(plist.get(i).trim(), null,
							smscontent, sentIntent, null);
				}
				// The toast is shown once, after the loop, and only when no send threw.
				Toast.makeText(context,
						StringResources.getString("exmobi_res_msg_smssent", context),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			AppUtil.showAlert(AlertType.ALERT_ALARM, StringResources.getString(
					"exmobi_res_msg_tip", context), StringResources.getString(
					"exmobi_res_msg_sendsmsfail", context), smscontent, null,
					0, context);
		}
	}

	/**
	 * Handles "openpage:<path>". The path after the 9-character prefix is resolved to a local
	 * file; "openpage:res:a.xml" gives "res:a.xml". If getLocalPath returns null nothing happens.
	 * handleEvent calls this only for scripts starting with "openpage:", so there the length guard
	 * always passes.
	 */
	void openPage(Context context, ActionData action) {
		String url = action.script;
		String cacheFile = null;
		if (url != null && url.length() > 5) {
			int ntp1 = "openpage:".length();
			url = url.substring(ntp1);
			cacheFile = FileUtil.getLocalPath(url, context);
			if (cacheFile != null) {
				OpenPageRequest or = new OpenPageRequest();
				or.pageUrl = cacheFile;
				or.extra = action.extra;
				or.pageType = 1;
				// In the foreground the request goes through the event bus with directOpen false.
				// In the background AppUtil.openPage is called at once with directOpen true.
				if (AppUtil.isForeground(context)) {
					or.directOpen = false;
					this.aSend(0, or, context);
				} else {
					or.directOpen = true;
					AppUtil.openPage(or, context);
				}
			}
		}
	}

	/**
	 * Strips the 4-character "tel:" prefix and dials the rest, so "tel:5551234" dials "5551234".
	 * The script must start with "tel:", as handleEvent checks before calling.
	 */
	void dialTel(ActionData action) {
		String url = action.script;
		int ntpl = "tel:".length();
		url = url.substring(ntpl);
		AppUtil.dial(url);
		return;
	}

	/**
	 * With confirm false the SMS goes out at once through sendSmsMessage. With confirm true a
	 * confirm page is built from the system sms template and opened through the dispatcher; the
	 * English template is used only when the language equals "en-us". The SIM check comes first,
	 * so no confirm page opens for a message that cannot be sent.
	 */
	public void sendSmsTo(String phonenumber, String smscontent,
			boolean confirm, Context context) {
		if (confirm) {
			if (!AppUtil.hasSimCard(context)) {
				AppUtil.showAlert(AlertType.ALERT_ALARM, StringResources.getString(
						"exmobi_res_msg_tip", context), StringResources.getString(
						"exmobi_res_msg_no_simcard", context), null, null, 0,
						context);
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phonenumber", phonenumber);
			params.put("smscontent", smscontent);
			String url = null;
			boolean en = AppConfig2.getInstance().getLanguage(context).equals("en-us");
			if (en) {
				url = "/data/sys/sms-en.xml";
			} else {
				url = "/data/sys/sms.xml";
			}

			// renderTemplate fills phonenumber and smscontent into the template, and the path it
			// returns becomes the pageUrl; a null result is not checked here.
			url = FileUtil.renderTemplate(url, params, context);

			OpenPageRequest or = new OpenPageRequest();
			or.pageUrl = url;
			or.pageType = 1;
			or.directOpen = false;
			MessageDispatcher.getInstance().sendEvent(0, or, context);
		} else {
			sendSmsMessage(phonenumber, smscontent, context);
		}
	}

	void openBrowser(ActionData action) {
		String url = action.script;
		int ntpl = "browser:".length();
		url = url.substring(ntpl);
		AppUtil.openBrowser(url);

	}

	/**
	 * Clears cached data older than savedays days across the download, browser, view and image
	 * stores, then reloads view data and empties layouts. handleEvent passes 0 for
	 * "clearallcache". The day count is passed on as a string, so 3 becomes "3". An exception
	 * stops the remaining steps and is only logged; the method returns true in every case.
	 */
	public static boolean clearCacheByTime(Context context, int savedays) {
		try {
			String param = String.valueOf(savedays);
			// Pending download tasks are cleared before their stored data is deleted by age.
			DownloadManager.getInstance(null).clearTasks(context);
			DownloadManager.getInstance(null).deleteDataByTime(param);
			BrowserHelper.a().b(param);
			ViewHelper.getInstance(context).deleteDataByTime2(param);
			ImageLoader2.a().b(param);
			ImageLoader2.a().c(param);
			ViewLoader.getInstance(null).loadData();
			LayoutManager.getInstance(null).clearAll();
		} catch (Exception e1) {
			Log.e("LogicManagerModule",
					"doClearCacheByTime() " + e1.getMessage());
		}
		return true;
	}

	public void restartConnection(String ip, int port, int sslport,
			boolean bHttps, String cookie, Context context) {
		CoreService cs = new CoreService();
		cs.host = ip;
		if (bHttps) {
			cs.useHttps = true;
			cs.port = sslport;
		} else {
			cs.useHttps = false;
			cs.port = port;
		}
		cs.cookie = cookie;
		this.aSend(2, cs, context);
		this.aSend(3, new ReconnectRequest(), context);
		this.aSend(0, new ServerResetRequest(), context);
		// Push state is emptied. setPackage limits the "<package>.restartpusherver" broadcast to
		// this app's own package.
		PushManager.state = "";
		Intent i = new Intent(
				context.getApplicationInfo().packageName + ".restartpusherver");
		i.setPackage(context.getApplicationInfo().packageName);
		context.sendBroadcast(i);
	}

	/**
	 * Scans SrvManager.appList in order and returns the first config whose appId equals name
	 * ignoring case, or null. The serviceManager check only guards the scan, since the list is
	 * static. A null name matches nothing, because equalsIgnoreCase(null) is false.
	 */
	public AppConfig2 findServiceByName(String name) {
		if (serviceManager != null) {
			int i = 0;
			for (i = 0; i < SrvManager.appList.size(); i++) {
				AppConfig2 appconfig = (AppConfig2) SrvManager.appList.get(i);
				if (appconfig != null && appconfig.appId.equalsIgnoreCase(name)) {
					return appconfig;
				}
			}
		}
		return null;
	}

	/**
	 * The config of an app the client knows (installed or offered by the gateway), found by its
	 * id ignoring case, or null.
	 */
	public AppConfig2 getAppConfig(String appId) {
		if (appId == null || SrvManager.appList == null) {
			return null;
		}
		for (int i = 0; i < SrvManager.appList.size(); i++) {
			AppConfig2 appconfig = (AppConfig2) SrvManager.appList.get(i);
			// appId is the receiver, so a config with a null appId is skipped instead of throwing.
			if (appconfig != null && appId.equalsIgnoreCase(appconfig.appId)) {
				return appconfig;
			}
		}
		return null;
	}

	/**
	 * Parses "name(appid, args)": appid runs from the first '(' to the next ',', and args up to
	 * the first ')', both trimmed. "x( app1 , k=v)" gives "app1" and "k=v". With non-empty args it
	 * sends a NetRequest with them, asks PushManager to close the matching push and raises an
	 * OpenArgsEvent. The result is closePush's answer, or false for empty args. A missing ','
	 * after '(' makes substring throw.
	 */
	public boolean handleAppOpenArgs(String action, Context context) {
		boolean ret = false;
		int n1 = action.indexOf('(');
		int n2 = action.indexOf(',', n1 + 1);
		String appid = action.substring(n1 + 1, n2).trim();
		String param = action.substring(n2 + 1, action.indexOf(')')).trim();
		NetRequest nr = new NetRequest(appid, 17);
		if (param != null && param.length() > 0) {
			nr.data = param;
			this.aSend(3, nr, context);

			ret = PushManager.instance.closePush(param);

			OpenArgsEvent oe = new OpenArgsEvent();
			oe.args = param;
			this.aSend(0, oe, context);
		}
		return ret;
	}

	@Override
	public short getModuleId() {
		return 2;
	}

	public boolean prepareModule() {
		return true;
	}

	/**
	 * Asks SrvManager to install or update the app in serviceId with serviceParam, so callers must
	 * set both first, as the srvmng branches do. automatic is passed through unchanged. Always
	 * true.
	 */
	public boolean refreshService(boolean automatic) {
		SrvManager.sendUpdateRequest(serviceId, serviceParam, automatic);
		return true;
	}

	/**
	 * Builds a PushRequest with the given action number and forwards it with id 5. Action 7 only
	 * opens an ask dialog whose confirm runs "script:clearpushdocidlist_". Action 1 is forwarded
	 * only when the form's "appid" names a known app. Unknown numbers do nothing. Every action
	 * returns false, which handleEvent passes on.
	 */
	public boolean handlePushAction(int action, ActionData ad) {
		PushRequest pr = new PushRequest();
		pr.action = action;

		switch (action) {
		case 1:
			// toString is called on getValue's result, so the form must carry an "appid" field.
			String appid = ad.formData.getValue("appid").toString();
			AppConfig2 service = findServiceByName(appid);
			if (null != service) {
				this.aSend(5, pr, GaeaManager.getAppContext());
			}
			break;
		case 2:
			// Fields named "push_channel" with a non-empty value become channels; every other
			// field goes into customInfo, a later duplicate overwriting an earlier one.
			// push_channel=a, push_channel=(empty), dept=x gives channels [a] and customInfo
			// {dept=x}.
			ArrayList<String> channellist = new ArrayList<String>();
			HashMap<String, String> customInfoset = new HashMap<String, String>();
			ChannelSender sender = ad.formData.fields;
			for (int i = 0; i < sender.size(); i++) {
				String key = sender.getName(i);
				String value = sender.getValue(i);
				if (key.equals("push_channel")) {
					if (value.length() > 0)
						channellist.add(value);
				} else {
					customInfoset.put(key, value);
				}
			}
			pr.channels = channellist;
			pr.customInfo = customInfoset;
			this.aSend(5, pr, GaeaManager.getAppContext());
			break;
		// Splits the fields as action 2 does, but attaches only the channel list to the request.
		case 3:
			channellist = new ArrayList<String>();
			customInfoset = new HashMap<String, String>();
			sender = ad.formData.fields;
			for (int i = 0; i < sender.size(); i++) {
				String key = sender.getName(i);
				String value = sender.getValue(i);
				if (key.equals("push_channel")) {
					if (value.length() > 0)
						channellist.add(value);
				} else {
					customInfoset.put(key, value);
				}
			}
			pr.channels = channellist;
			this.aSend(5, pr, GaeaManager.getAppContext());

			break;
		case 4:
			this.aSend(5, pr, GaeaManager.getAppContext());
			break;
		case 5:
			this.aSend(5, pr, GaeaManager.getAppContext());
			break;
		case 6:
			this.aSend(5, pr, GaeaManager.getAppContext());
			break;
		case 7:// clear docids
			PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(0);
			pm.openPage(AlertType.ALERT_ASK, StringResources.getString(
					"exmobi_res_msg_ask", GaeaManager.getAppContext()),
					StringResources.getString("exmobi_res_push_clearlist",
							GaeaManager.getAppContext()),
					"script:clearpushdocidlist_", null, "",
					GaeaManager.getAppContext(), false, "");
			break;
		case 8:
			this.aSend(5, pr, GaeaManager.getAppContext());
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Caches module 0 as the PageManager on first call. The cast fails at run time if another
	 * module type is registered there.
	 */
	private PageManager getCoreManager() {
		if (coreManager == null)
			coreManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		return coreManager;
	}

	public boolean isReady() {
		return true;
	}

	/**
	 * Hands the response to AjaxManager: requestMode 1 goes to handleAjaxResponse, any other mode
	 * to handleResponse. Always true.
	 */
	public boolean handleLoginRequest(NetResponse response, Context context) {
		if (response.requestMode == 1) {
			AjaxManager.getInstance().handleAjaxResponse(response, context);
		} else {
			AjaxManager.getInstance().handleResponse(response, context);
		}
		return true;
	}

	/**
	 * Backs the "close" script: sends a PageRemoveRequest with id 0.
	 */
	public boolean showHomeList(ActionData ad, Context context) {
		PageRemoveRequest pr = new PageRemoveRequest();
		this.aSend(0, pr, context);
		return true;
	}

	/**
	 * Shows an ask dialog whose confirm runs "script:clearallcache", which handleEvent routes to
	 * clearCacheByTime(context, 0). Nothing is cleared until the user confirms.
	 */
	private boolean confirmClearAllCache(Context context) {
		PageManager coreManager=(PageManager)MessageDispatcher.getInstance().getModule(0);
		coreManager.openPage(AlertType.ALERT_ASK, StringResources.getString(
				"exmobi_res_msg_ask", context), StringResources.getString(
				"exmobi_res_msg_isclearallcache", context), "script:clearallcache",
				null, "", context, false, "");
		return true;
	}

	/**
	 * Backs "exit": the dialog's confirm runs "script:exit_", which handleEvent routes to
	 * exitClient.
	 */
	public boolean exitWithConfirm(ActionData ad, Context context) {
		PageManager coreManager=(PageManager)MessageDispatcher.getInstance().getModule(0);
		coreManager.openPage(AlertType.ALERT_ASK, StringResources.getString(
				"exmobi_res_msg_ask", context), StringResources.getString(
				"exmobi_res_msg_isexitgaea", context), "script:exit_",
				null, "", context, false,
				AppConfig2.getInstance().currentAppId);
		return true;
	}

	/**
	 * Acts only when homeAppId is empty. It resets the page manager to normal mode and stack index
	 * 0, then dispatches a BackPressEvent with no page. With a home app set it does nothing.
	 * Always true.
	 */
	public boolean goHome(Context context) {
		if (AppConfig2.getInstance().homeAppId.length() <= 0) {
			PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(0);
			pm.mode = ShowMode.ShowNormal;
			pm.currentIndex = 0;
			BackPressEvent be = new BackPressEvent();
			be.page = null;
			GaeaManager.getInstance().dispatchEvent(be);
		}
		return true;
	}

	/**
	 * Resumes the action's page and drops its screen's web view when page and screen exist. It
	 * then re-enables the page and refreshes the page manager by calling its handleEvent directly.
	 * Returns false even after the refresh.
	 */
	public boolean goAppHome(ActionData ad) {
		PageManager pm = (PageManager) this.getCoreManager();
		if (pm != null) {
			GaeaManager.getInstance().resumePage(ad.page);
			if (ad.page != null) {
				if (ad.page.getScreen() != null) {
					ad.page.getScreen().removeWebView(true);
				}
			}
			GaeaManager.getInstance().setPageEnabled(true, ad.page);
			pm.handleEvent(new RefreshEvent(), GaeaManager.getAppContext());
		}

		return false;
	}

	/**
	 * Validates and stores the form fields "phone", "username" and "ec", treating missing ones as
	 * empty. Only the first problem is reported, in this order: phone over 20 characters, ec over
	 * 64, escaped username over 40, then forbidden punctuation in phone, username and ec. A
	 * 21-digit phone shows only the phone error and returns false, whatever the other fields hold.
	 */
	private boolean saveUserInfo(ActionData ad, Context context) {
		String phone = ad.formData.getValue("phone");
		String username = ad.formData.getValue("username");
		String incid = ad.formData.getValue("ec");

		if (phone == null)
			phone = "";

		if (incid == null)
			incid = "";

		if (username == null)
			username = "";

		StringBuffer sb;
		ClientSettings settings = AppConfig2.getSetting();
		// If the values equal the stored ones (ignoring case), saving and reconnecting are
		// skipped; the success alert's button runs "script:close".
		if (settings.registerPhone.equalsIgnoreCase(phone)
				&& settings.registerName.equalsIgnoreCase(username)
				&& settings.registerEc.equalsIgnoreCase(incid)) {
			AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString(
					"EXMOBI_RES_MSG_TIP", context), StringResources.getString(
					"EXMOBI_RES_MSG_SETSUCCESS", context), "script:close", null,
					0, context);
			return true;
		}
		sb = new StringBuffer();
		if (phone.length() > 20) {
			sb.append(StringResources.getString("exmobi_res_msg_phonenumerror", context));
		} else if (incid.length() > 64) {
			sb.append(StringResources.getString("EXMOBI_RES_MSG_INCIDTOOLONG", context));
		} else {
			String temp = "";
			if (username.length() > 0) {
				temp = AppUtil.escapeXml(username);
				// The 40-character limit applies to the name as returned by AppUtil.escapeXml, not
				// to the raw input.
				if (temp != null && temp.length() > 40) {
					sb.append(StringResources.getString("exmobi_res_msg_nameerror",
							context));
				}
			}

			if (sb.length() <= 0) {
				if (AppUtil.containsAny(phone, "~!@#$%^&*(),.|\";:'{}[]")) {
					sb.append(StringResources.getString(
							"exmobi_res_msg_phonenumspecialchar", context));
				} else if (AppUtil.containsAny(username, "~!@#$%^&*(),.|\";:'{}[]")) {
					sb.append(StringResources.getString("exmobi_res_msg_namespecialchar",
							context));
				} else if (AppUtil.containsAny(incid, "~!@#$%^&*(),.|\";:'{}[]")) {
					sb.append(StringResources.getString("exmobi_res_msg_ecspecialchar",
							context));
				}
			}
		}

		if (sb.length() > 0) {
			AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString(
					"EXMOBI_RES_MSG_TIP", context), sb.toString(), "", null, 0,
					context);
			return false;
		} else {
			// save user info to file
			settings.registerPhone = phone;
			settings.registerName = username;
			settings.registerEc = incid;
			AppConfig2.getInstance().saveSetting();

			// 重新建立连接
			if (!(AppConfig2.getInstance().homeAppId.length() > 0)) {
				ServerResetRequest sr = new ServerResetRequest();
				aSend(0, sr, context);
			}
			CoreService coreservice = new CoreService();
			coreservice.host = settings.ip;
			if (settings.isHttps) {
				coreservice.useHttps = true;
				coreservice.port = settings.sslPort;
			} else {
				coreservice.useHttps = false;
				coreservice.port = settings.normalPort;
			}
			coreservice.cookie = AppConfig2.getInstance().cookie;
			aSend(2, coreservice, context);
			this.aSend(3, new ReconnectRequest(), context);// Connect
			PushManager.instance.stop();

			// With a home app set, the success alert's button runs "script:close"; without one the
			// button has no action.
			if (AppConfig2.getInstance().homeAppId.length() <= 0) {
				AppUtil.showAlert(AlertType.ALERT_INFO, StringResources
						.getString("EXMOBI_RES_MSG_TIP", context),
						StringResources.getString("EXMOBI_RES_MSG_SETSUCCESS",
								context), "", null, 0, context);
			} else {
				AppUtil.showAlert(AlertType.ALERT_INFO, StringResources
						.getString("EXMOBI_RES_MSG_TIP", context),
						StringResources.getString("EXMOBI_RES_MSG_SETSUCCESS",
								context), "script:close", null, 0,
						context);
			}
			return true;
		}
	}

	/**
	 * Backs "application.update.show", the action of checkVersion's upgrade alert. It sends the
	 * url and version checkVersion saved with the fixed home app id to id 3. With no saved url
	 * nothing is sent. Always true.
	 */
	private boolean openUpdateUrl(Context context) {
		if (updateUrl != null && updateUrl.length() > 0) {
			NetRequest req = new NetRequest("home_exmobi@welmerex", 4);
			req.params.put("url", updateUrl);
			req.params.put("version", version);
			this.aSend(3, req, context);
		}
		return true;
	}

	public boolean closeSettingPage(ActionData ad, Context context) {
		// The setting page is the page of template type 11: every one of them is closed.
		PageTypeCloseEvent pr = new PageTypeCloseEvent();
		pr.pageType = 11;
		this.aSend(0, pr, context);

		return true;
	}

	/**
	 * Opens SettingActivity. On a pad, a GaeaAndroid context gets the activity with the
	 * "dosetting" extra. A DeskTopPadActivity shows its own setting view instead, and no activity
	 * starts. ad is never read, so openAdvancedSetting can pass null.
	 */
	public boolean openSettings(ActionData ad, Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		if (AppConfig2.isPad) {
			if (context instanceof GaeaAndroid) {
				intent.putExtra("dosetting", true);
			} else if (context instanceof DeskTopPadActivity) {
				((DeskTopPadActivity) context).showSetting();
				return true;
			}
		}
		context.startActivity(intent);

		return true;
	}

	private boolean openAdvancedSetting(Context context) {
		openSettings(null, context);
		return true;
	}

	/**
	 * Opens the system help page only when a local copy is found. Otherwise it returns false and
	 * opens nothing.
	 */
	public boolean openHelp(Context context) {
		boolean rt = false;
		String cacheFile = AppUtil.getFilePath("sys", "help.xml");
		cacheFile = FileUtil.getLocalPath(cacheFile, context);
		if (cacheFile != null) {
			OpenPageRequest or = new OpenPageRequest();
			or.pageUrl = cacheFile;
			or.pageType = 1;
			or.directOpen = false;
			this.aSend(0, or, context);
			rt = true;
		}
		return rt;
	}

	/**
	 * Fills the system about template with device id, subscriber id, version, license text and
	 * screen size, then opens it. It returns false only when rendering gives null. The license
	 * text follows tokenValue's last character: '1' gives the license string, '2' the temporary
	 * one, anything else "". Screen size is width*height, as in "720*1280", from sessionData when
	 * set and from the stored screen values otherwise.
	 */
	public boolean openAboutPage(Context context) {
		String cacheFile = AppUtil.getFilePath("sys", "about.xml");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("esn", AppConfig2.getInstance().deviceId == null ? "" : AppConfig2.getInstance().getDeviceId(context));
		params.put("imsi", AppConfig2.getInstance().getSubscriberId(context) == null ? "" : AppConfig2.getInstance().subscriberId);
		params.put("version", AppConfig2.softVersion);
		String licensefalg = AppConfig2.getInstance().tokenValue;
		String license = "";
		if (licensefalg.endsWith("1")) {
			license = StringResources.getString("exmobi_logicmodule_license", context);
		} else if (licensefalg.endsWith("2")) {
			license = StringResources.getString("exmobi_logicmodule_templicense",
					context);
		}

		params.put("license", license);
		if (AppConfig2.getInstance().sessionData != null) {
			params.put("screensize", String.valueOf(AppConfig2.getInstance().sessionData.width) + "*"
					+ String.valueOf(AppConfig2.getInstance().sessionData.height));
		} else {
			params.put("screensize", String.valueOf(AppConfig2.getInstance().screenWidth) + "*"
					+ String.valueOf(AppConfig2.getInstance().getScreenHeight()));
		}

		cacheFile = FileUtil.renderTemplate(cacheFile, params, context);
		if (cacheFile == null) {
			return false;
		}

		OpenPageRequest or = new OpenPageRequest();
		or.pageUrl = cacheFile;
		or.pageType = 1;
		or.directOpen = false;
		this.aSend(0, or, context);
		return true;
	}

	/**
	 * Reads the version-check reply XML. Child "force" equal to 1 marks a forced upgrade;
	 * "latestversion" gives the new version, "msg" the summary and "url" the link, saved into
	 * updateUrl. An empty body or XML that SettingLoader cannot parse only shows the
	 * newest-edition toast. A negative compareVersion of installed against new shows an exclusive,
	 * forced alert whose action is "script:application.update.show"; otherwise the same toast.
	 */
	public boolean checkVersion(NetResponse response, Context context) {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(0);
		// The page manager's progress view is reset before any result is shown, whatever the reply
		// holds.
		if (pm.mainView != null) {
			pm.mainView.resetState();
		}
		if (response.body != null && response.body.length > 0) {
			String xmlstr = new String(response.body);
			String[] columns = new String[4];
			int fupgrade = 0;
			String newedition = "";
			String upgardeurl = "";
			XmlNode root = SettingLoader.parse(xmlstr);
			if (root != null) {
				XmlNode fupgradenode = root.getChild("force");
				if (fupgradenode != null
						&& fupgradenode.getText().equalsIgnoreCase("1")) {
					fupgrade = 1;
				}

				XmlNode vewersionnode = root.getChild("latestversion");
				if (vewersionnode != null) {
					newedition = vewersionnode.getText();
				}

				XmlNode summarnode = root.getChild("msg");
				if (summarnode != null) {
					columns[1] = summarnode.getText();
				}

				XmlNode urlnode = root.getChild("url");
				if (urlnode != null) {
					upgardeurl = urlnode.getText();
					this.updateUrl = upgardeurl;
				}
				StringBuffer infor = new StringBuffer();
				infor.append(
						StringResources.getString("EXMOBI_RES_MSG_EDITION", context))
						.append(":").append(newedition).append("\r\n");
				infor.append(
						StringResources.getString("EXMOBI_RES_MSG_SUMMARY", context))
						.append(":").append(columns[1]).append("\r\n");
				int nCompare = AppUtil.compareVersion(AppConfig2.getInstance().getSoftVersion(GaeaManager.appContext), newedition);
				// version is stored even when no upgrade is offered; openUpdateUrl sends it with
				// the url.
				version = newedition;
				if (nCompare < 0) {
					AlertMessage am = null;

					// A forced upgrade gets an info alert carrying only the update action.
					// Otherwise an ask alert adds the upgrade question and sets exitAction to
					// reopen the home app, or the app that sent the response when no home app is
					// set, as in "script:openapplication(app1)".
					if (fupgrade == 1) {
						am = new AlertMessage(AlertType.ALERT_INFO,
								StringResources.getString("exmobi_res_msg_upgardetip",
										context), infor.toString(),
								"script:application.update.show", "", null);
					} else {
						StringBuffer motifyclick = new StringBuffer();
						if (AppConfig2.getInstance().homeAppId.length() > 0) {
							motifyclick.append("script:")
									.append("openapplication").append('(')
									.append(AppConfig2.getInstance().homeAppId).append(')');
						} else {
							motifyclick.append("script:")
									.append("openapplication").append('(')
									.append(response.appId).append(')');
						}
						infor.append(
								StringResources.getString("exmobi_res_msg_isupgrad",
										context)).append("?");
						am = new AlertMessage(AlertType.ALERT_ASK,
								StringResources.getString("exmobi_res_msg_upgardetip",
										context), infor.toString(),
								"script:application.update.show", "", null);
						am.exitAction = motifyclick.toString();
					}
					am.forceDialog = true;
					am.exclusive = true;
					this.aSend(0, am, context);
				} else {
					AppUtil.makeToast(StringResources.getString("EXMOBI_RES_MSG_NEWESTEDITION",
							context), context);
				}
			} else {
				AppUtil.makeToast(StringResources.getString("EXMOBI_RES_MSG_NEWESTEDITION",
						context), context);
			}
		} else {
			AppUtil.makeToast(StringResources.getString("EXMOBI_RES_MSG_NEWESTEDITION",
					context), context);
		}
		return true;
	}

	/**
	 * Opens the system wireless settings. Returns false and logs when no activity handles that
	 * intent action.
	 */
	public boolean openWirelessSettings(Context context) {
		boolean rt = false;
		Intent it = new Intent("android.settings.WIRELESS_SETTINGS");
		try {
			context.startActivity(it);
			rt = true;
		} catch (ActivityNotFoundException ae) {
			Log.e("LogicManagerModule", "doGoNetSetting() :" + ae.getMessage());
		}

		return rt;
	}

	public void clearPreviewCache(Context context,String action) {
		 
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(0);
		HtmlPage html = (HtmlPage) pm.currentStack().getCurrentPage();
		Log.e("js window", "========== jsFunction_close=================== = ");
		((HtmlPage) html).closePage(GaeaManager.getAppContext(), true);
		String parentUrl = action.substring(action.indexOf('.') + 1).replace("'", "''");
		String sql = "delete from PreviewCaches where parenturl = '" + parentUrl + "';";
		DataBaseManager.getInstance(context).getMainDatabase().execute(sql);
	}
	
	/**
	 * Starts downloads through AppUtil with the application context.
	 */
	private boolean startDownloadTask(ActionData act) {
		AppUtil.startDownload(GaeaManager.appContext, false);
		return true;
	}

	/**
	 * Saves the advanced settings form: apn, cache days, proxy, push notification style and home
	 * app. The one-case switch lets break leave early when the cache-days value is rejected. In
	 * that case apn and saveCacheDays are already changed in memory, but saveSetting is not
	 * called.
	 */
	private boolean saveAdvancedSetting(ActionData ad, Context context) {
		PageManager coreManager = (PageManager) MessageDispatcher.getInstance().getModule(0);

		ClientSettings settings = AppConfig2.getSetting();
		String host = ad.formData.getValue("apn");
		String applist = ad.formData.getValue("applist");
		String cachedays = ad.formData.getValue("savecachedays");
		String apnvalue = ad.formData.getValue("apnsetting");
		String proxy = ad.formData.getValue("proxyenable");
		String proxyip = ad.formData.getValue("proxyip");
		String proxyport = ad.formData.getValue("proxyport");
		String noticeStr = ad.formData.getValue("xpushNotification");

		switch (1) {
		case 1:
			// Only the text before the first comma is kept, so "cmnet,internet" gives "cmnet"; a
			// comma at index 0 leaves the whole value.
			int n = host.indexOf(',');
			if (n > 0) {
				host = host.substring(0, n);
			}
			settings.apn = host.toString();

			// xday comes from AppUtil.parseInt with 3 as its second argument. An empty field or a
			// non-positive xday resets saveCacheDays to "3", shows an error and leaves the switch.
			// Otherwise the raw string is stored.
			if (cachedays.length() > 0) {
				int xday = AppUtil.parseInt(cachedays, 3);
				if (xday > 0) {
					settings.saveCacheDays = cachedays;
				} else {
					settings.saveCacheDays = "3";
					AppUtil.showAlert(AlertType.ALERT_INFO, StringResources
							.getString("EXMOBI_RES_MSG_TIP", context), StringResources
							.getString("EXMOBI_RES_MSG_CACHEDAYERROR", context), "",
							null, 0, context);
					break;
				}
			} else {
				settings.saveCacheDays = "3";
				AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString(
						"EXMOBI_RES_MSG_TIP", context), StringResources.getString(
						"EXMOBI_RES_MSG_CACHEDAYERROR", context), "", null, 0,
						context);
				break;
			}

			if (apnvalue != null) {
				apnvalue = apnvalue.trim();
			}

			if (proxy != null) {
				proxy = proxy.trim();
			} else {
				proxy = "";
			}
			if (proxyip != null) {
				proxyip = proxyip.trim();
			} else {
				proxyip = "";
			}
			if (proxyport != null) {
				proxyport = proxyport.trim();
			} else {
				proxyport = "";
			}
			// The proxy is enabled only by "true" ignoring case. The port is parsed with 80 as
			// parseInt's second argument, and applyProxy runs before the settings are saved.
			settings.proxyEnable = "true".equalsIgnoreCase(proxy);
			settings.proxyIp = proxyip;
			settings.proxyPort = AppUtil.parseInt(proxyport, 80);
			ClientUtils.applyProxy(context);
			settings.xpushNotificationStyle = noticeStr;

			// Choosing the fixed home id clears the home app. Any other id sets homeAppId and
			// home, the latter as "sys:apps\" plus the id. opListState becomes 3 only when the
			// chosen app differs from the current homeAppId.
			int opListState = 0;
			if (applist.equalsIgnoreCase("home_exmobi@welmerex")) {
				opListState = 0;
				AppConfig2.getInstance().homeAppId = "";
				settings.home = "";
			} else {
				if (AppConfig2.getInstance().homeAppId.equalsIgnoreCase(applist)) {
					opListState = 0;
				} else {
					opListState = 3;
				}
				AppConfig2.getInstance().homeAppId = applist;
				settings.home = "sys:apps\\" + applist;
			}
			boolean rt = AppConfig2.getInstance().saveSetting();
			if (rt) {
				// With a home app, the alert's action exits when the home app changed (state 3);
				// otherwise it reopens the app with "script:openapplication(<id>)". Without a home
				// app the page manager shows the success tip, closing with "script:close".
				if (AppConfig2.getInstance().homeAppId.length() > 0) {
					StringBuffer sb = new StringBuffer();
					if (opListState == 3) { // exit
						sb.append("script:").append("exit_");
						String url = sb.toString();
						AppUtil.showAlert(AlertType.ALERT_INFO, StringResources
								.getString("EXMOBI_RES_MSG_TIP", context),
								StringResources.getString(
										"EXMOBI_RES_MSG_CHANGECONNECTANDEXIT",
										context), url, null, 0, context);
					} else {
						sb.append("script:").append("openapplication")
								.append("(").append(AppConfig2.getInstance().homeAppId)
								.append(")");
						String url = sb.toString();
						AppUtil.showAlert(AlertType.ALERT_INFO, StringResources
								.getString("EXMOBI_RES_MSG_TIP", context),
								StringResources.getString(
										"EXMOBI_RES_MSG_CHANGECONNECTANDRELOAD",
										context), url, null, 0, context);
					}
				} else {
					if (opListState == 0) {
						coreManager.openPage(AlertType.ALERT_INFO, StringResources
								.getString("EXMOBI_RES_MSG_TIP", context),
								StringResources.getString("EXMOBI_RES_MSG_SETSUCCESS",
										context), "script:close", null, "",
								context, false,
								AppConfig2.getInstance().currentAppId);
					} else if (opListState == 2) {
						coreManager.openPage(AlertType.ALERT_INFO, StringResources
								.getString("EXMOBI_RES_MSG_TIP", context),
								StringResources.getString("EXMOBI_RES_MSG_CHANGECONNECT",
										context), "script:close", null, "",
								context, false, AppConfig2.getInstance().currentAppId);
					} else if (opListState == 1) {
						coreManager.openPage(AlertType.ALERT_INFO, StringResources
								.getString("EXMOBI_RES_MSG_TIP", context),
								StringResources.getString("EXMOBI_RES_MSG_CHANGECONNECT",
										context), "script:close", null, "",
								context, false, AppConfig2.getInstance().currentAppId);
					}

				}
			} else {
				coreManager.openPage(AlertType.ALERT_INFO, StringResources.getString(
						"EXMOBI_RES_MSG_TIP", context), StringResources.getString(
						"EXMOBI_RES_MSG_SAVESETUPFAIL", context), "script:close",
						null, "", context, false,
						AppConfig2.getInstance().currentAppId);
			}
		}
		return true;
	}

	/**
	 * Saves server ip, port, ssl port and https flag from the settings form; any non-empty
	 * usehttps value means https. Nothing is saved when all four match the stored values, the ip
	 * compared ignoring case. A non-empty, non-digit port or ssl port shows its error and stops.
	 * Every path shows one dialog and returns true.
	 */
	public boolean saveSetting(ActionData ad, Context context) {
		String ip = ad.formData.getValue("ip");
		String port = ad.formData.getValue("port");

		String sslport = ad.formData.getValue("sslport");
		String usehttps = ad.formData.getValue("usehttps");

		// Empty or unparsable ports become 0 here. Later an empty field is stored as 8001 or 8443,
		// so port "" gives normalPort 8001.
		int iPort = AppUtil.parseInt(port, 0);
		int iSslport = AppUtil.parseInt(sslport, 0);
		ClientSettings settings = AppConfig2.getSetting();

		usehttps = usehttps.length() <= 0 ? "" : "true";
		boolean csspush = "true".equals(usehttps) ? true : false;

		PageManager coreManager = (PageManager) MessageDispatcher.getInstance().getModule(0);

		if (settings.ip.equalsIgnoreCase(ip) && iSslport == settings.sslPort
				&& iPort == settings.normalPort && settings.isHttps == csspush) {

			coreManager.openPage(AlertType.ALERT_INFO, StringResources.getString(
					"EXMOBI_RES_MSG_TIP", context), StringResources.getString(
					"EXMOBI_RES_MSG_SETSUCCESS", context), "script:closesettingpage",
					null, "", context, false,
					AppConfig2.getInstance().currentAppId);
			return true;
		} else if (!AppUtil.isDigits(port) && port.length() > 0) {
			StringBuffer strbuf = new StringBuffer();
			strbuf.append(StringResources.getString("EXMOBI_RES_MSG_PORTERROR", context));
			strbuf.append(":").append(port);
			String url = "";
			coreManager.openPage(AlertType.ALERT_INFO, StringResources.getString(
					"EXMOBI_RES_MSG_TIP", context), strbuf.toString(), url, null, "",
					context, false,
					AppConfig2.getInstance().currentAppId);
			return true;
		} else if (!AppUtil.isDigits(sslport) && sslport.length() > 0) {
			StringBuffer strbuf = new StringBuffer();
			strbuf.append(StringResources.getString(
					"EXMOBI_RES_MSG_ENTRYPORTERR", context));
			strbuf.append(":").append(sslport);
			String url = "";
			coreManager.openPage(AlertType.ALERT_INFO, StringResources.getString(
					"EXMOBI_RES_MSG_TIP", context), strbuf.toString(), url, null, "",
					context, false,
					AppConfig2.getInstance().currentAppId);
			return true;
		} else {
			// The old ip, ports, https flag and cookie are captured before the settings are
			// overwritten. restartConnection receives these captured values, or the host and port
			// parsed from the server url when isNewServer holds.
			int opListState = 0;
			String ipvalue = settings.ip;
			int portvalue = settings.normalPort;
			int sslportvalue = settings.sslPort;
			boolean csshttps = settings.isHttps;
			String cookievalue = AppConfig2.getInstance().cookie;

			ConnectModule connectmodule = (ConnectModule) MessageDispatcher
					.getInstance().getModule(3);
			// Pending requests are cancelled and the home page is marked unloaded. opListState is
			// 1 when cancelRequests returns true and 2 when it returns false; both show the
			// change-connect tip.
			connectmodule.homeLoaded = false;
			if (connectmodule.cancelRequests()) {
				opListState = 1;
			} else {
				opListState = 2;
			}

			// Before the new server is stored, the saved push keys are removed from the app's
			// SharedPreferences, and push is reset and stopped.
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), 0);
			SharedPreferences.Editor edit = sp.edit();
			edit.remove("pushServerVersion");
			edit.remove("pushPNSUrl");
			edit.remove("pushSubscribed");
			edit.commit();

			PushManager.instance.resetServer("0");
			PushManager.instance.stop();

			settings.ip = ip.toString();
			// An empty port field gives 8001 and an empty ssl port 8443. The server and push urls
			// are cleared and isNewServer is set false with the new address.
			settings.normalPort = port.length() <= 0 ? 8001 : iPort;
			settings.sslPort = sslport.length() <= 0 ? 8443 : iSslport;
			settings.isHttps = csspush;
			settings.isNewServer = false;
			settings.sslServerUrl = "";
			settings.serverUrl = "";
			settings.pnsUrl = "";
			settings.pnsSslUrl = "";
			if (AppConfig2.getInstance().isNewServer()) {
				HostPort hp = null;
				if (csshttps) {
					hp = AppUtil.parseHostPort(settings.sslServerUrl);
				} else {
					hp = AppUtil.parseHostPort(settings.serverUrl);
				}

				if (hp != null) {
					ipvalue = hp.host;
					sslportvalue = hp.port;
					portvalue = hp.port;
				}
			}

			restartConnection(ipvalue, portvalue, sslportvalue, csshttps,
					cookievalue, context);

			// Push uses the same ip and normal port as the main server. setServerSetting runs only
			// after saveSetting succeeds.
			settings.pushIp = settings.ip;
			settings.pushPort = settings.normalPort;
			boolean rt = AppConfig2.getInstance().saveSetting();
			if (rt) {
				String url = "";
				AppConfig2.setServerSetting(settings);
				if (AppConfig2.getInstance().homeAppId.length() > 0) {
					StringBuffer sb = new StringBuffer();
					if (opListState == 3) { // exit
						sb.append("script:").append("exit_");
						url = sb.toString();
						coreManager.openPage(AlertType.ALERT_INFO, StringResources.getString(
								"EXMOBI_RES_MSG_TIP", context),
								StringResources.getString(
										"EXMOBI_RES_MSG_CHANGECONNECTANDEXIT",
										context), url, null, "", context,
								false,
								AppConfig2.getInstance().currentAppId);
					} else {
						sb.append("script:").append("openapplication")
								.append("(").append(AppConfig2.getInstance().homeAppId)
								.append(")");
						url = sb.toString();
						coreManager
								.openPage(AlertType.ALERT_INFO, StringResources.getString(
										"EXMOBI_RES_MSG_TIP", context),
										StringResources
												.getString("EXMOBI_RES_MSG_CHANGECONNECTANDRELOAD",
														context), url, null, "",
										context,
										false,
										AppConfig2.getInstance().currentAppId);
					}
				} else {
					if (opListState == 0) {
						coreManager.openPage(AlertType.ALERT_INFO, StringResources
								.getString("EXMOBI_RES_MSG_TIP", context),
								StringResources.getString("EXMOBI_RES_MSG_SETSUCCESS",
										context), "script:closesettingpage",
								null, "", context, false,
								AppConfig2.getInstance().currentAppId);
					} else if (opListState == 2) {
						coreManager
								.openPage(AlertType.ALERT_INFO, StringResources.getString(
										"EXMOBI_RES_MSG_TIP", context),
										StringResources
												.getString("EXMOBI_RES_MSG_CHANGECONNECT",
														context),
										"script:closesettingpage", null, "",
										context, false,
										AppConfig2.getInstance().currentAppId);
					} else if (opListState == 1) {
						coreManager
								.openPage(AlertType.ALERT_INFO, StringResources.getString(
										"EXMOBI_RES_MSG_TIP", context),
										StringResources
												.getString("EXMOBI_RES_MSG_CHANGECONNECT",
														context),
										"script:closesettingpage", null, "",
										context, false,
										AppConfig2.getInstance().currentAppId);
					}
				}

				return true;
			} else {
				coreManager.openPage(AlertType.ALERT_INFO, StringResources.getString(
						"EXMOBI_RES_MSG_TIP", context), StringResources.getString(
						"EXMOBI_RES_MSG_SAVESETUPFAIL", context), "script:close",
						null, "", context, false,
						AppConfig2.getInstance().currentAppId);
				return true;
			}
		}
	}

	public boolean forceExit(Context context) {
		// Exits through GaeaManager without asking; this backs "forceexit".
		GaeaManager.getInstance().exit(context, false);
		return true;
	}

	/**
	 * Closes the current page stack, found by its app id, without reload. With a home app set it
	 * then sends a "script:exit" ActionData to id 2, the value getModuleId returns. Otherwise it
	 * asks the page layer to show the welcome view for that stack. An out-of-range currentIndex
	 * does nothing. Always true.
	 */
	private boolean exitApp(Context context) {
		PageManager pm = (PageManager) this.getCoreManager();
		if (pm.currentIndex >= 0 && pm.currentIndex < pm.getStackCount()) {
			String url = ((PageStack) pm.getStacks().get(pm.currentIndex)).appId;
			CloseStackEvent stackevent = new CloseStackEvent(url);
			stackevent.reload = false;
			this.aSend(3, stackevent, context);
			if (AppConfig2.getInstance().homeAppId.length() > 0) {
				ActionData exitdata = new ActionData();
				exitdata.script = "script:exit";
				this.aSend(2, exitdata, context);
			} else {
				ViewRequest vr = new ViewRequest();
				vr.stackIndex = pm.currentIndex;
				vr.goWelcome = true;
				this.aSend(0, vr, context);
			}
		}
		return true;
	}

	private boolean requestLatestUrl(Context context) {
		// Sends a NetRequest with the fixed home app id to id 3; no result is read here.
		NetRequest request = new NetRequest("home_exmobi@welmerex", 22);
		this.aSend(3, request, context);
		return true;
	}

	/**
	 * Removes the app in serviceId through SrvManager.startRemove. A remove-mode progress view is
	 * shown first only if the page manager has one, the action asks to prompt the user, and the
	 * target view is not already showing its own remove progress. A null context falls back to the
	 * application context.
	 */
	private boolean removeServiceApp(ActionData ad, Context context) {
		boolean removeCurrentService = ((serviceManager != null)
				&& (serviceManager.targetView != null)
				&& ViewManager.getInstance().contains(serviceManager.targetView) && !((JSAppManager) serviceManager.targetView).isShowRemoveAppProgress);
		if (context == null) {
			context = GaeaManager.getAppContext();
		}
		PageManager coreManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		if (coreManager.mainView != null && !removeCurrentService && ad.promptUser) {
			InstallProgressView install = coreManager.mainView;
			install.reset();
			coreManager.mode = ShowMode.ShowNcView;
			// The view is reset and forced visible, with a fixed negative request id and the first
			// connect stage at 0 of 0.
			install.requestId = -99999;
			install.released = false;
			install.showNow = true;
			install.showMode = ShowMode.showRemoveApp;
			install.setTransferState(0, 0, ConnectStage.ConnectServer, context);
		}
		if (serviceManager != null) {
			serviceManager.startRemove(this.serviceId, context, ad);
		}
		return true;
	}

	private boolean handlePreviewLink(String url, Context context) {
		boolean rt = true;
		int ntp1 = ".@%#*".length();

		int pose1 = url.indexOf('.');
		int pose2 = pose1 + 1;

		int pose3 = url.indexOf(".@%#*", pose2);
		String appid = url.substring(pose2, pose3);

		int pose4 = pose3 + ntp1;
		int pose5 = url.indexOf(".@%#*", pose4);
		String notifyId = url.substring(pose4, pose5);

		int pose6 = pose5 + ntp1;
		int pose7 = url.indexOf(".@%#*", pose6);
		String itemid = url.substring(pose6, pose7);

		int pose8 = pose7 + ntp1;
		int pose9 = url.indexOf(".@%#*", pose8);
		String itemtag = url.substring(pose8, pose9);

		int pose10 = pose9 + ntp1;
		int pose11 = url.indexOf(".@%#*", pose10);
		String linkurl = url.substring(pose10, pose11);

		int pose12 = pose11 + ntp1;
		int pose13 = url.indexOf(".@%#*", pose12);
		String channelId = url.substring(pose12);

		// Empty fields are left out of the request, which is marked as coming from push. With no
		// link url nothing is sent and false is returned.
		if (linkurl != null && linkurl.length() > 0) {
			PreviewRequest reqfile = new PreviewRequest();

			reqfile.url = linkurl;
			reqfile.appId = appid;
			reqfile.data = "";
			if (notifyId != null && notifyId.length() > 0) {
				reqfile.notifyId = notifyId;
			}

			reqfile.fromPush = true;
			if (itemtag != null && itemtag.length() > 0) {
				reqfile.tag = itemtag;
			}

			if (itemid != null && itemid.length() > 0) {
				reqfile.params.add("pushidentifier", itemid);
			}

			if (channelId != null && channelId.length() > 0) {
				reqfile.params.add("channelid", channelId);
			}
			this.aSend(1, reqfile, context);
		} else {
			rt = false;
		}

		return rt;
	}

	private boolean handleDownloadWithCallbacks(String url,
			String signaturewrap, Function success, Function failed,
			Context context) {
		boolean rt = true;
		if (url != null && url.length() > 0) {
			int ntp1 = url.indexOf('_');
			++ntp1;
			String filename = url.substring(url.lastIndexOf("/") + 1,
					url.length());
			url = url.substring(ntp1);

			HtmlPage html = AppUtil.currentPage();
			String signatureurl = AppUtil.buildSignedUrl(html.appId,
					signaturewrap, html.content, html.pushIdentifier, html.settings);

			NetRequest network = new NetRequest(html.appId, 9);
			network.params.put("appid", html.appId);
			network.params.put("url", url);
			if (html.charset.length() > 0) {
				network.params.put("charset", html.charset);
			} else {
				network.params.put("charset", "utf-8");
			}

			network.fileName = "";
			network.showMode = ShowMode.ShowNcView;
			network.saveToFile = true;
			network.transferMode = 5;
			network.U = success;
			network.V = failed;
			network.sourceUrl = signatureurl;
			network.fileName += filename;
			network.windowIndex = 0;
			this.aSend(3, network, context);
		} else {
			rt = false;
		}
		return rt;
	}

	/**
	 * Uses the same separator layout as handlePreviewLink, but the second field is a file name. An
	 * optional seventh field after another separator is the separate-display flag, set only by
	 * "true" ignoring case. The request is a signed FileRequest that keeps the action's callback
	 * and page. Without a link url it returns false.
	 */
	private boolean handleSignatureLink(String url, HtmlPage2 html,
			Context context, ActionData act) {
		boolean rt = true;
		int ntp1 = ".@%#*".length();

		int pose1 = url.indexOf('.');
		int pose2 = pose1 + 1;

		int pose3 = url.indexOf(".@%#*", pose2);
		String appid = url.substring(pose2, pose3);

		int pose4 = pose3 + ntp1;
		int pose5 = url.indexOf(".@%#*", pose4);
		String fileName = url.substring(pose4, pose5);

		int pose6 = pose5 + ntp1;
		int pose7 = url.indexOf(".@%#*", pose6);
		String itemid = url.substring(pose6, pose7);

		int pose8 = pose7 + ntp1;
		int pose9 = url.indexOf(".@%#*", pose8);
		String itemtag = url.substring(pose8, pose9);

		int pose10 = pose9 + ntp1;
		int pose11 = url.indexOf(".@%#*", pose10);
		String linkurl = url.substring(pose10, pose11);

		int pose12 = pose11 + ntp1;
		int pose13 = url.indexOf(".@%#*", pose12);
		String separateDisplay = new String();
		String channelId;
		// pose13 > 0 means a sixth separator exists. Then the channel id stops there and the rest
		// is the flag, so "...c1.@%#*true" gives channel c1 and separate display.
		if (pose13 > 0) {
			channelId = url.substring(pose12, pose13);
			separateDisplay = url.substring(pose13 + ntp1);
		} else {
			channelId = url.substring(pose12);
		}

		if (linkurl != null && linkurl.length() > 0) {
			FileRequest reqfile = new FileRequest();

			reqfile.url = linkurl;
			reqfile.appId = appid;
			reqfile.data = "";
			if (fileName != null && fileName.length() > 0) {
				reqfile.fileName = fileName;
			}

			if (separateDisplay.equalsIgnoreCase("true")) {
				reqfile.separateDisplay = true;
			}
			reqfile.signature = true;
			if (itemtag != null && itemtag.length() > 0) {
				reqfile.tag = itemtag;
			}

			if (itemid != null && itemid.length() > 0) {
				reqfile.params.add("pushidentifier", itemid);
			}

			if (channelId != null && channelId.length() > 0) {
				reqfile.params.add("channelid", channelId);
			}
			reqfile.callback = act.callback;
			reqfile.page = act.page;
			this.aSend(1, reqfile, context);
		} else {
			rt = false;
		}
		return rt;
	}

	/**
	 * Uses the same separator layout as handlePreviewLink, with charset as the second field, and
	 * builds a download request. If the target file already exists in the download folder, an ask
	 * dialog is shown, the request is handed to its listener, and nothing is sent here. Without a
	 * link url it returns false.
	 */
	private boolean handleDownloadLink(String url, String title,
			Context context, String carton) {
		boolean rt = true;
		int ntp1 = ".@%#*".length();

		int pose1 = url.indexOf('.');
		int pose2 = pose1 + 1;

		int pose3 = url.indexOf(".@%#*", pose2);
		String appid = url.substring(pose2, pose3);

		int pose4 = pose3 + ntp1;
		int pose5 = url.indexOf(".@%#*", pose4);
		String charset = url.substring(pose4, pose5);

		int pose6 = pose5 + ntp1;
		int pose7 = url.indexOf(".@%#*", pose6);
		String itemid = url.substring(pose6, pose7);

		int pose8 = pose7 + ntp1;
		int pose9 = url.indexOf(".@%#*", pose8);
		String itemtag = url.substring(pose8, pose9);

		int pose10 = pose9 + ntp1;
		int pose11 = url.indexOf(".@%#*", pose10);
		String linkurl = url.substring(pose10, pose11);

		int pose12 = pose11 + ntp1;
		int pose13 = url.indexOf(".@%#*", pose12);
		String channelId = url.substring(pose12);

		if (linkurl != null && linkurl.length() > 0) {
			if (linkurl.startsWith("download:") && linkurl.indexOf("@") > 0) {
				linkurl = linkurl.substring(linkurl.indexOf("@") + 1);
			} else if (linkurl.startsWith("download@")) {
				linkurl = linkurl.substring(linkurl.indexOf("@") + 1);
			}

			NetRequest reqfile = new NetRequest(appid, 9);
			reqfile.params.put("appid", appid);
			if (charset.length() > 0) {
				reqfile.params.put("charset", charset);
			}

			// For a direct url, the part after the 10-character "directurl:" prefix is encoded
			// with the link's charset against the current page. A non-empty carton then replaces
			// the charset parameter.
			if (linkurl.length() > 0 && linkurl.startsWith("directurl:")) {
				HtmlPage html = AppUtil.currentPage();

				linkurl = "directurl:"
						+ AppUtil.encodeUrl(linkurl.substring(10), charset, html);
				if (carton.length() > 0) {
					reqfile.params.put("charset", carton);
				}
			}

			reqfile.params.put("url", linkurl);
			if (linkurl.startsWith("directurl:")) {
				reqfile.isDirectUrl = true;
			}
			// The file name is the title when given, otherwise the item tag. pushidentifier and
			// channelid go into headers here, not params.
			reqfile.fileName = "";
			if (title != null && !"".equals(title)) {
				reqfile.fileName += title;
			} else {
				reqfile.fileName += itemtag;
			}
			reqfile.windowIndex = 0;
			if (itemid != null && itemid.length() > 0) {
				reqfile.headers.put("pushidentifier", itemid);
			}
			if (channelId != null && channelId.length() > 0) {
				reqfile.headers.put("channelid", channelId);
			}
			// Existence is checked at AppUtil.getFilePath("download", name). An item tag
			// containing "temp.data" skips the check and is sent at once.
			if (title != null && title.length() > 0) {
				reqfile.params.put("filename", title);
				String savedir = AppUtil.getFilePath("download", title);
				File f = new File(savedir);
				if (f.exists()) {
					String notifymsg = title + " "
							+ StringResources.getString(
									"exmobi_logicmodule_redownload",
									GaeaManager.appContext);
					PageDialog askalert = new PageDialog(context,
							AlertType.ALERT_ASK, notifymsg,
							StringResources.getString("exmobi_res_msg_tip",
									GaeaManager.appContext), "");
					askalert.show();
					askalert.setActionListener(new DownloadByNameListener(this, reqfile,
							context));
					return rt;
				}
			} else {
				if (itemtag != null && itemtag.length() > 0
						&& itemtag.indexOf("temp.data") < 0) {
					reqfile.params.put("filename", title);
					String savedir = AppUtil.getFilePath("download", itemtag);
					File f = new File(savedir);
					if (f.exists()) {
						String tip = itemtag
								+ " "
								+ StringResources.getString(
										"exmobi_logicmodule_redownload",
										GaeaManager.appContext);
						PageDialog askalert = new PageDialog(context,
								AlertType.ALERT_ASK, tip,
								StringResources.getString("exmobi_res_msg_tip",
										GaeaManager.appContext), "");
						askalert.show();
						askalert.setActionListener(new DownloadByUrlListener(this, reqfile,
								context));
						return rt;
					}
				}
			}
			this.aSend(3, reqfile, context);
		} else {
			rt = false;
		}
		return rt;
	}

	/**
	 * Reads only the fourth and fifth separator-delimited fields, as app id and app name.
	 * "commend.a.@%#*b.@%#*c.@%#*app9.@%#*Mail.@%#*x" gives app9 and Mail. With a name present it
	 * sends NativeAppParams with fixed JSON parameters to id 3 through the dispatcher. An empty
	 * name returns false.
	 */
	private boolean handleCommendLink(String url, Context co) {
		boolean rt = true;
		int ntp1 = ".@%#*".length();
		int pose1 = url.indexOf('.');
		int pose3 = url.indexOf(".@%#*", pose1 + 1);
		int pose5 = url.indexOf(".@%#*", pose3 + ntp1);
		int pose7 = url.indexOf(".@%#*", pose5 + ntp1);
		int pose8 = pose7 + ntp1;
		int pose9 = url.indexOf(".@%#*", pose8);
		String appid = url.substring(pose8, pose9);
		int pose10 = pose9 + ntp1;
		int pose11 = url.indexOf(".@%#*", pose10);
		String apppname = url.substring(pose10, pose11);
		url.indexOf(".@%#*", pose11 + ntp1);

		if (apppname != null && apppname.length() > 0) {
			NativeAppParams appParams = new NativeAppParams();
			appParams.url = "home_exmobi@welmerex";
			appParams.appId = appid;
			try {
				appParams.params.put("version", "1.0");
				appParams.params.put("filename", appid);
				appParams.params.put("ossize", "phone");
				appParams.params.put("clientos", "android");
			} catch (JSONException e) {
			}
			// data holds the JSON text of params, built after all puts have run.
			appParams.data = appParams.params.toString();
			MessageDispatcher.getInstance().sendEvent(3, appParams, GaeaManager.appContext);
		} else {
			rt = false;
		}
		return rt;
	}

	private boolean openRegisterPage() {
		// Starts RegisterActivity from the application context and returns false.
		Intent intent = new Intent(GaeaManager.getAppContext(), RegisterActivity.class);
		GaeaManager.getAppContext().startActivity(intent);
		return false;
	}

	/**
	 * Opens a local page under the file root's "wrapper/" folder; link "a.html" gives
	 * <root>wrapper/a.html.
	 */
	private boolean openWrapperPage(String link, Context context) {
		String url = AppConfig2.getFileRootPath() + "wrapper/" + link;
		AppUtil.openLocalPage(url);
		return true;
	}

	/**
	 * Empties each cache table and its folder under the file root: download, preview, opened-file,
	 * image and photo-upload. It then clears layouts and the image library's memory and disk
	 * caches. Returns true only when every step ran without an exception; the first failure stops
	 * the rest and is logged.
	 */
	public static boolean clearAllCache(Context context) {
		boolean rt = false;
		try {
			// Download tasks are cleared before their table rows and files are deleted.
			DownloadManager.getInstance(null).clearTasks(context);
			DataBaseManager dm = DataBaseManager.getInstance(context);
			Database db = dm.getMainDatabase();
			String sql = null;
			// clear down load
			sql = "delete  from DownloadCaches;";
			db.execSql(sql);
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/downloadcache/app/");
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/downloadcache/normal/");
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/downloadcache/client/");

			// clear preview cache
			sql = "delete  from PreviewCaches;";
			db.execSql(sql);
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/previewcache/excel/");
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/previewcache/filebox/");
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/previewcache/img/");
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/previewcache/text/");
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/previewcache/zip/");
			// clear opened cache
			sql = "delete  from OpenFileCaches;";
			db.execSql(sql);
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/openedcache/");
			// clear image cache
			sql = "delete  from ImgInfoCacheTab;";
			db.execSql(sql);
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/imagecache/");
			// clear photo cache
			sql = "delete  from PhotoUploadInfoTab;";
			db.execSql(sql);
			FileUtil.deleteFiles(AppConfig2.getFileRootPath() + "data/photoupload/");

			LayoutManager.getInstance(null).clearAll();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			rt = true;
		} catch (Exception e1) {
			Log.e("LogicManagerModule",
					"doClearCacheByTime() " + e1.getMessage());
		}

		return rt;
	}

	/**
	 * Copies the pending save task's source file to currentPath/fileName. state is 1 when the
	 * target exists (left untouched), 2 when the copy worked, 3 when it failed, and 0 when the
	 * source is gone, which gets no alert. The save task is cleared and the save page removed
	 * before the result alert is raised.
	 */
	public boolean saveFileToSd(ActionData ad, Context context) {
		int state = 0;
		StringBuffer buff = new StringBuffer();
		buff.append(DownloadManager.getInstance(null).currentPath).append("/")
				.append(DownloadManager.getInstance(null).saveTask.fileName);
		// replaceAll takes a regex, so the four backslashes match one backslash; "dl\a.pdf"
		// becomes "dl/a.pdf".
		String dest = buff.toString().replaceAll("\\\\", "/");
		File fl = new File(dest);
		if (fl.exists()) {
			state = 1;
		} else {
			File fl2 = new File(DownloadManager.getInstance(null).saveSource);
			if (fl2.exists()) {
				boolean copyrt = FileUtil.copyFile(
						DownloadManager.getInstance(null).saveSource, dest);
				if (copyrt) {
					state = 2;
				} else {
					state = 3;
				}
			} else {
				state = 0;
			}
		}

		DownloadManager.getInstance(null).saveTask = null;
		PageRemoveRequest pr = new PageRemoveRequest();
		this.aSend(0, pr, context);

		if (state == 1) {
			AlertMessage ae = new AlertMessage(AlertType.ALERT_INFO,
					StringResources.getString("EXMOBI_RES_MSG_TIP", context),
					StringResources.getString("EXMOBI_RES_MM_FILEEXIST", context), "",
					"", null);
			this.aSend(0, ae, context);
		} else if (state == 3) {
			AlertMessage ae = new AlertMessage(AlertType.ALERT_INFO,
					StringResources.getString("EXMOBI_RES_MSG_TIP", context),
					StringResources.getString("EXMOBI_RES_MSG_SAVEFAIL", context), "",
					"", null);
			this.aSend(0, ae, context);
		} else if (state == 2) {
			AlertMessage ae = new AlertMessage(AlertType.ALERT_INFO,
					StringResources.getString("EXMOBI_RES_MSG_TIP", context),
					StringResources.getString("EXMOBI_RES_MSG_SAVESUCCESS", context),
					"", "", null);
			this.aSend(0, ae, context);
		}
		return true;
	}

	public boolean cancelSave(ActionData ad, Context context) {

		// Drops the pending save task and removes the save page without copying anything.
		DownloadManager.getInstance(null).saveTask = null;
		PageRemoveRequest pr = new PageRemoveRequest();

		MessageDispatcher.getInstance().sendEvent(0, pr, context);
		return true;
	}

	private boolean handleSetupDecode(Context context) {
		return true;
	}

	private boolean openGaeaUpdate(Context context) {
		// Backs "gogaeaupdate": the NetRequest goes to id 3 with forceSend set.
		NetRequest req = new NetRequest("home_exmobi@welmerex", 12);
		req.forceSend = true;
		this.aSend(3, req, context);
		return true;
	}

	private boolean openApplication(String appname, Context context) {
		AppUtil.openApp(appname, context, false);

		return true;
	}

	/**
	 * Backs "exit_": stops push first, then sends StateEvent(1) to id 3. The exit itself is not
	 * carried out in this method.
	 */
	public boolean exitClient(ActionData ad, Context context) {
		PushManager.instance.stop();
		StateEvent ev = new StateEvent(1);
		this.aSend(3, ev, context);
		return true;
	}

	/**
	 * Outside home mode it does nothing. In home mode it resets the progress view, then opens the
	 * home app when one is set. Otherwise it asks to remove a page when the stack holds more than
	 * two, and shows the app list unless exactly one page remains. Always true.
	 */
	private boolean closeServer(Context context) {
		PageManager coreManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		PageStack ps = coreManager.currentStack();
		boolean rt = true;
		if (!ps.isHomeMode()) {
			rt = true;
			return rt;
		}
		coreManager.mainView.reset();
		if (AppConfig2.getInstance().homeAppId.length() > 0) {
			rt = openApplication(AppConfig2.getInstance().homeAppId, context);
			return rt;
		}
		if (ps.getPages().size() > 2) {
			this.aSend(0, new PageRemoveRequest(), context);
		}

		if (ps.getPages().size() == 1) {
			if (AppConfig2.getInstance().homeAppId.length() > 0) {
				coreManager.openUrl(AppConfig2.getInstance().homeAppId, context);
			}
		} else {
			SrvManager.showAppList(context);
			rt = true;
			return rt;
		}
		return rt;
	}

	/**
	 * Splits command on '|'. Two parts start the component whose class is the package plus the
	 * second part, with action VIEW; "com.a.b|.Main" starts com.a.b.Main in com.a.b. Three parts
	 * do the same, but a third part of "1" leaves the action unset. Any other count launches the
	 * whole command as a package. A null context starts nothing, and a start failure is only
	 * logged.
	 */
	public void startComponent(Context con, String command) {
		ArrayList<String> vle = new ArrayList<String>();
		Intent i = new Intent();
		AppUtil.splitToList(command, '|', vle);
		switch (vle.size()) {
		case 2: {
			String packagename = vle.get(0).trim();
			String servicename = packagename.concat(vle.get(1).trim());
			i.setComponent(new ComponentName(packagename, servicename));
			i.setAction("android.intent.action.VIEW");
			break;
		}
		case 3: {
			String packagename = vle.get(0).trim();
			String servicename = packagename.concat(vle.get(1).trim());
			i.setComponent(new ComponentName(packagename, servicename));
			if (!"1".equals(vle.get(2).trim())) {
				i.setAction("android.intent.action.VIEW");
			}
			break;
		}
		default: {
			ActivityUtil.startAppByPackage(con, command);
			return;
		}
		}
		if (con != null) {
			try {
				con.startActivity(i);
			} catch (Exception e) {
				Log.e("LogicManagerModule.startactivity : ", e.getMessage());
			}
		}
	}

	void openFile(Context con, ActionData action) {
		String url = action.script;
		Intent in = new Intent();
		if (url != null && url.length() > 5) {
			int ntpl = "open:".length();
			url = url.substring(ntpl);
			// NEW_TASK lets the intent start from a context that is not an activity.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setAction("android.intent.action.VIEW");
			if (url.contains("mms:/")) {
				ntpl = url.lastIndexOf("mms:/");
				String videoUrl = url.substring(ntpl).replace("mms:/", "http://");
				in.setDataAndType(Uri.parse(videoUrl), "video/mp4");
			} else if (url.startsWith("/")) {
				File f = new File(url);
				if (!f.exists()) {
					String title = StringResources.getString("exmobi_res_msg_tip", con);
					String msg = StringResources.getString(
							"exmobi_res_msg_linkfilenotexist", con);

					AppUtil.showAlert(AlertType.ALERT_ALARM, title, msg, "",
							null, 0, con);
					return;
				}
				String type = AppUtil.getMimeType(f.getPath());
				in.setDataAndType(Uri.fromFile(f), type);
			} else if (url.startsWith("http://")) {
				in.setDataAndType(Uri.parse(url), "video/mp4");
			} else {
				in.setData(Uri.parse(url));
			}
			try {
				con.startActivity(in);
			} catch (ActivityNotFoundException ae) {
				String notifymsg = StringResources.getString("EXMOBI_RES_MSG_TIP", con);

				String tip = "";

				tip = StringResources.getString("exmobi_open_file_fail", con);

				AppUtil.showAlert(AlertType.ALERT_INFO, notifymsg, tip, "",
						null, 0, con);

				Log.e("LogicManagerModule", "doOpen(): failed to open url: "
						+ url);
			}
		}
	}

	/**
	 * Routes events by type. 45 responses go to dispatchRequest, 17 action scripts to the handlers
	 * below, 69 to handleConnectExit, and 112 web responses by responseType; 1, 3 and 35 answer
	 * readiness. rt stays true unless a handler returns otherwise. An empty script returns true
	 * without doing anything.
	 */
	@Override
	public boolean handleEvent(ActionEvent e, Context context) {
		boolean rt = true;
		switch (e.getType()) {
		case 1:
			rt = prepareModule();
			break;
		case 45:
			rt = dispatchRequest((NetResponse) e, context);
			break;
		case 3:
		case 35:
			rt = isReady();
			break;
		case 17: {
			ActionData action = (ActionData) e;
			if (action.script == null || action.script.length() == 0) {
				break;
			}
			StringBuffer out = new StringBuffer();
			// resolveUrlType writes the resolved action text into out. The "script:" test uses a
			// lowercased copy, but the later scheme tests use the raw script, so "SCRIPT:" is
			// recognized while "TEL:" is not.
			UrlActions.resolveUrlType(action.script, out);
			String url = action.script.toLowerCase();
			String urlvalue = out.toString();

			if (url.startsWith("script:")) {

				// In this if-else chain the first matching name wins. Branches with empty bodies
				// accept a name and do nothing, and unknown names leave rt true.
				if (urlvalue.equalsIgnoreCase("close")) {
					rt = showHomeList(action, context);
				}
				// 承载运行容器的关闭运行当前容器及所有容器内服务
				else if (urlvalue.equalsIgnoreCase("exit")) {
					rt = exitWithConfirm(action, context);
				}
				// 关闭"高级设置"功能页
				else if (urlvalue.equalsIgnoreCase("closesettingpage")) {
					rt = closeSettingPage(action, context);
				}
				// 退出容器
				else if (urlvalue.equalsIgnoreCase("forceexit")) {
					rt = forceExit(context);
				}
				// 确定保存文件
				else if (urlvalue.equalsIgnoreCase("savefile")) {
					rt = saveFileToSd(action, context);
				}
				// 打开容器升级
				else if (urlvalue.equalsIgnoreCase("application.update")) {
					AppUpdater.checkUpdate(action);
				} else if (urlvalue.equalsIgnoreCase("godownload")) {
					rt = startDownloadTask(action);
				} else if (urlvalue.equalsIgnoreCase("autolinktest")
						|| urlvalue.equalsIgnoreCase("handlinktest")) {
				} else if (urlvalue.equalsIgnoreCase("doremove")) {
					rt = removeServiceApp(action, context);
				} else if (urlvalue.startsWith("itemlinktest")) {

				} else if (urlvalue.equalsIgnoreCase("dosetup")
						|| urlvalue.equalsIgnoreCase("doupdate")) {
					rt = refreshService(false);
				}

				// 取消保存文件
				else if (urlvalue.equalsIgnoreCase("cancelsavefile")) {
					rt = cancelSave(action, context);
				} else if (urlvalue.equalsIgnoreCase("dosaveadvsetting")) {
					rt = saveAdvancedSetting(action, context);
				} else if (urlvalue.equalsIgnoreCase("exit_")) {
					rt = exitClient(action, context);
				} else if (urlvalue.equalsIgnoreCase("savesetting")) {
					rt = saveSetting(action, context);
				} else if (urlvalue.equalsIgnoreCase("gohelp")) {
					rt = openHelp(context);
				} else if (urlvalue.equalsIgnoreCase("doadvsetting")) {
					rt = openAdvancedSetting(context);
				} else if (urlvalue.equalsIgnoreCase("donetsetting")) {
					rt = openWirelessSettings(context);
				} else if (urlvalue.equalsIgnoreCase("clearallcache")) {
					// "clearallcache" clears by age with 0 days through clearCacheByTime, not
					// through clearAllCache.
					rt = clearCacheByTime(context, 0);

				} else if (urlvalue.equalsIgnoreCase("isclearallcache")) {
					rt = confirmClearAllCache(context);

				} else if (urlvalue.equalsIgnoreCase("goabout")) {
					rt = openAboutPage(context);
				} else if (urlvalue.startsWith("closesrv")) { // 关闭当前打开服务
					rt = closeServer(context);
				} else if (urlvalue.startsWith("goregister")) {
					rt = openRegisterPage();
				} else if (urlvalue.startsWith("openapplication")) {
					// The app name is the text from the first '(' to the next ')', so
					// "openapplication(app1)" gives "app1".
					int n1 = urlvalue.indexOf('(');
					int n2 = urlvalue.indexOf(')', n1);
					String appname = urlvalue.substring(n1 + 1, n2);
					rt = openApplication(appname, context);
				} else if (urlvalue.equalsIgnoreCase("gohome")) {
					rt = goHome(context);
				} else if (urlvalue.equalsIgnoreCase("goapphome")) {
					rt = goAppHome(action);
				} else if (urlvalue.equalsIgnoreCase("gosetting")) {
					rt = openSettings(action, context);
				} else if (urlvalue.equalsIgnoreCase(UrlActions.getChannelsAction)) {
					rt = this.handlePushAction(1, action);
				} else if (urlvalue.equalsIgnoreCase(UrlActions.subscribeAction)) {
					rt = this.handlePushAction(2, action);
				} else if (urlvalue.equalsIgnoreCase(UrlActions.unsubscribeAction)) {
					rt = this.handlePushAction(3, action);
				} else if (urlvalue.equalsIgnoreCase(UrlActions.docListAction)) {
					rt = this.handlePushAction(4, action);
				} else if (urlvalue.equalsIgnoreCase(UrlActions.showPushDocIdListAction)) {
					rt = this.handlePushAction(6, action);
				} else if (urlvalue.equalsIgnoreCase(UrlActions.clearPushDocIdListAction)) {
					rt = this.handlePushAction(7, action);
				} else if (urlvalue.equalsIgnoreCase(UrlActions.clearPushDocIdListPrefixAction)) {
					rt = this.handlePushAction(8, action);
				} else if (urlvalue.startsWith(UrlActions.closePushAction)) {
					rt = this.handleAppOpenArgs(urlvalue, context);
				} else if (urlvalue.startsWith("closeactivity")) {
					((Activity) GaeaManager.getAppContext()).finish();
				} else if (urlvalue.startsWith(UrlActions.openPushPageAction)) {
					// The text after '?' is split at its first ':' into channel and document, so
					// "...?ch1:doc9" gives channel ch1 and doc doc9, sent as push action 10. A
					// missing '?' makes substring throw.
					String message = urlvalue.substring(urlvalue.indexOf('?'));
					message = message.substring(1);
					int ic = message.indexOf(':');
					String docid = message.substring(ic + 1);
					String channelid = message.substring(0, ic);

					PushRequest pr = new PushRequest();
					pr.action = 10;
					pr.docId = docid;
					pr.channelId = channelid;
					this.aSend(5, pr, context);
				}

				else if (urlvalue.equalsIgnoreCase("application.update.show")) {
					rt = openUpdateUrl(context);
				} else if (urlvalue.startsWith("setupdecode")) {
					rt = handleSetupDecode(context);
				} else if (urlvalue.startsWith(UrlActions.setupWrapperAction)) {
					int n1 = urlvalue.indexOf('(');
					int n2 = urlvalue.indexOf(')', n1);
					String wrapperpageurl = urlvalue.substring(n1 + 1, n2);
					rt = openWrapperPage(wrapperpageurl, context);
				} else if (urlvalue.equalsIgnoreCase("savauserinfo")) {
					rt = saveUserInfo(action, context);
				} else if (urlvalue.equalsIgnoreCase("gogaeaupdate")) {
					rt = openGaeaUpdate(context);
				} else if (urlvalue.startsWith("download.")) {
					rt = this
							.handleDownloadLink(urlvalue, action.title, context, action.charset);
				} else if (urlvalue.startsWith("download_")) {
					rt = this.handleDownloadWithCallbacks(urlvalue,
							action.signature, action.successCallback, action.failCallback,
							context);
				} else if (urlvalue.startsWith("openfile.")) {

					rt = handleOpenFileLink(urlvalue, context, action.charset);
				} else if (urlvalue.startsWith("commend")) {
					rt = handleCommendLink(urlvalue, context);
				} else if (urlvalue.startsWith("signature.")) {
					rt = handleSignatureLink(urlvalue, action.page,
							context, action);
				} else if (urlvalue.startsWith("preview.")) {
					rt = handlePreviewLink(urlvalue, context);

				} else if (urlvalue.startsWith("dlmng.removefileandtask")) {
					// toString throws when getUrlParam finds no id, while the two branches below
					// pass a null id on.
					String id = AppUtil.getUrlParam(urlvalue, "?id").toString();
					DownloadManager.getInstance(null).removeFileAndTask(id, context);

				} else if (urlvalue.startsWith("dlmng.openfile")) {
					String id = AppUtil.getUrlParam(urlvalue, "?id");
					DownloadManager.getInstance(null).openFile(id, context);
				} else if (urlvalue.startsWith("dlmng.save")) {
					String id = AppUtil.getUrlParam(urlvalue, "?id");
					DownloadManager.getInstance(null).saveFile(id, context);
				} else if (urlvalue.equalsIgnoreCase("reloadapp")) {
					rt = AppUtil.reloadApp(context);
				} else if (urlvalue.equalsIgnoreCase("exitapp")) {
					rt = exitApp(context);
				} else if (urlvalue.equalsIgnoreCase("getlatesturl")) {
					rt = requestLatestUrl(context);
				} else if (urlvalue.startsWith("srvmng")) {

					if (serviceManager == null)
						serviceManager = new SrvManager();
					PageManager pm = (PageManager) MessageDispatcher.getInstance()
							.getModule(0);

					// Longer names are tested before their prefixes; otherwise startsWith would
					// send "srvmng.setupimmediate" to the setup branch and
					// "srvmng.removeimmediate" to the remove branch.
					if (urlvalue.equalsIgnoreCase("srvmng.list")) {
						// 查询并获取服务列表service.list
						SrvManager.notifyHomeApp(action, context);
					} else if (urlvalue.startsWith("srvmng.setupimmediate")) {// 立即安装服务service.setupimmediate?id=
						// After the 4-character "?id=", the app id runs to the first separator and
						// the rest is the parameter. "srvmng.setupimmediate?id=app1.@%#*p=2" gives
						// app1 and p=2. Without "?id=" both stay empty.
						int n1 = urlvalue.indexOf("?id=");
						int n2 = 0;
						String appid = "";
						String param = "";
						if (n1 >= 0) {
							n1 += 4;
							n2 = ".@%#*".length();
							int j = urlvalue.indexOf(".@%#*");
							if (j >= 0) {
								appid = urlvalue.substring(n1, j);
								param = urlvalue.substring(j + n2);
							} else {
								appid = urlvalue.substring(n1);
							}
						}
						this.serviceId = appid;
						this.serviceParam = param;
						this.refreshService(false);
					} else if (urlvalue.startsWith("srvmng.setup")) {// 安装服务service.setup?id=
						// The dialog opens before serviceId and serviceParam are set. Its confirm
						// runs "script:dosetup", which calls refreshService with whatever these
						// fields hold at that moment.
						pm.openPage(AlertType.ALERT_ASK,
								StringResources.getString("exmobi_res_msg_ask", context),
								StringResources.getString("exmobi_res_msg_askcontext2",
										context), "script:dosetup", null, "",
								context, false,
								AppConfig2.getInstance().currentAppId);

						int n1 = urlvalue.indexOf("?id=");
						int n2 = 0;
						String appid = "";
						String param = "";
						if (n1 >= 0) {
							n1 += 4;
							n2 = ".@%#*".length();
							int j = urlvalue.indexOf(".@%#*");
							if (j >= 0) {
								appid = urlvalue.substring(n1, j);
								param = urlvalue.substring(j + n2);
							} else {
								appid = urlvalue.substring(n1);
							}
						}
						this.serviceId = appid;
						this.serviceParam = param;

					} else if (urlvalue.startsWith("srvmng.update")) {// 升级服务service.update?id=

						int n1 = urlvalue.indexOf("?id=");
						int n2 = 0;
						String appid = "";
						String param = "";
						if (n1 >= 0) {
							n1 += 4;
							n2 = ".@%#*".length();
							int j = urlvalue.indexOf(".@%#*");
							if (j >= 0) {
								appid = urlvalue.substring(n1, j);
								param = urlvalue.substring(j + n2);
							} else {
								appid = urlvalue.substring(n1);
							}
						}
						this.serviceId = appid;
						this.serviceParam = param;
						// Update passes the action's automatic flag, while setupimmediate and
						// dosetup pass false.
						this.refreshService(action.automatic);

					} else if (urlvalue.startsWith("srvmng.open")) {// 用户通过页面动作打开服务service.open?id=
						int n1 = urlvalue.indexOf("?id=");
						String appid = "";
						if (n1 >= 0) {
							n1 += 4;
							appid = urlvalue.substring(n1);
						}
						// Here everything after "?id=" is the app id; no separator is looked for.
						serviceManager.showAppDetail(appid);
					} else if (urlvalue.startsWith("srvmng.removeimmediate")) {// 立即删除已安装的服务
																				// service.removeimmediate?id="
						int n1 = urlvalue.indexOf("?id=");
						String appid = "";
						if (n1 >= 0) {
							n1 += 4;
							appid = urlvalue.substring(n1);
						}
						this.serviceId = appid;
						removeServiceApp(action, context);
					} else if (urlvalue.startsWith("srvmng.remove")) {// 删除已安装服务service.remove?id=
						// Confirming runs "script:doremove", which calls removeServiceApp with the
						// serviceId set just below.
						pm.openPage(AlertType.ALERT_ASK, StringResources.getString(
								"EXMOBI_RES_MSG_ASK", context),
								StringResources.getString("EXMOBI_RES_MSG_ASKCONTEXT3",
										context), "script:doremove", null, "",
								context, false,
								AppConfig2.getInstance().currentAppId);

						int n1 = urlvalue.indexOf("?id=");
						if (n1 >= 0) {
							n1 += 4;
							this.serviceId = urlvalue.substring(n1);
						} else {
							this.serviceId = "";
						}
					}
				} else if (urlvalue.startsWith("desktop_openapp")) {
					int n1 = urlvalue.indexOf('(');
					int n2 = urlvalue.indexOf(')', n1);
					String url2 = urlvalue.substring(n1 + 1, n2);
					openLink(url2);
				} else if (urlvalue.startsWith(UrlActions.startCameraAction)) {

				} else if (urlvalue.startsWith("clearcache")) {
					 
						clearPreviewCache(context, urlvalue);
					 

				}
			} else if (action.script.startsWith("tel:")) {
				dialTel(action);
			} else if (action.script.startsWith("sendsms:")) {
				// The script is split at every ':', so "sendsms:5551234:true:hi" gives number,
				// confirm flag and text. One part, or more than four, shows a format error, so
				// text containing ':' is rejected.
				String[] splits = action.script.split(":");
				if (splits.length < 2 || splits.length > 4) {
					AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString(
							"EXMOBI_RES_MSG_TIP", context), StringResources.getString(
							"exmobi_res_msg_smsformaterro", context), "", null,
							0, context);
					break;
				}

				// Two parts send at once with empty text; a third part of "true", ignoring case,
				// asks first.
				if (splits.length == 2) {
					this.sendSmsTo(splits[1], "", false, context);
				} else {
					boolean confirm = false;
					if ("true".equalsIgnoreCase(splits[2])) {
						confirm = true;
					}
					if (splits.length == 3) {
						this.sendSmsTo(splits[1], "", confirm, context);
					} else if (splits.length == 4) {
						this.sendSmsTo(splits[1], splits[3], confirm, context);
					}
				}
			} else if (action.script.startsWith("browser:")) {
				openBrowser(action);
			} else if (action.script.startsWith("open:")) {
				openFile(context, action);
			} else if (action.script.startsWith("openpage:")) {
				openPage(context, action);
			} else if (action.script.startsWith("exe:")) {
				// The resolved text from resolveUrlType, not the raw script, is passed to
				// startComponent.
				startComponent(context, urlvalue);
			}

			break;
		}

		case 69:
			CoreService cs = (CoreService) e;
			// Returns handleConnectExit's result directly instead of the shared rt.
			return this.handleConnectExit(cs);
		case 112: {
			WebResponse wr = (WebResponse) e;
			// Response type 100 loads app marks; 101 and 102 both go to onCategoryResponse.
			if (wr.responseType == 100) {
				this.onAppMarkResponse(wr);
			}else if (wr.responseType == 101) {
				this.onCategoryResponse(wr);
			}else if (wr.responseType == 102) {
				this.onCategoryResponse(wr);
			}
		}
			break;
		default:
			break;
		}
		return rt;
	}

	/**
	 * Reads a utf-8 JSON body with "resultcode" and "resultmessage". Code "0" loads the apps for
	 * the entry type, starts the category activity with that type and returns true. Code "-100"
	 * shows the server message in an alert whose action is "script:exit_". Other codes return
	 * false without an alert. An empty body, a JSON error or a missing key shows a plain alert
	 * with the message read so far, or the request-fail text.
	 */
	private boolean onCategoryResponse(WebResponse wr) {
		String returnmsg = StringResources.getString("exmobi_logicmodule_requestfail",
				GaeaManager.appContext);
		if (wr.body != null && wr.body.length > 0) {
			try {
				String jsondata = new String(wr.body, "utf-8");
				if (jsondata != null && jsondata.length() > 0) {
					JSONObject jo;
					try {
						jo = new JSONObject(jsondata);
						String code = (String) jo.get("resultcode");
						returnmsg = (String) jo.get("resultmessage");
						if (code.equalsIgnoreCase("0")) {

							AppManager.getInstance().loadApps(jo, wr.entryType);

							Intent it = new Intent(GaeaManager.appContext,
									NativeCategoryDetailActivity.class);
							it.putExtra("entryType", wr.entryType);
							GaeaManager.appContext.startActivity(it);

							return true;
						} else if (code.equalsIgnoreCase("-100")) {
							String title = StringResources.getString("exmobi_res_msg_tip",
									GaeaManager.appContext);
							AppUtil.showAlert(AlertType.ALERT_INFO, title,
									returnmsg, "script:exit_", null, 0,
									GaeaManager.appContext);
						}
						return false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {

			}
		}
		String title = StringResources.getString("exmobi_res_msg_tip",
				GaeaManager.appContext);
		AppUtil.showAlert(AlertType.ALERT_INFO, title, returnmsg, "", null, 0,
				GaeaManager.appContext);

		return false;
	}

	/**
	 * Uses the same separator layout as handlePreviewLink, with charset second. A link already
	 * recorded by ViewHelper with a file name opens locally at once. Otherwise a request with
	 * transfer mode 2 is sent, with push id and channel in headers and the item tag as file name.
	 * A direct url is encoded with the action's charset, which then replaces the link's charset
	 * parameter when non-empty.
	 */
	private boolean handleOpenFileLink(String url, Context context, String charset) {
		boolean rt = true;
		int ntp1 = ".@%#*".length();

		int pose1 = url.indexOf('.');
		int pose2 = pose1 + 1;

		int pose3 = url.indexOf(".@%#*", pose2);
		String appid = url.substring(pose2, pose3);

		int pose4 = pose3 + ntp1;
		int pose5 = url.indexOf(".@%#*", pose4);
		String carTon = url.substring(pose4, pose5);

		int pose6 = pose5 + ntp1;
		int pose7 = url.indexOf(".@%#*", pose6);
		String itemid = url.substring(pose6, pose7);

		int pose8 = pose7 + ntp1;
		int pose9 = url.indexOf(".@%#*", pose8);
		String itemtag = url.substring(pose8, pose9);

		int pose10 = pose9 + ntp1;
		int pose11 = url.indexOf(".@%#*", pose10);
		String linkurl = url.substring(pose10, pose11);

		int pose12 = pose11 + ntp1;
		int pose13 = url.indexOf(".@%#*", pose12);
		String channelId = url.substring(pose12);

		if (linkurl != null && linkurl.length() > 0) {
			OpenFileEntry cf = ViewHelper.getInstance(context).getByUrl(linkurl);
			if (null != cf && null != cf.fileName && cf.fileName.length() > 0) {
				AppUtil.openFile(cf.fileName, context);
			} else {
				NetRequest nr = new NetRequest(appid, 9);
				nr.params.put("appid", appid);
				nr.transferMode = 2;
				if (carTon.length() > 0) {
					nr.params.put("charset", carTon);
				}

				if (itemid != null && itemid.length() > 0) {
					nr.headers.put("pushidentifier", itemid);
				}
				if (channelId != null && channelId.length() > 0) {
					nr.headers.put("channelid", channelId);
				}
				nr.fileName = "";
				if (linkurl.length() > 0) {
					if (linkurl.startsWith("directurl:")) {
						HtmlPage html = AppUtil.currentPage();

						linkurl = "directurl:"
								+ AppUtil.encodeUrl(linkurl.substring(10), charset,
										html);
						if (charset.length() > 0) {
							nr.params.put("charset", charset);
						}
						nr.isDirectUrl = true;
					}
				}

				nr.params.put("url", linkurl);
				nr.fileName += itemtag;
				nr.windowIndex = 0;
				this.aSend(3, nr, context);
			}
		} else {
			rt = false;
		}

		return rt;
	}

	public boolean handleConnectExit(CoreService cs) {
		ConnectModule connect = (ConnectModule) MessageDispatcher.getInstance()
				.getModule(3);
		connect.homeLoaded = false;
		AppConfig2.getInstance().setUseCloseSwitch(false);
		AppConfig2.getInstance().lbsStarted = false;
		AppConfig2.getInstance().pushRegistered = false;
		if (connect.connected) {
			SessionRequest sessionrequest = new SessionRequest();
			sessionrequest.headers.add("cmd", "EXITCLIENT");
			StringBuffer buff = new StringBuffer();
			if (cs.useHttps) {
				buff.append("https://").append(cs.host).append(":").append(cs.port)
						.append("/process/c");
			} else {
				buff.append("http://").append(cs.host).append(":").append(cs.port)
						.append("/process/c");
			}
			sessionrequest.url = buff.toString();
			// Here we should force the connection to close
			AppUtil.addCommonHeaders(sessionrequest.headers, true, false);
			sessionrequest.headers.add("Connection", "close");
			if (cs.cookie != null && cs.cookie.length() > 0) {
				sessionrequest.headers.add("Cookie", cs.cookie);
			}
			sessionrequest.method = HttpMethod.POST;
			this.aSend(1, sessionrequest, GaeaManager.getAppContext());
		}

		connect.connected = false;
		return true;
	}

	/**
	 * Routes a network response by eventType and action. eventType 5, or 13 with action 9, goes to
	 * SrvManager: action 11 to onAppListResponse, action 9 to setupApp. 8 goes to
	 * handleLoginRequest; 108 to AjaxManager.handleFormResponse; 104, 106 and 105 to
	 * ConnectManager2's ajax, form-submit and download handlers; 12 to checkVersion. Other types
	 * are ignored; always true.
	 */
	public boolean dispatchRequest(NetResponse nr, Context co) {
		if (this.serviceManager == null) {
			serviceManager = new SrvManager();
		}
		if (nr.eventType == 5
				|| (nr.eventType == 13 && nr.action == 9)) {
			if (nr.action == 11) {
				this.serviceManager.onAppListResponse(nr);
			} else if (nr.action == 9) {
				this.serviceManager.setupApp(nr, co);
			}
		} else if (nr.eventType == 8) {
			handleLoginRequest(nr, co);
		} else if (nr.eventType == 108) {
			AjaxManager.getInstance().handleFormResponse(nr, co);
		} else if (nr.eventType == 104) {
			ConnectManager2.instance.onAjaxResponse(nr, co);
		} else if (nr.eventType == 106) {
			ConnectManager2.instance.onFormSubmitResponse(nr, co);
		} else if (nr.eventType == 105) {
			ConnectManager2.instance.onDownloadResponse(nr, co);
		} else if (nr.eventType == 12) {
			checkVersion(nr, co);
		}
		return true;
	}

	private void openLink(String url) {
		// Backs "desktop_openapp(...)", opening the app through AppUtil from the application
		// context.
		AppUtil.openApp(url, GaeaManager.appContext, false);
	}
	
	/**
	 * Handles the reply as onCategoryResponse does, but code "0" loads marks and starts no
	 * activity. It refreshes the screen only when the application context is a
	 * NativeAppMarkActivity.
	 */
	private boolean onAppMarkResponse(WebResponse wr){
		String returnmsg = StringResources.getString("exmobi_logicmodule_requestfail", GaeaManager.appContext);
		if (wr.body != null && wr.body.length > 0) {
			try {
				String jsondata = new String(wr.body, "utf-8");
				if (jsondata != null && jsondata.length() > 0) {
					JSONObject jo;
					try {
						jo = new JSONObject(jsondata);
						String code = (String) jo.get("resultcode");
						returnmsg = (String) jo.get("resultmessage");
						if (code.equalsIgnoreCase("0")) {
							AppManager.getInstance().loadMarks(jo);
							if(GaeaManager.appContext instanceof NativeAppMarkActivity){
								((NativeAppMarkActivity)GaeaManager.appContext).refresh();
							}
							return true;
							
						} else if (code.equalsIgnoreCase("-100")) {
							String title = StringResources.getString("exmobi_res_msg_tip",GaeaManager.appContext);
							AppUtil.showAlert(AlertType.ALERT_INFO, title,returnmsg, "script:exit_", null, 0,GaeaManager.appContext);
						}
						return false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		String title = StringResources.getString("exmobi_res_msg_tip",GaeaManager.appContext);
			AppUtil.showAlert(AlertType.ALERT_INFO, title, returnmsg, "",null, 0, GaeaManager.appContext);
		
		return false;
	}

}
