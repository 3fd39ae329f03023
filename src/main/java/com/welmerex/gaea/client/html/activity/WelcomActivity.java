/*
 * Shows the launch splash and decides how the app starts. onCreate picks a pad or phone layout,
 * shows the spinner or the waiting view based on the home entry of setting.xml, swaps in a welcome
 * image if one loads, and copies the intent's string extras into AppConfig2.extraParams. If an app
 * activity is already on top, that activity is brought forward, and OpenAppRunnable or
 * WelcomeExitTask is posted depending on whether the current page stack has the app id from the
 * extras. Otherwise, unless restored from a "stupapp" saved state, WelcomLoadTask runs on a new
 * thread with a WelcomeHandler.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.pad.IndexPadActivity;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ClientUtils;
import com.welmerex.gaea.client.view.CustomFrame;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.way.locus.LocusPassWordView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class WelcomActivity extends Activity {

	/**
	 * Set in onCreate. startBackgroundTask reads it for the memory check, so that method must not
	 * run before onCreate.
	 */
	public static WelcomActivity instance;

	private ProgressBar progressBar;
	Handler handler;

	/**
	 * While true, the back key is ignored instead of ending the process.
	 */
	boolean exiting = false;

	private RelativeLayout waitingLayout;
	private CustomFrame splashFrame;
	
	/**
	 * Filled only from the "exmobiappid" extra. Without that extra it stays empty, and the
	 * page-stack comparison in onCreate then matches only a stack whose appId is empty.
	 */
	String appId = "";
	
	private void updateSplashVisibility() {
		String filePath = AppUtil.getDataRootPath() + "data/sys/setting.xml";
		XmlNode pNode = null;
		File pathFile = new File(filePath);
		if (pathFile.exists()) {
			pNode = SettingLoader.parse(filePath, this);
		} else {
			filePath = "assets:/data/sys/setting.xml";
			pNode = SettingLoader.parse(filePath, this);
		}

		if (pNode != null) {
			XmlNode homeNode = pNode.getChild("home");
			if (homeNode != null) {
				String home = homeNode.getText();
				if (home == null || home.length() <= 7) {
					if(progressBar != null)
						progressBar.setVisibility(View.GONE);
					if(waitingLayout != null)
						waitingLayout.setVisibility(View.VISIBLE);
				} else {
					if(progressBar != null)
						progressBar.setVisibility(View.VISIBLE);
					if(waitingLayout != null)
						waitingLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if(progressBar != null)
				progressBar.setVisibility(View.GONE);
			if(waitingLayout != null)
				waitingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies every string extra into a map stored in extraParams under the app id. "exmobiappid"
	 * takes priority over "appid" for homePage because it is read later, and without it the map is
	 * stored under "home_exmobi@welmerex". Extras with non-string values are skipped.
	 */
	private void handleIntentParams(){
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			String nativeParamAppid = "";
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				String appIdGet = bundle.getString("appid");
				if (appIdGet != null && appIdGet.length() > 0) {
					AppConfig2.getInstance().homeAppId = appIdGet;
				}
				Set<String> set = bundle.keySet();
				if (set != null && set.size() > 0) {
					Object[] keysobject = set.toArray();
					HashMap nameValueMap = new HashMap();
					if (keysobject != null && keysobject.length > 0) {
						for (int i = 0; i < keysobject.length; i++) {
							String key = (String) keysobject[i];
							String curvalue = bundle.getString(key);
							if (curvalue != null) {
								String value = AppUtil
										.formatParamValue(curvalue);
								if (key.equals("exmobiappid")) {
									nativeParamAppid = value;
									appId = value;
									AppConfig2
											.getInstance().homeAppId = nativeParamAppid;
								}
								nameValueMap.put(key, value);
								Log.d("intentValue=key== ", key);
								Log.d("intentValue=value== ", value);
							}
						}
					}
					if (nativeParamAppid == null || nativeParamAppid.length() == 0) {
						nativeParamAppid = "home_exmobi@welmerex";
					}
					// A map is stored only when at least one extra had a string value. With none,
					// extraParams is left untouched.
					if (nameValueMap != null && nameValueMap.size() > 0) {
						Log.d("intentValue=nativeParamAppid== ",
								nativeParamAppid);
						AppConfig2.getInstance().extraParams
								.put(nativeParamAppid, nameValueMap);
					}
				}
			}
		}
	}
	
	/**
	 * Reads the first entry that listFiles returns from data/welcomeimage, creating that folder if
	 * absent; listFiles gives no order, so which file wins is up to the filesystem. When the
	 * folder is empty or its first entry is a directory, the bundled data/sys/waiting.png asset is
	 * used. Any exception or OutOfMemoryError yields null, leaving the background the caller
	 * already set.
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
	 * Runs WelcomTask on a new thread only when getAvailableMemory reports 50 or less. Above that
	 * nothing starts, and a failure to start is ignored.
	 */
	final void startBackgroundTask() {
		int m = ActivityUtil
				.getAvailableMemory((Context) WelcomActivity.instance);
		if (m <= 50) {
			try {
				WelcomTask task = new WelcomTask(this);
				new Thread(task).start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The environment is initialised and the handler assigned before the thread starts, so
	 * anything WelcomLoadTask does with them sees them set.
	 */
	public void startLoading() {
		AppUtil.initEnvironment();
		
		handler = new WelcomeHandler(this);
		WelcomLoadTask task = new WelcomLoadTask(this);
		new Thread(task).start();
	}
	
	/**
	 * Picks the start screen by device type. This activity is not finished here, so the caller
	 * decides whether to close it.
	 */
	void openMainActivity(){
		if(AppConfig2.isPad){  
			Intent intent = new Intent(WelcomActivity.this, IndexPadActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(WelcomActivity.this, DeskTopActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Replaces the splash image with a plain color and hides both progress views.
	 */
	public void hideSplash(){
		if(splashFrame != null){
			splashFrame.setBackgroundResource(AppUtil.getResourceId(this, "R.color.exmobi_input_color"));
		}
		if(progressBar != null)
			progressBar.setVisibility(View.GONE);
		if(waitingLayout != null)
			waitingLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.init(this);
		WelcomActivity.instance = this;

		ActivityUtil.removeTitleBar(this);
		GaeaManager.setAppContext((Context) this);
		
		if(AppConfig2.isPad){
			// Pads are forced into landscape and get their own splash layout and background.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(AppUtil.getResourceId(this,
					"R.layout.exmobi_pad_splashlayout"));
			splashFrame = (CustomFrame) findViewById(AppUtil.getResourceId(
					this, "R.id.exmobi_splashlayout"));
			splashFrame.setBackgroundResource(AppUtil.getResourceId(this,
					"R.drawable.exmobi_pad_loading_bg"));
		}else{
			setContentView(AppUtil.getResourceId(this,
					"R.layout.exmobi_splashlayout"));
			splashFrame = (CustomFrame) findViewById(AppUtil.getResourceId(
					this, "R.id.exmobi_splashlayout"));
			splashFrame.setBackgroundResource(AppUtil.getResourceId(this,
					"R.drawable.exmobi_syspage_initialization"));
		}

		progressBar = (ProgressBar) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_circle"));
		waitingLayout = (RelativeLayout) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_watting_gif"));
		// The waiting view starts hidden, and updateSplashVisibility decides whether to show it.
		if(waitingLayout != null)
			waitingLayout.setVisibility(View.GONE);
		
		updateSplashVisibility();
		// A loaded welcome image replaces the default background chosen above. On null, the
		// default stays.
		Drawable loadBg = loadWelcomeImage();
		if (loadBg != null) {
			splashFrame.setBackgroundDrawable(loadBg);
		}

		Activity tmpActivity = GaeaManager.getTopActivity();

		MobArkAgent.uaaStart(this);
		
		// Must run before the page-stack check below, because it sets appId from the extras.
		handleIntentParams();
		
		if (tmpActivity != null) {
			//后台应用唤起
			Intent nIntent = new Intent(Intent.ACTION_VIEW, null, tmpActivity, tmpActivity.getClass());
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(nIntent);
			final MessageDispatcher dispatcher = MessageDispatcher.getInstance();
			final PageManager mPageMgr = (PageManager) dispatcher.getModule(0);
			if(mPageMgr != null){
				tmpActivity.setVisible(true);
				PageStack pStack = mPageMgr.currentStack();
				// If the current stack belongs to this app id, OpenAppRunnable is posted; any
				// other stack, or a null stack, posts WelcomeExitTask instead. With no page
				// manager, neither is posted.
				if (pStack != null && pStack.appId.equalsIgnoreCase(appId)) {
					AppUtil.uiHandler.post(new OpenAppRunnable(this));
				}else{
					AppUtil.uiHandler.post(new WelcomeExitTask(this));
				}
			}
			
			// Returning here skips storage loading and the pattern lock when an app activity was
			// already on top.
			return;
		}
		else if (savedInstanceState != null) {
			String action = savedInstanceState
					.getString("setupservice");
			// A saved state marked "stupapp" only registers this activity with GaeaManager and
			// skips loading.
			if ((action != null) && (action.equalsIgnoreCase("stupapp"))) {
				GaeaManager.pushActivity(this);
				return;
			}
		}
		
		// Loading starts only when storage is available. Otherwise the user is told, and no load
		// thread runs.
		if (AppUtil.isStorageAvailable())  {
			startLoading();
		} else {
			AppUtil.showStorageUnavailable(this);
		}
		
		// The pattern lock starts whatever the storage outcome, after any load thread has been
		// launched.
		if(LocusPassWordView.isPatternSupport()){
			LocusPassWordView.startLock(GmapApiMan.getAppContext());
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
	public boolean onKeyUp(int keyCode, KeyEvent event){

		// Back ends the whole app rather than returning to an earlier screen: the activity
		// finishes, ClientUtils cleans up, then the process is killed. Other keys get the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (exiting){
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
