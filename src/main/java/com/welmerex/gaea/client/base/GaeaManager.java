/*
 * Boots the client runtime, tracks its Android activities and builds the views that show its
 * pages. The boot path runs start, then initialize, which sets up the dispatcher and config
 * singletons. It then copies the bundled wrapper and cameraudio assets and starts the location
 * service. Page methods work on HtmlPage2 objects: an HtmlPage holds up to three subpages (left,
 * main, right), and its activeSide value (0, 1 or 2) picks one of them. Each page gets a
 * ScreenView drawing through its own GaeaCanvas, placed in rootLayout, contentLayout or mapLayout,
 * plus an optional overlay ScreenView. hidePage queues a replaced page's layer in removedViews,
 * and the next page build detaches and releases it. The contexts, activity stack and canvases are
 * static and shared by every caller.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.app.SrvManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.core.event.AnimationType;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.PageReadyEvent;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.SlidingMenu;
import com.welmerex.gaea.client.html.view.ImageLoader2;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ClientUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.gaea.export.ExMobiRegisterInfo;
import com.welmerex.gaea.export.ExMobiSettingInfo;
import com.welmerex.gaea.export.sangforvpn.ExmobiSdkSanforVpnEngine;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xloc.service.LocalService;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xloc.service.LocalServiceManager;
import com.welmerex.xpush.client.PushClient;
import com.welmerex.xpush.core.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GaeaManager {	 
	/**
	 * MessageDispatcher singleton, set by initialize and cleared by exit; page lookups elsewhere
	 * call MessageDispatcher.getInstance() directly and cast manager 0 to PageManager.
	 */
	private static MessageDispatcher pageStack = null;
	private static AppConfig2 clientConfig= null;
	/**
	 * Activities in push order, so the last element is the top. Entries are raw Objects and are
	 * cast to Activity when read.
	 */
	private static ArrayList activityStack = null;
	public static ArrayList pendingList = null;
	public static Point3 resourceCache = new Point3();
	/**
	 * Guards initialize and the full boot branch of start; exit resets it so a later start can run
	 * the whole sequence again.
	 */
	public static boolean initialized= false;
	public static ImageLoader2 viewManager; 
    public static Context rootContext;
    public static Context appContext;
    /**
     * Default target for sendMessage, clearCanvas and dispatchEvent when a page has no screen of
     * its own.
     */
    private static GaeaCanvas mainCanvas;
    /**
     * Receives events and is chosen by selectCanvas only while focusScreen is non-null.
     */
    private static GaeaCanvas overlayCanvas;
    public static long startTime = -1L;
    public ScreenView topScreen;
    /**
     * A non-null value routes selectCanvas and dispatchEvent to overlayCanvas and lets dismissPage
     * hide overlays.
     */
    public ScreenView focusScreen;
	public static FormField currentScreen;
    public static int displayMode;
    /**
     * When true, copyWrapper and copyCamerAudioWrapper overwrite files that already exist under
     * the root path.
     */
    public static boolean forceCopy = false;
    private boolean orientationChanged= false;
	/**
	 * Set by start after the settings are applied; exit kills the process only when it is still
	 * false.
	 */
	public static boolean mainStarted = false; 
    private LifecycleEvent lifecycleState = LifecycleEvent.OnResume;
    /**
     * Holds plain pages from replaceWithPage and sliding pages from showSlidingPage;
     * playPageAnimation reorders its children.
     */
    public FrameLayout rootLayout =null;                                 
    /**
     * Parent of the layers built by addAmapPage, which also detaches queued views from it.
     */
    public FrameLayout contentLayout = null;
    /**
     * Layer that replaceWithPage inserted behind the current views; playPageAnimation brings it to
     * the front and then clears it.
     */
    AbsoluteLayout transitionLayer;
    /**
     * Parent of the layers built by addBaiduMapPage.
     */
    public AbsoluteLayout mapLayout = null;
    /**
     * Layers queued by hidePage; each page builder detaches them from its own parent layout and
     * releases their screens before adding the new page.
     */
    ArrayList removedViews = new ArrayList();
    /**
     * Once inflated, playPageAnimation animates topScreen instead of transitionLayer.
     */
    View webViewTemp;
    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    public static Painter drawer;
	public static String clientId="";
	/** Set when the settings were loaded again; a forced device type makes the static pad flag decide. */
	public static boolean settingReloaded;
	public static boolean forceDeviceType;
	/** When set, pages of installed apps open without asking the server for a newer version. */
	public static boolean skipVersionCheck;
	
	/**
	 * Reads the text at configPath through FileUtil, parses it as XML and converts the root node
	 * with SrvManager.parseAppInfo. Returns null when the text is missing or empty, or when
	 * parsing yields no node. installPreload2 passes both "assets:/..." paths and root-path files
	 * here.
	 */
	public static AppConfig2 loadAppConfig(String configPath, Context ctx) {
  		AppConfig2 app = null;
  		String settingXML = FileUtil.readText(configPath, ctx);  		
  		if (settingXML != null && settingXML.length() > 0) {

  			XmlNode setting = SettingLoader.parse(settingXML);
  			if (setting != null) {
  				app = SrvManager.parseAppInfo(setting); 
  				// The parsed tree is released once parseAppInfo has built the AppConfig2 from it.
  				setting.release();
  			}
  		}
  		return app;
  	}  

	/**
	 * Appends to the top of the stack and creates the list on first use; a null activity is
	 * ignored. Duplicates are not checked, so an activity pushed twice needs two removals.
	 */
	public static void pushActivity(Activity activity) {
		if (activity != null ) {
			if (activityStack == null ) {
				activityStack = new ArrayList(0);
			}
			activityStack.add(activity);
		}
	}

	/**
	 * Runs once until exit resets the flag. It takes the image loader, dispatcher and config
	 * singletons, and then initialises the config with the current displayMode. It finally
	 * replaces the activity and pending lists with new empty ones, so activities pushed before
	 * this call are dropped from the stack.
	 */
	public static void initialize(Context ctxt) {
		if (!initialized) {

			if (instance == null) {
				instance = new GaeaManager();
			}
			
			viewManager = ImageLoader2.getInstance();
			pageStack = MessageDispatcher.getInstance();			 
			clientConfig = AppConfig2.getInstance();
			clientConfig.init2(ctxt, displayMode, false);			
			pageStack.init(ctxt);
			activityStack = new ArrayList(0);
			pendingList = new ArrayList(0);
			initialized = true;			
		}
	}
	/**
	 * Entry point for an embedding app. The full boot runs only when ainfo is non-null with a
	 * non-empty ip and the runtime is not yet initialised, and mainStarted is then set. With no
	 * ip, only the two contexts are stored. Any exception is printed and swallowed, so a failure
	 * midway leaves the earlier steps in effect.
	 */
	public static void start(Context context, ExMobiSettingInfo ainfo , ExMobiRegisterInfo binfo) {
		
	try{
		if (ainfo != null
				&& (ainfo == null || ainfo.ip.length() != 0)) {
			if (!initialized) {
			
				// The push service is stopped before the settings change; a new PushClient is
				// started near the end of the boot.
				PushManager.instance.stop();
				
				// The caller's pad flag is copied into the static AppConfig2 field before any
				// configuration runs.
				AppConfig2.isPad = ainfo.isPad;
				GaeaManager.setRootContext(context);
				GaeaManager.setAppContext(context);
				AppUtils.init(context);
				MobArkAgent.uaaStart(context);
				AppUtil.initialize();
				AppConfig2 config = AppConfig2.getInstance();
				// The config is first initialised with display mode 0; the initialize call that
				// follows runs init2 a second time with displayMode.
				config.init2(context, 0, false);
				GaeaManager.initialize(context);
				// Bundled wrapper and cameraudio assets are copied to the root path before the
				// background service is started.
				GaeaManager.installWrapper(context);
				GaeaManager.installCameraAudio(context);
				GaeaManager.startBackgroundService(context);
				
				ClientSettings setting = AppConfig2.getSetting();
				
				if(ainfo!=null){
					setting.ip=ainfo.ip;
					// 8001 and 8443 are passed to AppUtil.parsePort as the defaults for the plain
					// and SSL ports.
					setting.normalPort=AppUtil.parsePort(ainfo.port, 8001);
					setting.sslPort=AppUtil.parsePort(ainfo.sslPort, 8443);
					setting.isHttps = ainfo.isSsl;
					setting.rootActivity=ainfo.rootActivityName;
					clientId = ainfo.clientid;


					// Each of the six optional keys replaces its setting only when present and
					// non-empty; a missing or empty key leaves the stored value unchanged.
					HashMap<String, String> exmobiKeyInfos = ainfo.exmobiKeyInfos;
					if(exmobiKeyInfos != null){
						if(exmobiKeyInfos.containsKey("tencentWeiboKey")){
							String key = exmobiKeyInfos.get("tencentWeiboKey");
							if(key != null && key.length() > 0)
								setting.tencentAppKey = key;
						}
						
						if(exmobiKeyInfos.containsKey("tencentWeiboSecrect")){
							String key = exmobiKeyInfos.get("tencentWeiboSecrect");
							if(key != null && key.length() > 0)
								setting.tencentAppSecret = key;
						}
						
						if(exmobiKeyInfos.containsKey("tencentWeiboUrl")){
							String key = exmobiKeyInfos.get("tencentWeiboUrl");
							if(key != null && key.length() > 0)
								setting.tencentRedirectUrl = key;
						}
						
						if(exmobiKeyInfos.containsKey("weixinKey")){
							String key = exmobiKeyInfos.get("weixinKey");
							if(key != null && key.length() > 0)
								setting.weixinKey = key;
						}
						
						if(exmobiKeyInfos.containsKey("weiboKey")){
							String key = exmobiKeyInfos.get("weiboKey");
							if(key != null && key.length() > 0)
								setting.sinaAppKey = key;
						}
						
						if(exmobiKeyInfos.containsKey("weiboUrl")){
							String key = exmobiKeyInfos.get("weiboUrl");
							if(key != null && key.length() > 0)
								setting.sinaRedirectUrl = key;
						}								
					}
				}
				
				// Registration name, phone and ec are copied even when null, because only binfo
				// itself is checked.
				if(binfo!=null){
		
					setting.registerName = binfo.name;
					setting.registerPhone = binfo.phone;
					setting.registerEc = binfo.ec;					
				
				}
				// Settings are saved before the push client starts and before the login request is
				// queued, so both see the new server address.
				config.trySaveSetting();
				new PushClient().start();
				
				// The request is marked as a login and posted to the main handler, so it runs
				// after start has returned.
				NetRequest request = new NetRequest("home_exmobi@welmerex", 12);
			   request.loginFlag = true;
				AppUtil.handler.post(new RequestTask(request));

			}			
			// Set on every call with a valid ip, including calls made when the runtime is already
			// initialised.
			mainStarted = true;
		}else{
			// Without an ip, the runtime is not booted; only the contexts are refreshed.
			GaeaManager.setRootContext(context);
			GaeaManager.setAppContext(context);
		}
	}catch(Exception e){
		e.printStackTrace();
	}

	}
	
	/**
	 * Builds the shared Painter for the given canvas at the current screen size, using appContext,
	 * which must already be set.
	 */
	public static void createDrawer(Canvas canvas,Context ctxt){
		
		int sw = AppConfig2.getInstance().getScreenWidth();		
		int sh =  AppConfig2.getInstance().getScreenHeight();
	
		drawer = new Painter(appContext, sw, sh, canvas );
	}
	

	public static void setMainCanvas(GaeaCanvas gaeaCanvas) {
		mainCanvas = gaeaCanvas;
	}
	
	/**
	 * Recursively copies an asset path to dst and returns false at the first failure. For example,
	 * "preload/app" listing ["config.xml", "img"] creates dst, copies "preload/app/config.xml" to
	 * "dst/config.xml", then recurses into "preload/app/img".
	 */
	public static boolean copyAssetDirectory(Context ctxt, String path,
			String dst ) {

		boolean copied = true;
		String files[] = null;
		try {
			files = ctxt.getAssets().list(path);
		} catch (Exception e) {
			Log.e("GaeaMain", "copyAllDirectory() " + e.getMessage());

		}
		// An empty or failed listing means the path is treated as a single file.
		if (files == null || files.length == 0) {
			File dstFile;
			InputStream insr = null;
			try {
				dstFile = new File(dst);
				if (!dstFile.exists()) {
					dstFile = FileUtil.createFile(dst);
				}
				// When dst is already a directory, nothing is copied and the result stays true.
				if (!dstFile.isDirectory()) {
					try {
						insr = ctxt.getAssets().open(path);
					} catch (Exception e) {
						// An asset that cannot be opened ends the whole copy with false.
						Log.e("GaeaMain", "copyAllDirectory() " + e.getMessage());
						return false;
					}
					FileOutputStream outr = new FileOutputStream(dstFile);

					// Copies in 4096-byte chunks until read returns 0 or -1.
					byte tmp[] = new byte[4096];
					int read = 0;
					while ((read = insr.read(tmp)) > 0) {
						outr.write(tmp, 0, read);
					}
					insr.close();
					outr.close();
				}

			} catch (Exception e) {
				copied = false;
				Log.e("GaeaMain", "copyAllDirectory() " + e.getMessage());
			}

		} else {
			// The destination directory is created before any child is copied into it.
			File dstDir = new File(dst + "/");
			if (!dstDir.exists()) {
				dstDir.mkdirs();
			}
			for (String s : files) {
				// The first failed child stops the loop, and its false becomes the result.
				copied = copyAssetDirectory(ctxt, path + "/" + s, dst + "/" + s);
				if (!copied)
					break;
			}

		}

		return copied;
	}

	/**
	 * Created lazily by getInstance or by initialize.
	 */
	static GaeaManager instance;

	public static GaeaManager getInstance() {
		if (instance == null) {
			instance = new GaeaManager();
		}
		return instance;
	}

	/**
	 * Removes the activity from the stack, then finishes it only if it is not already finishing,
	 * so activities finished earlier are not finished twice. The stack must already exist.
	 */
	public static void finishActivity(Activity activity) {
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public static void setOverlayCanvas(GaeaCanvas gaeaCanvas) {
		overlayCanvas = gaeaCanvas;
	}

	/**
	 * Three cases, checked in order. When the setting's isOrientation is on, the activity is fixed
	 * to landscape (requested orientation 0) and a SensorManager is returned. Otherwise a
	 * non-empty config.ringtone names a folder, and orientation follows its config.xml. For any
	 * other case nothing is requested. The second and third cases return null.
	 */
	public static SensorManager applyOrientation(Activity act) {
		SensorManager sensorMgr = null;
		int homeOrientation = act.getResources().getConfiguration().orientation;
		AppConfig2 config = AppConfig2.getInstance();
		String ringtone = "";
		if (config.ringtone != null && config.ringtone.length() > 0) {
			ringtone = config.ringtone;
		}
	
		if (AppConfig2.getSetting() != null && AppConfig2.getSetting().isOrientation) {
			sensorMgr = (SensorManager) act.getSystemService(Activity.SENSOR_SERVICE);	
			
			// Configuration orientation is 0 when undefined, 1 for portrait and 2 for landscape;
			// the flag is set whenever the activity reports any orientation other than 0.
			if (homeOrientation != 0) {
				AppConfig2.getInstance().locationEnabled = true;
			}
				act.setRequestedOrientation(0);
			
		} else if (ringtone.length() > 0) {
			// With ringtone "demo", the path built is "sys:apps/demo/config.xml", which
			// AppUtil.resolvePath maps to a file.
			StringBuffer sb = new StringBuffer();
			sb.append("sys:").append("apps").append("/").append(
					ringtone).append("/").append("config.xml");

			String appPath = AppUtil.resolvePath(sb.toString());
			File dstFile = new File(appPath);
			if (dstFile.exists() ) {
	
				AppConfig2 app = AppUtil.readAppConfig(appPath, GaeaManager.getAppContext());
				// A readable config with autoRotate off fixes the orientation. A null config or
				// one with autoRotate on falls back to SCREEN_ORIENTATION_USER.
				if (app != null && !app.autoRotate) {
					if (app.landscape) {						
						if (homeOrientation != 0) {
							AppConfig2.getInstance().locationEnabled = true;
						}
						act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						// Set only when the activity is not already in portrait (orientation 1),
						// i.e. when the request will rotate it.
						if (homeOrientation != 1) {
							AppConfig2.getInstance().locationEnabled = true;
						}
						act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} else {
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		} 
		
		return sensorMgr;
	}

	public static void setAppContext(Context ctxt) {
		appContext = ctxt;
	}
	
	/**
	 * Returns true when a sliding page in the current stack has a left, main or right subpage
	 * whose screen is in editing state. Pages that are not HtmlPage are ignored, and a missing
	 * manager or stack gives false.
	 */
	public static boolean hasPlayingMedia() {
		MessageDispatcher router = MessageDispatcher.getInstance();
		PageManager pm = (PageManager) router.getManager(0);
		if (pm != null) {
			PageStack ps = pm.currentStack();
			if (ps != null) {
				// The stack's raw pages list is cast to HtmlPage2 elements.
				for (HtmlPage2 p : (ArrayList<HtmlPage2>) ps.pages) {
					if (p instanceof HtmlPage) {
						if (p.leftPage != null && p.leftPage != null) {
							HtmlPage2 hv = p.leftPage;
							if (hv.getScreen().editing) {
								return true;
							}
						}
						if (p.mainPage != null && p.mainPage != null) {
							HtmlPage2 hv = p.mainPage;
							if (hv.getScreen().editing) {
								return true;
							}
						}
						if (p.rightPage != null && p.rightPage != null) {
							HtmlPage2 hv = p.rightPage;
							if (hv.getScreen().editing) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	public static void setRootContext(Context context) {
		rootContext = context;
	}

	public static GaeaCanvas getOverlayCanvas() {
		return overlayCanvas;
	}

 
 
	/**
	 * Copies each top-level entry of the "cameraudio" asset folder to "cameraudio/<name>" under
	 * the root path. It stops at the first entry that cannot be opened; entries are not recursed
	 * into.
	 */
	public static void installCameraAudio(Context ctxt) {
		String files[] = null;
		String assetsPath = "";
		try {
			assetsPath = "cameraudio";
			files = ctxt.getAssets().list(assetsPath);
		} catch (IOException ex) {
			Log.e("AppActivityManager installPreload 1:", ex.getMessage());
		}
		if (files.length > 0) {
			for (String pa : files) {
				if (!copyCamerAudioWrapper(ctxt,assetsPath + "/" +pa,"cameraudio/" + pa )) {
					return;
				}
			}
		}
	}

	/**
	 * @return 资源无法打开时返回false，停止后续复制
	 */
	private static boolean copyCamerAudioWrapper(Context ctxt,String assPath,String targetPath) {
		// Besides the documented false return, a failure while writing deletes the partial file
		// and still returns true, so the caller moves on to the next entry.
		File file = null;
		InputStream stream = null;
		String asstFile = assPath;
		String storePath = AppConfig2.getRootPath() + targetPath;
		// An existing file is kept unless forceCopy is set.
		if (new File(storePath).exists() && !forceCopy) {
			return true;
		}
		try {
			stream = ctxt.getAssets().open(asstFile);
		} catch (Exception e) {
			return false;
		}
		try {
			file = FileUtil.createFile(storePath);
			FileOutputStream fos = new FileOutputStream(file);

			byte tmp[] = new byte[4096];
			int read = 0;
			while ((read = stream.read(tmp)) > 0) {
				fos.write(tmp, 0, read);
			}
			stream.close();
			fos.close();

		} catch (Exception e) {
			Log.e("init wrapper error because copy error", "");
			// The partly written file is removed so it does not count as installed on the next
			// start.
			FileUtil.deleteFile(storePath);
		}
		return true;
	}
	
	/**
	 * Same flow as installCameraAudio, for the "wrapper" asset folder copied to "wrapper/<name>"
	 * under the root path.
	 */
	public static void installWrapper(Context ctxt) {
		String files[] = null;
		String assetsPath = "";
		try {
			assetsPath = "wrapper";
			files = ctxt.getAssets().list(assetsPath);
		} catch (IOException ex) {
			Log.e("AppActivityManager installPreload 1:", ex.getMessage());
		}
		if (files.length > 0) {
			for (String pa : files) {
				if (!copyWrapper(ctxt,assetsPath + "/" + pa,"wrapper/"+pa)) {
					return;
				}
			}
		}
	}
	
	/**
	 * @return 资源无法打开时返回false，停止后续复制
	 */
		private static boolean copyWrapper(Context ctxt,String assPath,String targetPath) {
		// Same rules as copyCamerAudioWrapper: existing files are skipped unless forceCopy is set.
		// Only an unopenable asset returns false, and a write failure deletes the file but returns
		// true.
		File file = null;
		InputStream stream = null;
		String asstFile = assPath;
		String storePath = AppConfig2.getRootPath() + targetPath;
		if (new File(storePath).exists() && !forceCopy) {

			return true;
		}
		try {
			stream = ctxt.getAssets().open(asstFile);
		} catch (Exception e) {
			return false;
		}
		try {
			file = FileUtil.createFile(storePath);
			FileOutputStream fos = new FileOutputStream(file);

			byte tmp[] = new byte[4096];
			int read = 0;
			while ((read = stream.read(tmp)) > 0) {
				fos.write(tmp, 0, read);
			}
			stream.close();
			fos.close();

		} catch (Exception e) {
			Log.e("init wrapper error because copy error", "");
			FileUtil.deleteFile(storePath);
		}
		return true;
	}
	
/**
 * 
 * @param ctxt context
 * @return 安装是否成功
 */
	public static boolean installPreload2(Context ctxt) {
		// Installs the bundled "preload" apps into "<root>/apps/". Target versions come from the
		// preloadapp text in the bundled setting.xml, as "name:version" pairs separated by ";".
		// For example, "mail:2.0;news:1.3" gives {mail=2.0, news=1.3}. Zip entries are unzipped
		// with that map. Each folder entry is copied when not yet installed, or when its target
		// version compares as newer than the installed one. The first failure stops everything and
		// returns false.
		boolean retValue = true;
		HashMap<String, String> verMap = null;
		String srcFile = "assets:/data/sys/setting.xml";
		XmlNode setting = SettingLoader.parseFile(srcFile, ctxt);
		XmlNode preNode = setting.getChild("preloadapp");
		verMap = new HashMap<String, String>();
		if (preNode != null) {
			String preStr = preNode.getText().trim();
			if (preStr != null && preStr.length() > 0) {
				// A ";" anywhere after the first character selects the multi-pair branch; text
				// with no ";" is parsed as a single pair.
				if (preStr.indexOf(";") > 0) {// 含有多个
					String[] vers = preStr.split(";");
					if (vers.length > 0) {
						for (String s : vers) {
							// A pair needs a non-empty name before its first colon. Only the first
							// two parts are used, so "a:1:2" maps "a" to "1".
							if (s.indexOf(":") > 0) {
								String[] kvs = s.split(":");
								if (kvs.length >= 2) {
									// 不区分大小写
									String k = kvs[0].toLowerCase();
									String v = kvs[1];
									if (k.length() > 0 && v.length() > 0) {
										verMap.put(k, v);
									}
								}
							}
						}
					}
				} else {
					if (preStr.indexOf(":") > 0) {
						String[] kvs = preStr.split(":");
						if (kvs.length >= 2) {
							// 不区分大小写
							String k = kvs[0].toLowerCase();
							String v = kvs[1];
							if (k.length() > 0 && v.length() > 0) {
								verMap.put(k, v);
							}
						}
					}
				}
			}
		}
		// 获取预装里面所有文件
		String files[] = null;
		try {
			// A listing error returns false before anything is copied.
			files = ctxt.getAssets().list("preload");
		} catch (IOException e) {
			Log.e("GaeaMain", "installPreload() " + e.getMessage());
			return false;
		}

		for (int i = 0, len = files.length; i < len; i++) {

			if (files[i] == null || files[i].length() == 0) {
				continue;
			}

			// The lowercased name is used both for the zip test and as the target folder name, so
			// "Mail" installs into "apps/mail".
			String ver = files[i].toLowerCase();
			if (ver.endsWith("zip")) {
				String targetDir = "";
				targetDir = AppConfig2.getRootPath() + "apps/";
				int ret = FileUtil.unzipAsset("assets:/preload/" + files[i],
						targetDir, verMap);
				// A negative unzip result stops the loop and becomes the return value.
				retValue = (ret < 0) ? false : true;
				if (!retValue) {
					break;
				}
			} else {
				//如果为文件夹，采用文件夹copy的形式
				String targetDir = AppConfig2.getRootPath() + "apps/"
						+ ver;
				File dstFile = new File(targetDir);
				if (dstFile.exists()) {

					// Null when the installed config.xml is missing or unreadable; in that case
					// nothing is copied for this entry.
					AppConfig2  app =loadAppConfig(targetDir + "/config.xml",ctxt) ;
					String tartVer ="";
					// 查找配置中对应的目标版本
					for (Map.Entry<String, String> entry : verMap.entrySet()) {
						String key = entry.getKey();
						String targetVer = entry.getValue();
						if (files[i].contains(key)) {
							tartVer = targetVer;
						}
					}
					// With no configured version, the bundled config.xml supplies it, and a
					// missing bundled config ends the install with false.
					if (tartVer.length() == 0) {					
						AppConfig2  pre =loadAppConfig("assets:/preload/" + files[i] + "/config.xml",ctxt);

						if (pre == null) {
							retValue = false;
							break;
						} 
						tartVer = pre.version;
					}

					if (app != null && app.version!=null ){
						// The copy runs only when AppUtil.compareVersion(target, installed) is
						// positive.
						if( AppUtil.compareVersion(tartVer,app.version)>0){
							retValue = copyAssetDirectory(ctxt,
									"preload/" + files[i], targetDir);
							// 如果有错误那么删掉配置文件
							if (!retValue) {
								// After a failed copy, the target's config.xml is deleted and the
								// loop stops; files already copied stay in place.
								targetDir = targetDir + "/" + "config.xml";
								FileUtil.deleteFile(targetDir);
								Log.e("GaeaMain",
										"installPreload():error when copying files!");
								break;
							}
						}											
					}

				} else {
					// The app is not installed yet, so the whole folder is copied without a
					// version check.
					retValue = copyAssetDirectory(ctxt,
							"preload/" + files[i], targetDir);
					// 如果有错误那么删掉配置文件
					if (!retValue) {
						targetDir = targetDir + "/" + "config.xml";
						FileUtil.deleteFile(targetDir);
						Log.e("GaeaMain",
								"installPreload():error when copying files!");
						break;
					}
				}
			}

		}
		return retValue;
	}

	
	/**
	 * Starts LocalServiceManager and then reconciles the location service with the openLbs
	 * setting. Up to 100 running services are scanned, and a matching process is killed when
	 * openLbs is off. When openLbs is on, LocalService is started with action "osboot". Any
	 * exception is only logged.
	 */
	public static void startBackgroundService(Context ctxt) {

		try {
			// 启动service
			LocalServiceManager.getInstance().start(ctxt); 
			Logger.info( "startService====BackgroundService");
						
			ActivityManager mActivityManager = (ActivityManager) ctxt
					.getSystemService("activity");
			List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
					.getRunningServices(100);

			int count = mServiceList.size();
			for (int i = 0; i < count; i++) {
				ActivityManager.RunningServiceInfo si = mServiceList.get(i);
				// ComponentName.toString() gives "ComponentInfo{package/class}", so a match is
				// always found past index 0 and the "> 0" test accepts it.
				String serName = si.service.toString();
				// Matches the location service by component name or by its
				// "com.welmerex.xloc:lbs" process name.
				if (serName.indexOf("com.welmerex.xloc.service.LocalService") > 0 || "com.welmerex.xloc:lbs"
								.equals(si.process)) {
					if (!AppConfig2.getSetting().openLbs) {
						// 杀本地service
						android.os.Process.killProcess(si.pid);
					}
				}
			}

			if (AppConfig2.getSetting().openLbs) {
				// The "osboot" action set below replaces the action given to the constructor.
				Intent mIntent = new Intent("android.intent.action.RUN");
				mIntent.setClass(ctxt, LocalService.class);
				mIntent.setAction("osboot");
				ctxt.startService(mIntent);

			}
		} catch (Exception e) {
			Log.e("SettingActivity_startBackService_Exception ", e.getMessage());
		}

	}

	
	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(HtmlPage2 ppact) {

		// A null page means the current page of the current stack; if there is no stack, nothing
		// is done. If the manager is missing, the page stays null and nothing happens either.
		if (ppact == null) {

			MessageDispatcher router = MessageDispatcher.getInstance();
			PageManager pm = (PageManager) router.getManager(0);
			if (pm != null) {
				PageStack ps = pm.currentStack();
				if (ps == null) {
					return;
				}
				ppact = ps.getCurrentPage();
			}

		}
		// The soft keyboard is hidden through the page screen's window token, which needs both
		// appContext and a screen.
		if (appContext != null) {
			if (ppact != null && ppact.getScreen() != null) {
				InputMethodManager inputmg = ((InputMethodManager) appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				View viewInput = ppact.getScreen();
				inputmg.hideSoftInputFromWindow(viewInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Clearing keyboardOpen and restoring the screen layout happens even when appContext is
		// null.
		if (ppact != null && ppact.keyboardOpen) {
			ppact.keyboardOpen = false;
			if (ppact.getScreen() != null) {
				ppact.getScreen().restoreLayout();
			}
		}

	}

	
	
	
	/***
	 * 判断page是否为弹出页，或是否为页面栈中倒数第二页
	 */
	public static boolean isPreviousPage(HtmlPage2 currentPage) {

		// Popup, modal, overlay-shown and targeted pages count as true at once. Any other page is
		// true only when it is second from the top of the current stack. With pages [A, B, C], B
		// is at index 1 = 3 - 2, so true; C gives false.
		if (currentPage == null) {
			return false;
		}

		if (currentPage.popup || currentPage.modal || currentPage.isOverlayShown()
				|| (currentPage.targetName != null && currentPage.targetName.length() > 0)) {

			return true;
		}

		MessageDispatcher router = MessageDispatcher.getInstance();
		PageManager pm = (PageManager) router.getManager(0);
		if (pm != null) {
			PageStack ps = pm.currentStack();
			if (ps == null) {
				return false;
			}
			
			int pstackSize = ps.pages.size();
			for(int i = pstackSize-1; i>=0; i--){
				HtmlPage2 ppact =(HtmlPage2) ps.pages.get(i);
                if (ppact == currentPage && i==pstackSize-2) {
					return true;  
                }	
            }
		}
		return false;
	}

	/**
	 * 从栈中移除地图所在的Activity
	 */
	public static void closeMapActivity() {
		// Removes the top activity from the stack only when it is a GMapActivity; it is not
		// finished here.
		Activity activity = getTopActivity();
		if (activity instanceof GMapActivity) {
			activityStack.remove(activity);
		}
	}

	/**
	 * Finishes every Baidu or Amap map activity in the stack and removes it. With useCloseSwitch
	 * on and openAnimation other than 11, the page's open and close animation resources are
	 * applied. When the remaining top activity is a GaeaAndroid, it becomes appContext again.
	 */
	private void finishMapActivities(HtmlPage2 page) {
		if (activityStack != null && activityStack.size() > 0) {
			// 遍历副本，finishActivity会从activityStack中移除元素
			for (Object obj : new ArrayList(activityStack)) {
				if (obj != null) {
					if (obj instanceof GMapActivity
							|| obj instanceof GaodeMapActivity) {
						Activity ac = (Activity) obj;
						ac.finish();
						if (AppConfig2.getSetting().useCloseSwitch
								&& page.openAnimation != 11) {
							ac.overridePendingTransition(AppUtil.getResourceId(ac,
									page.openAnimationName), AppUtil.getResourceId(
									ac, page.closeAnimationName));
						}
						// Because finish was already called, finishActivity only removes the entry
						// from the stack.
						finishActivity(ac);
					}
				}
			}
		}

		Activity actyTop = getTopActivity();
		if (actyTop != null && actyTop instanceof GaeaAndroid) {
			setAppContext(actyTop);
		}
	}

	
	/**
	 * Returns the first desktop activity (phone or pad) from the bottom of the stack, or null.
	 */
	public static Activity getDeskTopActivity() {
		if (activityStack == null || activityStack.size() == 0) {
			return null;
		}
		for (Object objTmp : activityStack) {
			if (objTmp != null
					&& (objTmp instanceof DeskTopActivity || objTmp instanceof DeskTopPadActivity)) {
				return (Activity) objTmp;
			}
		}

		return null;

	}

	/**
	 * Scans from the bottom of the stack, so it returns the earliest-pushed GaeaAndroid or map
	 * activity, not the most recent one.
	 */
	public static Activity getTopGaeaActivity() {
		if (activityStack == null || activityStack.size() == 0) {
			return null;
		}
		for (Object objTmp : activityStack) {
			if (objTmp != null ) {
				if (objTmp instanceof GaeaAndroid) {
					return (GaeaAndroid) objTmp;
				} else if (objTmp instanceof GaodeMapActivity) {
					return (GaodeMapActivity) objTmp;
				} else if (objTmp instanceof GMapActivity) {
					return (GMapActivity) objTmp;
				}
			}
		}
		return null;
	}

	/**
	 * Both branches of the ternary yield the field itself.
	 */
	public static Context getAppContext(){
		return appContext == null ? null : appContext;
	}

	/**
	 * 返回 root context
	 * @return context
	 */
	public static Context getRootContext(){
		return  rootContext == null ? null : rootContext;
	}
	/**
	 * 返回drawer
	 * @return	drawer
	 */
	public static Painter getDrawer(){
		return  drawer == null ? null : drawer;
	}

	/**
	 * The last pushed activity, or null when the stack is missing or empty.
	 */
	public static Activity getTopActivity() {
		if (activityStack == null || activityStack.size() == 0) {
			return null;
		}
		return (Activity) activityStack.get(activityStack.size() - 1);
	}
	
	public static ArrayList getActivityStack(){
		return activityStack;
	}
	
	/**
	 * Quits the VPN engine only when AppUtil reports it enabled; errors are printed and ignored.
	 */
	public static void stopVpn() {
		if(AppUtil.isVpnEnabled()) {
			try {
				ExmobiSdkSanforVpnEngine.vpnQuit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Walks from the top down. Each finishActivity removes one entry, so index i stays valid as
	 * the list shrinks.
	 */
	public static void finishAllActivities() {
		if (activityStack == null || activityStack.size() == 0) {
			return;
		}
	
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity ac = (Activity) activityStack.get(i);
			finishActivity(ac);
		}

	}
	/**
	 * Removes and finishes map activities without close animations, walking backwards so removals
	 * do not shift the indexes still to visit.
	 */
	public static void removeMapActivities() {
		if (activityStack == null || activityStack.size() == 0) {
			return;
		}
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity ac = (Activity) activityStack.get(i);
			if (ac instanceof GMapActivity
					|| ac instanceof GaodeMapActivity) {
				activityStack.remove(ac);
				if (!ac.isFinishing()) {
					ac.finish();
				}
			}
		}
	}
	
	/**
	 * True when page is the current page of the current stack.
	 */
	public static boolean isCurrentPage(HtmlPage2 page) {
		// Manager 0 of the dispatcher is taken as the PageManager; a null page or stack gives
		// false.
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		if (pm != null) {
			PageStack ps = pm.currentStack();
			return ps != null && page != null && ps.getCurrentPage() == page;
		}
		return false;
	}

	/**
	 * Hover styles apply only on devices without a touch screen, which move a pointer instead.
	 */
	public boolean supportsHover() {
		// Also false while appContext is unset.
		return appContext != null && appContext.getResources().getConfiguration().touchscreen == android.content.res.Configuration.TOUCHSCREEN_NOTOUCH;
	}

	/**
	 * Walks the current stack from the top and returns true as soon as a page has keyboardOpen
	 * set.
	 */
	public static boolean hasPendingSwitch() {
		MessageDispatcher router = MessageDispatcher.getInstance();
		PageManager pm = (PageManager) router.getManager(0);
		if (pm != null) {
			PageStack ps = pm.currentStack();
			if (ps != null) {
				for (int i=ps.pages.size()-1;i >= 0; i--) {
					HtmlPage2 p=(HtmlPage2) ps.pages.get(i);
				 if (p.keyboardOpen) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Starts as OnResume and changes only through setLifecycleState.
	 */
	public LifecycleEvent getLifecycleState() {
		return lifecycleState;
	}
   
	/**
	 * Picks overlayCanvas or mainCanvas for a page; while focusScreen is null the result is always
	 * mainCanvas. For a sliding page, the active subpage is tested; a missing side falls back to
	 * the HtmlPage itself. The overlay canvas is chosen when the tested page shows overlay content
	 * (shown overlay, widget, or open menu), or when it is neither transparent nor animated. For
	 * example, a left subpage that is transparent with activeSide 1 gives mainCanvas.
	 */
	public GaeaCanvas selectCanvas(HtmlPage2 page, int type) {
		GaeaCanvas canvas = mainCanvas;			 
		// A null page goes through this branch and always ends with mainCanvas.
		if (page == null || !(page instanceof HtmlPage)){
				if (page != null && page.hasOverlay() && (page.isOverlayShown() || page.pageWidget != null || (page.menuBar != null && page.menuBar.isMenuOpen))) {
					if (focusScreen != null){
						return overlayCanvas; 
					}
				}
				else if (page == null || page.transparent || AppUtil.hasSwitchAnimation(page)){

				} 
				else {
					if (focusScreen != null){
						return overlayCanvas; 
					}                      
				}			
				return canvas;
		}
		HtmlPage hp = (HtmlPage) page;		
		HtmlPage2 p = page;
		// activeSide 0 is main, 1 is left and 2 is right; any other value tests the HtmlPage
		// itself.
		switch (hp.activeSide) {
		case 0:
			if (hp.mainPage != null)
				p = hp.mainPage;
			break;
		case 1:
			if (hp.leftPage != null)
				p = hp.leftPage;
			break;
		case 2:
			if (hp.rightPage != null)
				p = hp.rightPage;
			break;
		}
		if (p != null && p.hasOverlay() && (p.isOverlayShown() || p.pageWidget != null || (p.menuBar != null && p.menuBar.isMenuOpen))) {
			if (focusScreen != null) {
				return overlayCanvas;
			}
		} 
		else if (p != null && (p.transparent || AppUtil.hasSwitchAnimation(p))) {

		} 
		else {
			if (focusScreen != null){
				return overlayCanvas; 
			}
		}
		return canvas;
	}
	
	/**
	 * Reloads display metrics, then recomputes screen base heights. lbsMode becomes xpushLogMode
	 * when the screen is taller than wide and either type is positive or the screen is not
	 * largeScreen; otherwise it is 0. Each base height becomes screenHeight minus (int) apnLoaded
	 * minus lbsMode. For example, 1920, 75.0 and 0 give 1845. Screens whose baseHeight is -1 are
	 * left unchanged.
	 */
	public void adjustPageLayout(int type, HtmlPage2 page) {
		AppConfig2.getInstance().loadDisplayMetrics(appContext);
		if ((type > 0 || !AppConfig2.getInstance().largeScreen)
				&& AppConfig2.getInstance().getScreenHeight() > AppConfig2
						.getInstance().getScreenWidth()) {
			AppConfig2.lbsMode = AppConfig2.xpushLogMode;
		} else {
			AppConfig2.lbsMode = 0;
		}

		// A sliding page updates each subpage's screen; any other page updates only its own
		// screen.
		if (page != null && page instanceof HtmlPage) {
			HtmlPage2 hp = null;
			if (page.leftPage != null) {
				hp = page;
				if (hp.leftPage != null && hp.leftPage.getScreen() != null) {
					if (hp.leftPage.getScreen().baseHeight != -1) {
						hp.leftPage.getScreen().baseHeight = AppConfig2.getInstance()
								.getScreenHeight()
								- (int) AppConfig2.getInstance().apnLoaded
								- AppConfig2.lbsMode;
					}
				}
			}
			if (page.mainPage != null) {
				hp = page;
				if (hp.mainPage != null && hp.mainPage.getScreen() != null) {
					if (hp.mainPage.getScreen().baseHeight != -1) {
						hp.mainPage.getScreen().baseHeight = AppConfig2.getInstance()
								.getScreenHeight()
								- (int) AppConfig2.getInstance().apnLoaded
								- AppConfig2.lbsMode;
					}
				}
			}
			if (page.rightPage != null) {
				hp = page;
				if (hp.rightPage != null && hp.rightPage.getScreen() != null) {
					if (hp.rightPage.getScreen().baseHeight != -1) {
						hp.rightPage.getScreen().baseHeight = AppConfig2.getInstance()
								.getScreenHeight()
								- (int) AppConfig2.getInstance().apnLoaded
								- AppConfig2.lbsMode;
					}
				}
			}
		} else {

			if (page != null && page.getScreen() != null) {
				if (page.getScreen().baseHeight != -1) {
					page.getScreen().baseHeight = AppConfig2.getInstance()
					.getScreenHeight()
					- (int) AppConfig2.getInstance().apnLoaded
							- AppConfig2.lbsMode;
				}
			}
		}
	}
	
	/**
	 * Routes a new page to a builder. Sliding pages go to showSlidingPage. Other pages go to
	 * replaceWithPage under a GaeaAndroid when they have no map. Otherwise the Baidu or Amap
	 * builder is used, according to the top map activity, with no map view. Any other combination
	 * adds nothing.
	 */
	public void addPage(Context ctxt, HtmlPage2 page) {

		Activity topActivity = getTopActivity();
		if (page instanceof HtmlPage) {
			showSlidingPage(ctxt, page);

		} else if (topActivity instanceof GaeaAndroid
				&& !page.hasMapView) {
			replaceWithPage(ctxt, page);
		} else if (topActivity instanceof GMapActivity) {
			addBaiduMapPage(ctxt, page, null);
		}
		
        else if (topActivity instanceof GaodeMapActivity) {
            addAmapPage(ctxt, page, null);
        }
	}

	
    /**
     * Builds an Amap-hosted page inside contentLayout. Views queued by hidePage are detached and
     * released first. A sliding page gets one SlidingMenu, and each present side gets its own
     * canvas and screen, with the map attached only to sides whose hasMapView is set. A plain page
     * gets a screen plus an overlay from createScreenView.
     */
    public void addAmapPage(Context ctxt, HtmlPage2 page,
            com.amap.api.maps2d.MapView aMapView) {

        View screen = null;
        for (Object obj : removedViews) {
            if (obj != null) {
                View sc = (View) obj;
                contentLayout.removeView(sc);
                if (sc instanceof ScreenView) {
                    ((ScreenView) sc).release();
                }
            }
        }
        // Clearing after draining means each queued view is released once.
        removedViews.clear();
        
        AbsoluteLayout absoluteLayout = new AbsoluteLayout(ctxt);

        if (page instanceof HtmlPage) {
            SlidingMenu sm = new SlidingMenu(ctxt, page.pageMode);
            page.slidingMenu = sm;

            if (page instanceof HtmlPage) {
                
               
                if (page.leftPage != null) {
                    GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
                    canvas.init();
                    if (aMapView != null && page.leftPage.hasMapView) {
						screen = ScreenView.createWithAmap(ctxt, canvas, aMapView);
					} else {
						screen = ScreenView.create(ctxt, canvas);
					}
                    canvas.setPage(page.leftPage);
                    ((ScreenView) screen).setPage(page.leftPage);
                    page.leftPage.setScreen(((ScreenView) screen));
                    sm.setLeftView(screen, page.leftPage.frameMargin, page.leftPage);
                    page.leftPage.slidingMenu = sm;
                    // The draw page is set last, after the screen is linked to the page and the
                    // menu.
                    canvas.setDrawPage(page.leftPage, false);                 
                }
                if (page.mainPage != null) {
                    
                    GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
                    canvas.init();
                    if (aMapView != null && page.mainPage.hasMapView) {
						screen = ScreenView.createWithAmap(ctxt, canvas, aMapView);
					} else {
						screen = ScreenView.create(ctxt, canvas);
					}
                    canvas.setPage(page.mainPage);
                    ((ScreenView) screen).setPage(page.mainPage);
                    page.mainPage.setScreen(((ScreenView) screen));
                    sm.setCenterView(screen, page.mainPage);
                    page.mainPage.slidingMenu = sm;
                    canvas.setDrawPage(page.mainPage, false);
                }
                if (page.rightPage != null) {
                    
                    GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
                    canvas.init();
                    if (aMapView != null && page.rightPage.hasMapView) {
						screen = ScreenView.createWithAmap(ctxt, canvas, aMapView);
					} else {
						screen = ScreenView.create(ctxt, canvas);
					}
                    canvas.setPage(page.rightPage);
                    ((ScreenView) screen).setPage(page.rightPage);
                    page.rightPage.setScreen(((ScreenView) screen));
                    // The right side is offset by main margin minus right margin, e.g. 0 and 60
                    // give dx -60; this reads mainPage, so a right side is only built together
                    // with a main side.
                    int dx = page.mainPage.frameMargin - page.rightPage.frameMargin;
                    sm.setRightView(screen, page.rightPage.frameMargin, dx, page.rightPage);
                    page.rightPage.slidingMenu = sm;
                    canvas.setDrawPage(page.rightPage, false);
                }
            }

            // The sliding menu fills its layer from the top-left corner.
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
            absoluteLayout.addView(sm, params);
            contentLayout.addView(absoluteLayout);
        } else {
            GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
            canvas.init();
            if (aMapView != null) {
				screen = ScreenView.createWithAmap(ctxt, canvas, aMapView);
			} else {
				screen = ScreenView.create(ctxt, canvas);
			}
            canvas.setPage(page);
            ((ScreenView) screen).setPage(page);
            page.setScreen(((ScreenView) screen));
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);

            absoluteLayout.addView(screen, params);
            ScreenView overlay = createScreenView(ctxt, page);
            
            // GONE keeps the overlay out of layout until the page shows it.
            if (!page.isOverlayShown()) {
                overlay.setVisibility(View.GONE);
            }
            
            absoluteLayout.addView(overlay, params);

            contentLayout.addView(absoluteLayout);
            canvas.setDrawPage(page, false);
        }
        // Recording the layer lets hidePage queue it for release later.
        page.setMapLayer(absoluteLayout);
    }
    
	/**
	 * Same flow as addAmapPage, but the queued views are detached from mapLayout, the new layer is
	 * added to mapLayout, and the Baidu map view is attached.
	 */
	public void addBaiduMapPage(Context ctxt, HtmlPage2 page, MapView bMapView) {

		View screen = null;
		for (Object obj : removedViews) {
			if (obj != null) {
				View sc = (View) obj;
				mapLayout.removeView(sc);
				if (sc instanceof ScreenView) {
					((ScreenView) sc).release();
				}
			}
		}
		removedViews.clear();
		AbsoluteLayout absoluteLayout = new AbsoluteLayout(ctxt);

		if (page instanceof HtmlPage) {
			SlidingMenu sm = new SlidingMenu(ctxt, page.pageMode);
			page.slidingMenu = sm;

			if (page instanceof HtmlPage) {
				if (page.leftPage != null) {
					GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
					canvas.init();					
					if (bMapView != null && page.leftPage.hasMapView) {
						screen = ScreenView.createWithBaiduMap(ctxt, canvas, bMapView);
					} else {
						screen = ScreenView.create(ctxt, canvas);
					}					
					// Here the screen is attached to the subpage before the canvas gets its page,
					// the reverse of the Amap builder's order.
					page.leftPage.setScreen((ScreenView) screen);
					canvas.setPage(page.leftPage);
					((ScreenView) screen).setPage(page.leftPage);
					sm.setLeftView(screen, page.leftPage.frameMargin, page.leftPage);
					page.leftPage.slidingMenu = sm;
					// The left side passes its own subpage to setDrawPage, as the other sides
					// do.
					canvas.setDrawPage(page.leftPage, false);
				}
				if (page.mainPage != null) {
					GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
					canvas.init();					
					if (bMapView != null && page.mainPage.hasMapView) {
						screen = ScreenView.createWithBaiduMap(ctxt, canvas, bMapView);
					} else {
						screen = ScreenView.create(ctxt, canvas);
					}					
					page.mainPage.setScreen((ScreenView) screen);
					canvas.setPage(page.mainPage);
					((ScreenView) screen).setPage(page.mainPage);
					sm.setCenterView(screen, page.mainPage);
					page.mainPage.slidingMenu = sm;
					canvas.setDrawPage(page.mainPage, false);
				}

				if (page.rightPage != null) {
				
					GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
					canvas.init();					
					if (bMapView != null && page.rightPage.hasMapView) {
						screen = ScreenView.createWithBaiduMap(ctxt, canvas, bMapView);
					} else {
						screen = ScreenView.create(ctxt, canvas);
					}
					// dx is main margin minus right margin, so a main side must be present as
					// well.
					int dx = page.mainPage.frameMargin - page.rightPage.frameMargin;
					page.rightPage.setScreen((ScreenView) screen);
					canvas.setPage(page.rightPage);
					((ScreenView) screen).setPage(page.rightPage);
					sm.setRightView(screen, page.rightPage.frameMargin, dx, page.rightPage);
					page.rightPage.slidingMenu = sm;
					canvas.setDrawPage(page.rightPage, false);
				}
			}

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
			absoluteLayout.addView(sm, params);
			mapLayout.addView(absoluteLayout);
		} else {
			// A plain page takes the map view whenever one is given, without checking hasMapView.
			GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
			canvas.init();

			if (bMapView != null) {
				screen = ScreenView.createWithBaiduMap(ctxt, canvas, bMapView);
			} else {
				screen = ScreenView.create(ctxt, canvas);
			}
			((ScreenView) screen).getCanvas().setPage(page);
			((ScreenView) screen).setPage(page);
			page.setScreen((ScreenView) screen);

			LayoutParams params = new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
			absoluteLayout.addView(screen, params);

			ScreenView overlay = createScreenView(ctxt, page);
			if (!page.isOverlayShown()) {
				overlay.setVisibility(View.GONE);
			}
			absoluteLayout.addView(overlay, params);
			mapLayout.addView(absoluteLayout);
			((ScreenView) screen).getCanvas().setDrawPage(page, false);
		}
		// Recording the layer lets hidePage queue it for release later.
		page.setMapLayer(absoluteLayout);
	}

	/**
	 * Shuts the runtime down in order. It stops the VPN and releases the screens and image loader,
	 * then resets initialized so start can boot again. Then it stops push, closes the database,
	 * releases the dispatcher, deletes the tmp directory and finishes every tracked activity. When
	 * start never set mainStarted, the process is killed; otherwise only the flag is reset.
	 */
	public void exit(Context context, boolean isChange) {

		stopVpn();

        if (topScreen != null) {
            topScreen.release();
            topScreen = null;
        }
        focusScreen=null;
        if(viewManager != null){
        	viewManager.release();
        	viewManager = null;
        }
        
        initialized= false;

        // The welcome activity is finished and its static reference cleared so showScreen stops
        // hiding its splash.
        if (WelcomActivity.instance != null) {
            finishActivity(WelcomActivity.instance);
            WelcomActivity.instance = null;
        }
        PushManager.instance.stop();
        ClientUtils.release(context);
        DataBaseManager.getInstance(context).close();
        
        MessageDispatcher router=MessageDispatcher.getInstance();
        router.release(context);
        String tmpPath = AppUtil.getDirPath("tmp");
        FileUtil.deleteDir(new File(tmpPath));
        pageStack = null;
        finishAllActivities();
		
		// When the push user store still holds users, AppUtil.cleanUp is skipped.
		List userlist= PushManager.userStore.getUsers();
		boolean keep= (userlist != null && userlist.size()>0);
        if (!keep) {
		AppUtil.cleanUp(context, true);
        }
        
		BrowserHelper.release();    
        
        // appContext is cleared before the process check, so later calls to getAppContext return
        // null.
        appContext = null;
        if(!mainStarted){
        	android.os.Process.killProcess(android.os.Process.myPid()); 
        	System.exit(0);	      
        }
        mainStarted = false;
	}
	

	public void setSurfaceHolder(SurfaceHolder sh) {
		surfaceHolder = sh;

	}

	public void setSurfaceView(SurfaceView sv) {
       
		surfaceView = sv;
	}

	/**
	 * Both layout methods do nothing when the page has no screen yet.
	 */
	public void layoutMapPage(LayoutParams layoutParams, MapView mapView,
			HtmlPage2 page) {
		if (page.getScreen() != null)
			page.getScreen().postBaiduMapLayout(layoutParams, mapView);
	}

	public void layoutPage(LayoutParams layoutParams, HtmlPage2 page) {
		if (page.getScreen() != null)
			page.getScreen().postAmapLayout(layoutParams);
	}

	public void setMapLayer(AbsoluteLayout absoluteLayout) {
		mapLayout = absoluteLayout;

	}

	public void setRootLayout(FrameLayout frameLayout) {
		rootLayout = frameLayout;

	}

	/**
	 * Shows input cf on the page's screen and records it in currentScreen. The first call also
	 * hides the welcome splash, and clearing the instance makes later calls skip that step. For an
	 * HtmlView, its depth is copied into actionCode unless the keyboard is already open.
	 */
	public void showScreen(FormField cf, InputInfo input,
			HtmlPage2 page) {
		if (page.getScreen() != null) {
			if (WelcomActivity.instance != null) {
				WelcomActivity.instance.hideSplash();
				WelcomActivity.instance = null;
			}
			if (cf instanceof HtmlView && !page.keyboardOpen) {
				HtmlView vs = (HtmlView) cf;
				page.getScreen().actionCode = vs.depth;
			    
			}
			page.getScreen().showInput(cf, input);
			currentScreen = cf;

		}
	}

	/**
	 * Wraps rect in a repaint event with the given repaintNow flag and sends it to mainCanvas;
	 * without a main canvas nothing happens.
	 */
	public void sendMessage(Rect2 rect, boolean b) {

		BackPressEvent event = null;
		if (mainCanvas != null) {
			event = new BackPressEvent();
			event.repaintNow = b;
			event.area.add(rect);
			mainCanvas.handleEvent(event);
		}
	}

	/**
	 * A page finished loading again (a reload): its screen is drawn anew on the UI thread, as a
	 * redraw request for that page.
	 */
	public void postEvent(final PageReadyEvent event) {
		// Only the page is carried over into the redraw event; its source is null and its other
		// fields keep their defaults.
		AppUtil.handler.post(new Runnable() {
			public void run() {
				BackPressEvent redraw = new BackPressEvent();
				redraw.page = event.page;
				redraw.source = null;
				dispatchEvent(redraw);
			}
		});
	}

	/**
	 * Routes an event to the canvases of a page. For a sliding page, the active subpage decides
	 * the branch, but canvases are still taken from the sliding page's own screen. Pages with
	 * overlay content get the overlay shown or dismissed first. Events flagged show check the top
	 * page of the current stack and then redraw. Anything else goes straight to the page canvas,
	 * or to mainCanvas when the page has no screen.
	 */
	public void dispatchEvent(BackPressEvent event) {
		if (event.page != null && event.page instanceof HtmlPage) {
			HtmlPage hp = (HtmlPage) event.page;
			HtmlPage2 page = event.page;
			switch (hp.activeSide) {
			case 0:
				if (hp.mainPage != null)
					page = hp.mainPage;
				break;
			case 1:
				if (hp.leftPage != null)
					page = hp.leftPage;
				break;
			case 2:
				if (hp.rightPage != null)
					page = hp.rightPage;
				break;
			}

			// Overlay branch: isOverlayShown decides whether the overlay view is shown or
			// dismissed. The main canvas is skipped when skipMain is set, and overlayCanvas is
			// added only while focusScreen is set.
			if (page != null && page.hasOverlay() && (page.isOverlayShown() || page.pageWidget != null || (page.menuBar != null && page.menuBar.isMenuOpen))) {
					if (page.isOverlayShown()) {
						showPageView(page);

					} else {
						dismissPage(page);
					}
					if (mainCanvas != null && !event.skipMain) {						
						GaeaCanvas mc = mainCanvas;
						if (event.page != null && event.page.getScreen() != null) {
							mc = event.page.getScreen().getCanvas();
						}
						mc.handleEvent(event);						 
					}
					
					if (focusScreen != null) {
						overlayCanvas.handleEvent(event);
					}				 
			} else if (event.show) {
				MessageDispatcher router = MessageDispatcher.getInstance();
				PageManager pm = (PageManager) router.getManager(0);
				if (pm != null) {
					PageStack ps = pm.currentStack();
					if (ps == null) {
						return;
					}
		
					HtmlPage2  p=ps.getCurrentPage();
					if(p!=null){
						// With checkTop set, an animated top page that is transparent or a popup
						// makes the event return without drawing anything.
						if (event.checkTop&&AppUtil.hasSwitchAnimation (p) && (p.transparent || p.popup)){
							return;
						}
					}
				}
				showPageView(event.page);
				if (focusScreen != null) {
					overlayCanvas.handleEvent(event);
				}

				// In the sliding show branch, the page canvas is redrawn only for redrawMain; the
				// non-sliding branch also accepts redrawAll.
				if (mainCanvas != null && event.redrawMain) {
					
					GaeaCanvas nc = mainCanvas;
					if (event.page != null && event.page.getScreen() != null) {
						nc = event.page.getScreen().getCanvas();
					}
					nc.handleEvent(event);
				}
			} else if (mainCanvas != null) {
				GaeaCanvas nc = mainCanvas;
				if (event.page != null && event.page.getScreen() != null) {
					nc = event.page.getScreen().getCanvas();
				}
				nc.handleEvent(event);
			}

		} else if (event.page != null && event.page.hasOverlay() && (event.page.isOverlayShown() || event.page.pageWidget != null || (event.page.menuBar != null && event.page.menuBar.isMenuOpen))) {
				if (event.page.isOverlayShown()) {
					showPageView(event.page);
				} else {
					dismissPage(event.page);
				}
				if (mainCanvas != null && !event.skipMain) {
					GaeaCanvas mc = mainCanvas;									
						if (event.page != null) {
							mc = event.page.getScreen().getCanvas();
						}									
					mc.handleEvent(event);
				}
				if (event.page != null && event.page.getOverlayScreen() != null) {
					event.page.getOverlayScreen().getCanvas().handleEvent(event);
				} 
			} 		
		else if (event.show) {
			MessageDispatcher router = MessageDispatcher.getInstance();
			PageManager pm = (PageManager) router.getManager(0);
			if (pm != null) {
				PageStack ps = pm.currentStack();
				if (ps == null) {
					return;
				}
				HtmlPage2  p= ps.getCurrentPage();
				if(p!=null){
					if (  event.checkTop&&AppUtil.hasSwitchAnimation (p) && (p.transparent || p.popup)){
						return;
					}
				}
			}
			
			showPageView(event.page);
			if (event.page != null && event.page.getOverlayScreen() != null) {
				event.page.getOverlayScreen().getCanvas().handleEvent(event);
			}			
			if (mainCanvas != null && (event.redrawMain || event.redrawAll)) {
				GaeaCanvas nc = mainCanvas;
				if (event.page != null && event.page.getScreen() != null) {
					nc = event.page.getScreen().getCanvas();
				}
				nc.handleEvent(event);
			}
		} else {
		  	GaeaCanvas nc = mainCanvas; 
		  	if(event.page != null && event.page.getScreen() != null){
		  		nc = event.page.getScreen().getCanvas();
		  	}
		  	if(nc != null)
		  		nc.handleEvent(event);
        }

	}

    
    /**
     * Hands the input to the page's screen; nothing happens before a screen exists.
     */
    public void applyAction(InputInfo input, HtmlPage2 page) {

        if (page.getScreen() != null) {
            page.getScreen().setInputInfo(input);
        }
    }
  
    public void setLifecycleState(LifecycleEvent state) {       
        lifecycleState = state;
    }


    /**
     * Only makes the overlay visible; it is not redrawn here.
     */
    public void showPageView(HtmlPage2 page) {
        if (page != null && page.getOverlayScreen() != null && page.getOverlayScreen().getVisibility() != View.VISIBLE ) {
            page.getOverlayScreen().setVisibility(View.VISIBLE);
        }
    }

   
    public void setTopScreen(ScreenView screen) {
        topScreen = screen;
    }

  
    public void setOrientationChanged(boolean b) {
        orientationChanged = b;
    }

	/**
	 * Passes pre straight to the screen's hideMapView.
	 */
	public void setPageEnabled(boolean pre, HtmlPage2 page) {
		if (page != null && page.getScreen() != null) {
			page.getScreen().hideMapView(pre);
		}

	}

	/**
	 * Builds a plain page in rootLayout and returns its screen. Queued layers are first detached
	 * and the ScreenView children directly inside each are released. Pages with a custom
	 * transition or overlay are inserted behind the current views and kept in transitionLayer for
	 * playPageAnimation, and a PageTransitionTask is posted after 2000 ms. Other pages are added
	 * on top at once.
	 */
	public ScreenView replaceWithPage(Context ctxt, HtmlPage2 page) {

		// Reset first, so only the latest qualifying page can be pending.
		transitionLayer = null;
		View screen = null;
		View sc = null;
		for (Object obj : removedViews) {
			if (obj != null) {
				sc = (View) obj;
				try {
					rootLayout.removeView(sc);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sc instanceof AbsoluteLayout) {
					AbsoluteLayout layout = (AbsoluteLayout) sc;
					// Only direct children are released; deeper ScreenViews are not searched.
					for (int i = 0, count = layout.getChildCount(); i < count; i++) {
						sc = layout.getChildAt(i);
						if (sc != null && sc instanceof ScreenView) {
							((ScreenView) sc).release();
						}
					}
				}
			}
		}
		removedViews.clear();
		
		AbsoluteLayout absoluteLayout = new AbsoluteLayout(ctxt);

		GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
		canvas.init();
		screen = ScreenView.create(ctxt, canvas);

		((ScreenView) screen).getCanvas().setPage(page);
		((ScreenView) screen).setPage(page);
		page.setScreen((ScreenView) screen);
		page.setMapLayer(absoluteLayout);

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		absoluteLayout.addView(screen, params);
	
		ScreenView overlay = createScreenView(ctxt, page);
		// INVISIBLE, unlike the GONE used by the map builders, keeps the overlay in layout while
		// hidden.
		overlay.setVisibility(View.INVISIBLE);

		absoluteLayout.addView(overlay, params);
		if (page.customTransition || page.hasOverlay()){	
			 transitionLayer = absoluteLayout;
			// Index 0 is drawn beneath the FrameLayout's other children until bringChildToFront
			// raises it.
			rootLayout.addView(absoluteLayout, 0);
			AppUtil.handler.postDelayed(new PageTransitionTask(this, page), 2000);
			
		} else {
			rootLayout.addView(absoluteLayout);
		}
	
		return (ScreenView) screen;
	}
	
	//初始化webview
	public void inflateWebViewTemp(Context ctxt){

		// ctxt must be an Activity; the layout id is looked up by name, and the inflated view is
		// added on top of rootLayout.
		LayoutInflater in = (LayoutInflater) ((Activity) ctxt).getLayoutInflater();
		View root = in.inflate(AppUtil.getResourceId(ctxt,"R.layout.exmobi_webview_temp"), null);
		webViewTemp = root;
		rootLayout.addView(root);
	}
	
	public void setContentLayout(FrameLayout frameLayout) {
		contentLayout = frameLayout;
	}

	/**
	 * Sends a dismiss event to the page's overlay canvas; the overlay view is set to GONE only
	 * while focusScreen is set.
	 */
	public void dismissPage(HtmlPage2 page) {
		if (page != null && page.getOverlayScreen() != null && page.getOverlayScreen().getCanvas() != null) {
			
			BackPressEvent event = new BackPressEvent();
			event.dismiss = true;
			event.page = page;
			page.getOverlayScreen().getCanvas().handleEvent(event);
			if (focusScreen != null) {
				page.getOverlayScreen().setVisibility(View.GONE);
			}
		}

	}
	

	public void setFocusScreen(ScreenView screen) {
		focusScreen = screen;
	}

	

	/**
	 * Builds a sliding page in rootLayout. A side with a map makes it return without building, so
	 * those pages have no screens from this method. Queued views are drained from rootLayout
	 * first, and each present side gets its own canvas and screen inside one SlidingMenu.
	 */
	public void showSlidingPage(Context ctxt, HtmlPage2 page) {
		if ((page.leftPage != null && page.leftPage.hasMapView)
				|| (page.mainPage != null && page.mainPage.hasMapView)
				|| (page.rightPage != null && page.rightPage.hasMapView)) {

			return;
		}

		View screen = null;
		for (Object obj : removedViews) {
			if (obj != null) {
				View sc = (View) obj;
				rootLayout.removeView(sc);
				if (sc instanceof ScreenView) {
					((ScreenView) sc).release();
				}
			}
		}
		removedViews.clear();
		AbsoluteLayout absoluteLayout = new AbsoluteLayout(ctxt);
		SlidingMenu sm = new SlidingMenu(ctxt, page.pageMode);
		page.slidingMenu = sm;
		if (page instanceof HtmlPage) {
			if (page.leftPage != null) {
				
				GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
				canvas.init();
				screen = ScreenView.create(ctxt, canvas);
				page.leftPage.setScreen((ScreenView) screen);
				((ScreenView) screen).getCanvas().setPage(page.leftPage);
				((ScreenView) screen).setPage(page.leftPage);				
				sm.setLeftView(screen, page.leftPage.frameMargin, page.leftPage);
				page.leftPage.slidingMenu = sm;
			}
			if (page.mainPage != null) {
				
				GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
				canvas.init();
				screen = ScreenView.create(ctxt, canvas);
				page.mainPage.setScreen((ScreenView) screen);
				((ScreenView) screen).getCanvas().setPage(page.mainPage);
				((ScreenView) screen).setPage(page.mainPage);
				sm.setCenterView(screen, page.mainPage);
				page.mainPage.slidingMenu = sm;
			}
			if (page.rightPage != null) {
				
				GaeaCanvas canvas = new GaeaCanvas(ctxt, 2);
				canvas.init();
				screen = ScreenView.create(ctxt, canvas);
				// dx is main margin minus right margin, so a right side needs a main side.
				int dx = page.mainPage.frameMargin - page.rightPage.frameMargin;
				page.rightPage.setScreen((ScreenView) screen);
				((ScreenView) screen).getCanvas().setPage(page.rightPage);
				((ScreenView) screen).setPage(page.rightPage);
				sm.setRightView(screen, page.rightPage.frameMargin, dx, page.rightPage);
                page.rightPage.slidingMenu = sm;
			}
		}
		// The layer is recorded before it is attached, so hidePage can later queue it.
		page.setMapLayer(absoluteLayout);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		absoluteLayout.addView(sm, params);
		rootLayout.addView(absoluteLayout);

	}

	/**
	 * Plays the open animation chosen from the page. Transparent or non-animated pages use the
	 * scale-in resource; other pages map openAnimation to a fade, slide or zoom resource. An
	 * unknown type gives no animation, but the layering below still runs. With a web view present,
	 * topScreen is animated and WebViewCleanupTask is posted after 1000 ms. Otherwise a pending
	 * transitionLayer is raised, animated and cleared.
	 */
	public void playPageAnimation(HtmlPage2 page) {
		String sID=null;
		if (page.transparent || !AppUtil.hasSwitchAnimation(page)) {
			sID="R.anim.exmobi_scale_in";
		}else if (page.openAnimation == AnimationType.SWITCH_FADEIN.value) {
			sID="R.anim.exmobi_fadein_alpha";
		} else if (page.openAnimation == AnimationType.SWITCH_SLIDELEFT.value) {
			sID="R.anim.exmobi_slide_left_in";
		} else if (page.openAnimation == AnimationType.SWITCH_SLIDERIGHT.value) {
			sID="R.anim.exmobi_slide_right_in";
			
		} else if (page.openAnimation == AnimationType.SWITCH_SLIDEBOTTOM.value) {
			sID="R.anim.exmobi_slide_bottom_in";
		}else if (page.openAnimation == AnimationType.SWITCH_SLIDETOP.value) {
			sID="R.anim.exmobi_slide_top_in";
		} else if (page.openAnimation == AnimationType.SWITCH_ZOOM.value) {
			sID="R.anim.exmobi_scale_in";
		}
		//有web页面
		if(webViewTemp != null){
			// The parent of topScreen is raised, so topScreen must already be set in this branch.
			rootLayout.bringChildToFront((View)topScreen.getParent());
			if(sID != null){
					Animation anim = AnimationUtils.loadAnimation(getAppContext(), AppUtil.getResourceId(getAppContext(), sID) );
					topScreen.startAnimation(anim); 
			}
			rootLayout.invalidate();
			
			AppUtil.handler.postDelayed(new WebViewCleanupTask(this), 1000);
		}else if(transitionLayer !=null){
			// The layer that replaceWithPage put at index 0 is moved in front of the older views
			// before it animates.
			rootLayout.bringChildToFront(transitionLayer);
		
			if(sID != null){
				Animation anim = AnimationUtils.loadAnimation(getAppContext(), AppUtil.getResourceId(getAppContext(), sID) );
				transitionLayer.startAnimation(anim);
			}
			
			transitionLayer = null;		
		}
	}

    
	public ScreenView getFocusScreen() {		
		return focusScreen;
	}

	/**
	 * Builds the overlay screen for a page on a type-1 canvas with background colour 0, which is
	 * fully transparent. The overlay is registered on the page and on each of its subpages, so all
	 * sides of a sliding page share one overlay.
	 */
	public ScreenView createScreenView(Context ctxt, HtmlPage2 page) {

		GaeaCanvas canvas = new GaeaCanvas(ctxt, 1);
		canvas.init();
		canvas.setBackgroundColor(0);
		ScreenView sc = ScreenView.create(ctxt, canvas);
		sc.getCanvas().setPage(page);
		sc.setPage(page);

		if (page instanceof HtmlPage) {
			if (page.mainPage != null) {
				page.mainPage.setOverlayScreen(sc);
			}
			if (page.leftPage != null) {
				page.leftPage.setOverlayScreen(sc);
			}
			if (page.rightPage != null) {
				page.rightPage.setOverlayScreen(sc);
			}
		}
		page.setOverlayScreen(sc);
		return sc;
	}

	/**
	 * The layer is hidden at once but stays attached until the next page build drains
	 * removedViews.
	 */
	public void hidePage(HtmlPage2 page) {

		if (page != null && page.getMapLayer() != null) {
			page.getMapLayer().setVisibility(View.GONE);
			removedViews.add(page.getMapLayer());
		}

	}

	/**
	 * Calls hideInput on the page's screen, if it has one.
	 */
	public void resumePage(HtmlPage2 page) {
		if (page != null && page.getScreen() != null) {
			page.getScreen().hideInput();

		}
	}

	public SurfaceView getSurfaceView() {
	
		return surfaceView;
	}

	/**
	 * True only when the page has a screen and that screen reports native mode.
	 */
	public boolean isPageReady(HtmlPage2 page) {
		boolean isNativeMode = false;
		if (page.getScreen() != null) {
			isNativeMode = page.getScreen().isNativeMode();
		}
		return isNativeMode;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	/**
	 * 关闭地图当前的PageActivity
	 * 
	 * @param page
	 *            当前页面
	 */
	public void closeMapPage(HtmlPage2 page) {

		// Scans the current stack for any page owned by a Baidu or Amap map activity. If one is
		// found, the page's layer is only hidden and queued.
		boolean bMapAcy = false;
		MessageDispatcher router = MessageDispatcher.getInstance();
		PageManager pm = (PageManager) router.getManager(0);
		if (pm != null) {
			PageStack ps = pm.currentStack();
			if (ps != null) {
				Iterator iter = ps.pages.iterator();
				while (iter.hasNext()) {
					HtmlPage2 tmptPage = (HtmlPage2) iter.next();
					if (tmptPage != null && (tmptPage.getActivity() instanceof GMapActivity || tmptPage.getActivity() instanceof GaodeMapActivity) )  {
						bMapAcy = true;
						break;
					}

				}
			}
		}
		if (bMapAcy){
			GaeaManager gaeaInstance = getInstance();
			gaeaInstance.hidePage(page);
            return;
        }
        
		// Otherwise the map activity is closed only when the top activity and appContext are the
		// same kind of map activity. With useCloseSwitch on and openAnimation not 11, the page's
		// animations are applied.
		Activity ppact = getTopActivity();
        if (ppact instanceof GMapActivity && appContext instanceof GMapActivity) {
			((Activity) appContext).finish();
			if (AppConfig2.getSetting().useCloseSwitch
					&& page.openAnimation != 11) {
				((Activity) appContext).overridePendingTransition(
						AppUtil.getResourceId(appContext, page.openAnimationName),
						AppUtil.getResourceId(appContext, page.closeAnimationName));

			}
			// finish was already called, so this only drops the entry from the stack before the
			// remaining map activities are closed.
			GaeaManager.finishActivity((Activity)appContext);
            finishMapActivities(page);

		} else if (ppact instanceof GaodeMapActivity && appContext instanceof GaodeMapActivity) {
            ((Activity) appContext).finish();
            if (AppConfig2.getSetting().useCloseSwitch
                    && page.openAnimation != 11) {
                ((Activity) appContext).overridePendingTransition(
                        AppUtil.getResourceId(appContext, page.openAnimationName),
                        AppUtil.getResourceId(appContext, page.closeAnimationName));
            }
			GaeaManager.finishActivity((Activity)appContext);
            finishMapActivities(page);

        }
		
	}

	/**
	 * Clears the main canvas when one is set.
	 */
	public void clearCanvas() {
		if (mainCanvas != null)
			mainCanvas.clear();
	}

	public ScreenView getTopScreen() {		
		return topScreen;
	}
	
    /**
     * True when width is at least height, e.g. 1920 x 1080 gives true and 1080 x 1920 gives false.
     */
    public boolean isPortrait() {
        return AppConfig2.getInstance().getScreenWidth() >= AppConfig2.getInstance().getScreenHeight();
    }
    
    /**
     * Capture buffers, created once by initScreenBitmap and kept for the life of this instance.
     */
    private Bitmap screenBitmap;
    private Canvas screenCanvas;
	private Painter screenDrawer;
    /**
     * Does nothing unless supportScreenCapture is on. The first call allocates an ARGB_8888 bitmap
     * at the current screen size, e.g. 1080 x 1920 x 4 bytes = 8,294,400 bytes, plus its Canvas
     * and Painter. Every call then clears it to transparent. The size is fixed at first use.
     */
    public void initScreenBitmap(){
    	if(AppConfig2.getSetting().supportScreenCapture){
    		if(screenBitmap == null){
    			int dw =  AppConfig2.getInstance().screenWidth;
    			int dh =  AppConfig2.getInstance().screenHeight;
    			screenBitmap= Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
    			screenCanvas = new Canvas(screenBitmap);
    			screenDrawer = new Painter(getAppContext(), dw, dh, screenCanvas);
    		}
    		screenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	}
    }
    /**
     * Each getter creates the buffers on first use; with screen capture off they stay null.
     */
    public Bitmap getScreenBitmap() {
		if(screenBitmap == null){
			initScreenBitmap();
		}
		return screenBitmap;
	}

	public Canvas getScreenCanvas() {
		if(screenCanvas == null){
			initScreenBitmap();
		}
		return screenCanvas;
	}

	public Painter getScreenDrawer() {
		if(screenDrawer == null){
			initScreenBitmap();
		}
		return screenDrawer;
	}

}
