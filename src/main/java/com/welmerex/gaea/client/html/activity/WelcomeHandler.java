/*
 * Carries out the welcome screen's next step when a message arrives. What 2000 shows an
 * install-failure dialog; any other value starts background work and chooses a home page. The
 * server home app id is tried first, with the activity's appId taking its place if set, then the
 * user-defined home, then the main activity. Each candidate is dropped when its config.xml is
 * missing. On first launch the handler sets the forced-copy flag, clears the "first_time"
 * preference and may create desktop shortcuts. It then schedules a settings task when the settings
 * file or density data is missing.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.AppListManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.util.ArrayList;

class WelcomeHandler extends Handler{
        final WelcomActivity activity;
                
        WelcomeHandler(WelcomActivity activity_){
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
        	        		new WelcomeErrorListener(this))
        	        .show();
                }else{
                	activity.startBackgroundTask();
        		GaeaManager.startBackgroundService(activity);
        		// The app list is read once here and reused by both shortcut loops below.
        		ArrayList<AppConfig2> listSize = AppListManager.getInstance().getAppList();
        		
        		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        		// A missing key reads as true, so a fresh install counts as the first launch.
        		// Committing false right away means only this run sees it, while ifFrist stays
        		// true for the rest of this method.
        		boolean ifFrist = mySharedPreferences.getBoolean("first_time", true);
        		if (ifFrist) {
        			GaeaManager.forceCopy = true;
        			//设置开关off
        			SharedPreferences.Editor editor = mySharedPreferences.edit();
        			editor.putBoolean("first_time", false);
        			editor.commit(); 
        		}
        		// A non-empty appId from the activity replaces the configured home app id before
        		// that id's config.xml is checked.
        		if(activity.appId != null && activity.appId.length()>0){
        			AppConfig2.getInstance().homeAppId = activity.appId;
        		}
        			
        		String config = AppUtil.resolvePath(AppConfig2.getInstance().homeAppId, "config.xml", activity);
        		File f = new File(config);
        		// Clearing the id sends control to a later branch. For example, if the home id's
        		// config.xml is absent but userDefinedHome's exists, the user-defined home opens.
        		if (!f.exists()){
        			AppConfig2.getInstance().homeAppId = "";
        		}
        		String config_user = AppUtil.resolvePath(AppConfig2.userDefinedHome, "config.xml", activity);
        		File f_user = new File(config_user);
        		if (!f_user.exists()){
        			AppConfig2.userDefinedHome = "";
        		}
        		// Because of trim, an id made only of spaces counts as empty.
        		if (AppConfig2.getInstance().homeAppId != null && AppConfig2.getInstance().homeAppId.trim().length() > 0){
        			//打开服务器默认首页
        			AppUtil.openApp(AppConfig2.getInstance().homeAppId, activity, false);
        			
        			//下面是创建或替换桌面快捷入口图标
        			if (ifFrist && AppConfig2.getSetting().supportShortcut)
        				for (int i = 0; i < listSize.size(); i++) {
        					// A shortcut is created only for list entries whose homePath matches
        					// the home id, ignoring case; if none match, no shortcut is made.
        					if (AppConfig2.getInstance().homeAppId.equalsIgnoreCase((listSize.get(i).homePath))){
        						AppUtil.openAppEntry(activity, listSize.get(i).appName, listSize.get(i).homePath, listSize.get(i).pageName);
        					}
        				}
        		}else if (AppConfig2.userDefinedHome != null && AppConfig2.userDefinedHome.trim().length() > 0){
        			//打开用户自定义首页
        			AppUtil.openApp(AppConfig2.userDefinedHome, activity, false);
        			
        			//下面是创建或替换桌面快捷入口图标
        			if (ifFrist && AppConfig2.getSetting().supportShortcut)
        				for (int i = 0; i < listSize.size(); i++) {
        					if (AppConfig2.userDefinedHome.equalsIgnoreCase((listSize.get(i).homePath))){
        						AppUtil.openAppEntry(activity, listSize.get(i).appName, listSize.get(i).homePath, listSize.get(i).pageName);
        					}
        				}
        		}else{
        			// With no home page, one shortcut is made with an empty name and path and the
        			// app name string as its page name.
        			if (ifFrist && AppConfig2.getSetting().supportShortcut)
        			    AppUtil.openAppEntry(activity, "", "", activity.getResources().getString(AppUtil.getResourceId(activity, "R.string.exmobi_app_name")));

        			// The transition is set before openMainActivity starts the next screen.
        			activity.overridePendingTransition(AppUtil.getResourceId(activity, "R.anim.exmobi_slide_left_in"), AppUtil.getResourceId(activity, "R.anim.exmobi_slide_left_out"));
        			activity.openMainActivity();
        		}
        		String setting = AppUtil.getFilePath("sys", "setting.xml");
        		File f_setting = new File(setting);
        		// Runs for every non-2000 message, whichever home branch was taken above.
        		if (!f_setting.exists() || AppConfig2.getInstance().densityMissing){
        			AppUtil.getHandler().post(new WelcomeSettingTask(this));
        		} 
                }
        }
}
