/*
 * Handles the push welcome screen's message. What 2000 shows an install-failure dialog; any other
 * value starts push services, refreshes the app list and opens the pushed page inside a home app.
 * The server home id is tried first, then the user-defined home, and each is cleared when its
 * config.xml is missing. With neither, DeskTopActivity is started instead. The page name and the
 * direct push parameter come from the activity's pushParams map.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.AppListManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;

class WelcomePushHandler extends Handler{
	final WelcomMessagePushActivity activity;
	WelcomePushHandler(WelcomMessagePushActivity activity_){
		activity = activity_;
	}
	@Override
	public void handleMessage(Message msg) {
		// The dialog's OK button listener is built with this handler.
		if(msg.what==2000){
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
	        dialog
	        .setTitle(AppUtil.getResourceId(activity, "R.string.exmobi_res_msg_tip"))
	        .setMessage(AppUtil.getResourceId(activity, "R.string.exmobi_install_fail"))
	        .setIcon(AppUtil.getResourceId(activity, "R.drawable.exmobi_alert_aks"))
	        .setPositiveButton(AppUtil.getResourceId(activity, "R.string.exmobi_ok"), 
	        		new PushErrorListener(this))
	        .show();	
			
		}else{
			activity.startPushServices(activity);
			
			AppListManager.getInstance().refresh();
			
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			// A missing key reads as true; writing false at once makes later launches skip the
			// forced copy.
			boolean ifFrist = mySharedPreferences.getBoolean("first_time", true);
			if (ifFrist) {
				GaeaManager.forceCopy = true;
				//设置开关off
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("first_time", false);
				editor.commit(); 
			}
			// No appId from the activity replaces the home id here; only the configured value is
			// checked.
			String config = AppUtil.resolvePath(AppConfig2.getInstance().homeAppId, "config.xml", activity);
			File f = new File(config);
			if (!f.exists()){
				AppConfig2.getInstance().homeAppId = "";
			}
			String config_user = AppUtil.resolvePath(AppConfig2.userDefinedHome, "config.xml", activity);
			File f_user = new File(config_user);
			if (!f_user.exists()){
				AppConfig2.userDefinedHome = "";
			}
			// Both branches pass the same two pushParams entries; only the home id differs, and
			// ids made only of spaces count as empty.
			if (AppConfig2.getInstance().homeAppId != null && AppConfig2.getInstance().homeAppId.trim().length() > 0){
				//打开服务器默认首页
				AppUtil.openPushPage(AppConfig2.getInstance().homeAppId, activity,(String) activity.pushParams.get("pagename"),(String) activity.pushParams.get("drectpushparam"));
			}else if (AppConfig2.userDefinedHome != null && AppConfig2.userDefinedHome.trim().length() > 0){
				//打开用户自定义首页
				AppUtil.openPushPage(AppConfig2.userDefinedHome, activity,(String) activity.pushParams.get("pagename"),(String) activity.pushParams.get("drectpushparam"));
			}else{
				// The transition is set before DeskTopActivity starts.
				activity.overridePendingTransition(AppUtil.getResourceId(activity, "R.anim.exmobi_slide_left_in"), AppUtil.getResourceId(activity, "R.anim.exmobi_slide_left_out"));

				Intent intent = new Intent(activity,DeskTopActivity.class);
				activity.startActivity(intent);
			}
		}
	}
}
