/*
 * Keeps the client's process-wide configuration: device and screen facts, storage paths, the
 * server settings read from setting.xml, and the request URLs built from those settings. init
 * drives start-up on its first call. It gathers device data, loads or rebuilds settings through
 * loadSettings, creates the storage tree and configures the image loader, then marks the static
 * initialized flag. Settings move from an XmlNode tree through loadSetting into the shared
 * ClientSettings held in a static field, and writeSetting turns that object back into the data
 * file. Static fields and the object from getInstance are shared by all callers, and several URL
 * builders synchronise on one private monitor. A block of app-description fields at the end is
 * rendered by toXml.
 */
package com.welmerex.gaea.client.config;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.core.event.AudioConfig;
import com.welmerex.gaea.client.html.activity.PageCloseAnimation;
import com.welmerex.gaea.client.html.activity.PageOpenAnimation;
import com.welmerex.gaea.client.html.activity.PushNotifyMode;
import com.welmerex.gaea.client.model.SessionData;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.DeviceUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.HostPort;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.init.ContextInitializer;
import com.welmerex.xloc.service.LocalServiceManager;
import com.welmerex.xloc.location.LocationTask;
import com.welmerex.xpush.core.PushService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.mozilla.javascript.Function;

/**
 * getInstance hands out one shared object, but the constructor is public, so other objects can
 * exist; every object still reads and writes the same static fields, including serverSetting and
 * context.
 */
public class AppConfig2  {
	/**
	 * Shared settings object; it stays null until loadSettings or setServerSetting assigns it. The
	 * URL builders, saveSetting and loadLogSetting dereference it, so init must have run before
	 * any of them.
	 */
	private static ClientSettings serverSetting;
	/**
	 * Set lazily by getInstance; setServerSetting calls saveSetting through it, so getInstance
	 * must already have been called once.
	 */
	private static AppConfig2 instance;
	/**
	 * Replaced on every call to init, even after the first; getFileRootPath, setCookie and
	 * initImageLoader read it.
	 */
	public static Context context;
	
	public static boolean pinEnabled = false;
	public static String userDefinedHome = "";
	public static String extraInfo = "";
	public static String externalStoragePath = "";
	public static String deviceInfo = "";//硬件信息
	public static String softVersion = "";//项目版本
	/**
	 * Becomes true part-way through init's first pass; once true, init only updates context and
	 * skips all other setup.
	 */
	public static boolean initialized = false;
	public static boolean debugEnabled = false;
	public static String fileRootPath =  "";
	public static String downloadPath = "";
	public static String dbPath =  "";
	public static String legacyValue =  "";
	public static Uri pageUri = null;
	public static int lbsMode = 0;
	public static int xpushLogMode = 0;
	public static boolean isPad = false;
	public static float padThreshold = 6.0F; // 屏幕尺寸(英寸)不小于该值时认为是pad
	
	public boolean keepAlive;
	public boolean notificationEnabled;
	public boolean locationEnabled;
	public boolean largeScreen;
	
	public double screenSize;//屏幕大小(英寸)
	
	/**
	 * Filled by initTelephonyInfo and again by getDeviceId; both fall back to the first 15
	 * characters of a hash of the MAC address when the telephony service gives none.
	 */
	public String deviceId;//getDeviceId()
	public String macAddress;//MAC地址
	public String phoneNumber;//getLine1Number()
	public String extraValue;
	public String pageMode;
	public String subscriberId;//getSubscriberId()
	public String osVersion;//手机系统版本
	public String osName;//手机操作系统名字
	public String cookie;
	public String phoneModel;//手机型号
	
	public int screenWidth;//屏幕宽度
	public int screenHeight;//屏幕高度
	public String serialNumber;
	public int itemHeight;
	/**
	 * Both scale fields are first set by calcScaleX and calcScaleY, then overwritten in
	 * initDeviceInfo with one value taken from the shorter screen side.
	 */
	public double scaleX;//手机显示放大水平系数
	public double scaleY;//手机显示放大垂直系数
	public int fontSize;//系统字体大小
	public String ringtone;
	public String shortcutFlag;
	public boolean isFullScreen;//是否全屏
	/**
	 * loadSetting sets this from the delaytime element in seconds times 1000, or 500 when that
	 * element is empty; init also assigns 500.
	 */
	public int delayTime;//定时间隔(单位：毫秒)
	/**
	 * Set by loadSetting from the apntime element, 15 when that element is empty; left unchanged
	 * when the element is absent.
	 */
	public int apnTime;//网络检测间隔
	public int rawHeight;
	public boolean useOpenPageManner;
	public boolean useCloseSwitch;
	public String locale;//地区语言
	public AudioConfig recordConfig;//录音配置
	public int densityDpi;
	public float xdpi;
	public float ydpi;
	public SessionData sessionData;
	public boolean resumed;
	public String encryptKey = "PLACEHOLDER_KEY_";
	public String homeAppId = "";
	/**
	 * writeSetting emits each entry by index as a child of httpheader, with the key as the element
	 * name and the value as its text.
	 */
	public HeaderList httpHeaders = new HeaderList();
	public String pushMode = "";
	public String tokenValue = "";
	public String sessionId = "";
	public boolean pushStarted = false;
	public boolean pushRegistered = false;
	public boolean lbsStarted = false;
	public boolean appStarted = false;
	public boolean tcpPushSupported = false;
	public float density = 1.0F;
	public float fontScale = 0.0F;
	public boolean debugMode = false;
	public int toolbarHeight = 30;
	public int listHeight = 40;
	public boolean dataEnabled = false;
	/**
	 * Zero-length array used only as a monitor by getDefaultFilePreviewUrl, getNewServerUrl,
	 * getDefaultServerUrl and isNewServer.
	 */
	private byte[] lock = new byte[0];
	/**
	 * When true, getDefaultServerUrl and getDefaultFilePreviewUrl use a fixed host and port 8194
	 * instead of serverSetting.ip and its ports.
	 */
	public boolean useMiapHost = false;//是否使用固定网关地址
	public String currentAppId = "";
	public HashMap extraParams = new HashMap<>();//扩展字段
	/**
	 * Set by loadSetting when the densitydpi or devicetype element is absent or has null text;
	 * nothing in this class clears it.
	 */
	public boolean densityMissing = false;
	public Function onLoadCallback = null;
	public Function onPageCallback = null;
	public Function onExitCallback = null;
	public Function onPushCallback = null;
	public Function onResumeCallback = null;
	public PowerManager.WakeLock wakeLock = null;
	final String storageType = "storage";

	// 应用注册信息
	String registerPhone = "";
	/**
	 * This field and registerPhone carry the register details read from the previous setting.xml
	 * during a rebuild, so loadSettings can copy them onto the new settings object.
	 */
	String registerName = "";

	/**
	 * Fields keep their declared defaults here; device and setting values arrive only through
	 * init.
	 */
	public AppConfig2() {

	}

	/**
	 * Always returns the same constant; initDeviceInfo calls it without using the result, and init
	 * sets osName directly.
	 */
	private String getOsName() {
		return "android";
	}

	private String readPhoneModel() {
		return Build.MODEL.toLowerCase();
	}

	/**
	 * Reads scaleY and screenWidth, so it must run after initDeviceInfo has measured the display
	 * and settled the scale. Example: with scaleY 4.5, itemHeight becomes (int) 157.5 = 157.
	 */
	private void calcLayoutSizes() {
		itemHeight = (int) (35.0 * scaleY);
		if (largeScreen) {
			listHeight = AppUtil.scaleValue(480, 31, screenWidth);
		} else {
			listHeight = AppUtil.scaleValue(240, 30, screenWidth);
		}
		toolbarHeight = AppUtil.toPixel(48);
	}

	/**
	 * Must run after context is set; ActionEvent.setCacheDir is called first because imageCacheDir
	 * is read on the next line to place the disk cache.
	 */
	private void initImageLoader() {
		com.welmerex.gaea.client.core.event.ActionEvent.setCacheDir();
		File file = new File(com.welmerex.gaea.client.core.event.ActionEvent.imageCacheDir);
		// Placeholders are looked up by resource name; RGB_565 stores 2 bytes per pixel instead of
		// the 4 of ARGB_8888, and images are cached both in memory and on disk by default.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(AppUtil.getResourceId(context, "R.color.exmobi_transparent_background"))
				.showImageForEmptyUri(AppUtil.getResourceId(context, "R.drawable.exmobi_base_big_img_clickload"))
				.showImageOnFail(AppUtil.getResourceId(context, "R.drawable.exmobi_base_big_img_clickload")).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
		// Decoded images kept in memory are limited to 480 by 800 pixels; the disk cache is given
		// 52428800 bytes, which is 50 MiB, and 100 files.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800).defaultDisplayImageOptions(options)
				.diskCache(new UnlimitedDiskCache(file)).diskCacheSize(52428800).diskCacheFileCount(100)
				.writeDebugLogs().build();
		// Universal Image Loader ignores a second init while a configuration is in place; here it
		// is reached only from init's first pass.
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * Null until loadSettings or setServerSetting has run.
	 */
	public static ClientSettings getServerSetting() {
		return serverSetting;
	}

	/**
	 * Replaces the shared settings and persists them at once; saveSetting writes only when the new
	 * ip is non-empty, and the call needs the object created by getInstance.
	 */
	public static void setServerSetting(ClientSettings setting) {
		serverSetting = setting;
		instance.saveSetting();
	}

	/**
	 * Builds the root lazily and caches it: external storage path, the platform file separator,
	 * the app directory name and a trailing slash, with backslashes turned into forward slashes. A
	 * failed mkdirs is only logged, so the path is cached and returned even if the directory does
	 * not exist.
	 */
	public static String getFileRootPath() {
		if (fileRootPath == null || fileRootPath.trim().length() == 0) {
			Log.e("Global", "getfileRootPath(): ." + fileRootPath);
			fileRootPath = getExternalStoragePath() + System.getProperty("file.separator") + AppUtils.getAppDirName(context) + "/";
			fileRootPath = fileRootPath.replace("\\", "/");
			File file = new File(fileRootPath);
			if (!file.exists() && !file.mkdirs()) {
				Log.e("Global", "getfileRootPath(): Can NOT make dirtory.");
			}
			Log.e("Global", "getfileRootPath(): ." + fileRootPath);
		}
		return fileRootPath;
	}

	/**
	 * Caches the first answer in externalStoragePath. A readable default is used as is; otherwise
	 * the first readable sibling accepted by StorageDirFilter replaces it, and with no readable
	 * sibling the unreadable default is kept and returned.
	 */
	public static String getExternalStoragePath() {
		String path;
		if (externalStoragePath != null && externalStoragePath.length() > 0) {
			path = externalStoragePath;
		} else {
			externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// 默认存储不可读时，在同级目录中找一个可读的存储
			if (TextUtils.isEmpty(externalStoragePath) || !new File(externalStoragePath).canRead()) {
				// getParentFile() or listFiles() can return null here, for example when the path
				// is empty; no sibling is then tried.
				File parentDir = new File(externalStoragePath).getParentFile();
				File[] siblings = parentDir == null ? null : parentDir.listFiles(new StorageDirFilter());
				// File.listFiles gives no guaranteed order, so with several readable siblings the
				// one chosen depends on the file system.
				for (File file : siblings == null ? new File[0] : siblings) {
					String absolutePath = file.getAbsolutePath();
					if (absolutePath != null && !TextUtils.isEmpty(absolutePath) && file.canRead()) {
						externalStoragePath = absolutePath;
						return externalStoragePath;
					}
				}
				return externalStoragePath;
			}
			path = externalStoragePath;
		}
		return path;
	}

	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * Creates the shared object on first use; every later call returns that same object.
	 */
	public static AppConfig2 getInstance() {
		if (instance == null) {
			instance = new AppConfig2();
		}
		return instance;
	}

	/**
	 * Reached only from loadSettings on the rebuild path; a missing asset or an unparsable task
	 * starts nothing, while LocalServiceManager is initialised either way.
	 */
	private void initLocation(Context context) {
		LocalServiceManager.init(context);
		InputStream stream = FileUtil.openStream("assets:/data/sys/locationtask.xml", context);
		if (stream != null) {
			LocationTask task = LocationTask.parse(AppConfig2.context, stream);
			if (task != null) {
				task.start();
			}
		}
	}

	/**
	 * Order matters: initDisplayMetrics must fill the screen size before the scale and layout
	 * steps read it. Telephony fields are filled by initTelephonyInfo and then read again by
	 * getDeviceId and getSubscriberId.
	 */
	private void initDeviceInfo(Context context) {
		getOsName();
		phoneModel = readPhoneModel();
		osVersion = getOsVersion();
		// The serial number comes from a string resource looked up by name, not from the device.
		serialNumber = context.getString(AppUtil.getResourceId(context, "R.string.exmobi_seriesnum"));
		initDisplayMetrics(context);
		initTelephonyInfo(context);
		getDeviceId(context);
		getSubscriberId(context);
		getMacAddress(context);
		calcScaleX();
		calcScaleY();
		// Replaces the separate width and height scales with one factor from the shorter side.
		// Example: 1080 by 1920 gives min 1080, so scaleX and scaleY both become 1080 / 240 = 4.5.
		scaleX = Math.min(screenWidth, screenHeight) / 240.0;
		scaleY = scaleX;
		calcLayoutSizes();
	}

	private void initTelephonyInfo(Context context) {
		// The service name "phone" is the value of Context.TELEPHONY_SERVICE.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
		deviceId = telephonyManager.getDeviceId();
		if (deviceId == null || deviceId.length() == 0) {
			// The fallback needs a hash of at least 15 characters, since substring(0, 15) throws
			// on anything shorter.
			deviceId = AppUtil.hashString(getMacAddress(context)).substring(0, 15);
		}
		phoneNumber = telephonyManager.getLine1Number();
		subscriberId = telephonyManager.getSubscriberId();
		// Normalised to an empty string so later string use does not meet null; phoneNumber gets
		// no such treatment.
		if (subscriberId == null) {
			subscriberId = "";
		}
	}

	/**
	 * Example: a 720-pixel width gives scaleX 3.0. The return value is the width itself, not the
	 * scale, and initDeviceInfo ignores it.
	 */
	private int calcScaleX() {
		scaleX = screenWidth / 240.0;
		return screenWidth;
	}

	/**
	 * Example: a 1280-pixel height gives scaleY 4.0; initDeviceInfo overwrites the value right
	 * after.
	 */
	private int calcScaleY() {
		scaleY = screenHeight / 320.0;
		return screenHeight;
	}

	/**
	 * Unless fixed, measures the default text size in pixels of a fresh TextView and rounds it by
	 * adding 0.5 before truncating, so 41.6 becomes 42 and 41.4 becomes 41; with fixed true the
	 * size is 20. The result is stored in fontSize as well as returned.
	 */
	public int calcFontSize(Context context, boolean fixed, String s) {
		if (!fixed) {
			TextView view = new TextView(context);
			view.setText("Exmobi");
			fontSize = (int) (view.getTextSize() + 0.5);
		} else {
			fontSize = 20;
		}
		return fontSize;
	}

	/**
	 * Zero or negative heights leave the stored value as it is; rawHeight is not touched.
	 */
	public void setScreenHeight(int height) {
		if (height > 0) {
			screenHeight = height;
		}
	}

	/**
	 * Called from init before softVersion is assigned there, so the version comparison reads the
	 * installed version itself.
	 */
	public void loadSettings(Context context) {
		// Path of the writable setting.xml in the data area; the defaults are read from the copy
		// in assets.
		String settingPath = AppUtil.getDataFilePath("sys", "setting.xml");
		// Last installed version remembered in shared preferences, empty on first run.
		String savedVersion = ActivityUtil.getPreference(context, "softversion", "");
		String lastVersion;
		// With no preference but a non-empty version file under the app's data directory,
		// lastVersion comes from that file and the preference is seeded with the softVersion
		// field; otherwise lastVersion is the preference, possibly empty.
		if (savedVersion.length() <= 0 && (lastVersion = FileUtil.readFile("/data/data/" + AppUtils.getPackageName(context) + "/softversion",
				context)) != null && lastVersion.length() > 0) {
			ActivityUtil.savePreference2(context, "softversion", softVersion);
		} else {
			lastVersion = savedVersion;
		}
		// 版本升级或首次安装时用默认配置重建设置文件，保留注册信息
		if (AppUtil.compareVersion(getSoftVersion(context), lastVersion) > 0 || lastVersion.length() == 0) {
			initLocation(context);
			// Register details must be read from the old file before serverSetting is replaced,
			// because the new object is filled from the assets defaults only.
			XmlNode oldSetting = SettingLoader.load(settingPath, context);
			if (oldSetting != null) {
				loadRegisterInfo(oldSetting, context);
			}
			GaeaManager.settingReloaded = true;
			serverSetting = new ClientSettings();
			XmlNode defaultSetting = SettingLoader.load("assets:/data/sys/setting.xml", context);
			loadSetting(serverSetting, defaultSetting, context);
			// The version file is written before saving, so the next start sees this version even
			// if saveSetting writes nothing.
			FileUtil.writeFile("/data/data/" + AppUtils.getPackageName(context) + "/softversion", softVersion);
			if (serverSetting != null) {
				if (registerPhone != null && registerPhone.length() > 0) {
					serverSetting.registerPhone = registerPhone;
				}
				if (registerName != null && registerName.length() > 0) {
					serverSetting.registerName = registerName;
				}
				// saveSetting writes only when the default ip is non-empty; the preference records
				// the version either way, so the next start takes the normal path below.
				saveSetting();
				ActivityUtil.savePreference2(context, "softversion", softVersion);
				return;
			}
			ActivityUtil.savePreference2(context, "softversion", softVersion);
		}
		// Normal path: the saved file is parsed into a fresh settings object. A null tree makes
		// loadSetting return false, and the assets defaults are then loaded and written out
		// instead.
		serverSetting = new ClientSettings();
		XmlNode setting = SettingLoader.load(settingPath, context);
		if (!loadSetting(serverSetting, setting, context)) {
			XmlNode defaultSetting = SettingLoader.load("assets:/data/sys/setting.xml", context);
			loadSetting(serverSetting, defaultSetting, context);
			saveSetting();
		}
	}

	public void init(Context context, int barHeight, boolean restart) {
		// Stored on every call, even when setup is skipped, so later code reads the most recent
		// Context.
		AppConfig2.context = context;
		if (!initialized) {
			getLanguage(context);
			useCloseSwitch = false;
			homeAppId = "";
			pageMode = "normal";
			extraValue = "";
			resumed = false;
			pushMode = "1";
			ringtone = "";
			osName = "android";
			cookie = "";
			subscriberId = "";
			isFullScreen = true;
			notificationEnabled = true;
			locationEnabled = false;
			keepAlive = false;
			downloadPath = "";
			// On a fresh start the cookie saved by PushService is restored only if it is non-empty
			// and AppUtil.isWithin accepts its save time against now with limit 30; a restart
			// skips this.
			if (PushService.cookieRecord != null && !restart) {
				String savedCookie = PushService.cookieRecord.getCookie();
				boolean fresh = AppUtil.isWithin(AppUtil.parseLong(PushService.cookieRecord.getSaveTime(), 0), System.currentTimeMillis(), 30);
				Log.v("@@@@@@@@@", "cookie loaded");
				if (savedCookie != null && savedCookie.length() > 0 && fresh) {
					cookie = savedCookie;
				}
			}
			// The root path is settled before checkAndCreateFiles builds its directories under it.
			fileRootPath = getFileRootPath();
			initDeviceInfo(context);
			loadSettings(context);
			// On restart the TCP push support flag on the shared instance is refreshed from the
			// settings just loaded.
			if (restart) {
				getInstance().tcpPushSupported = getServerSetting().supportTcpPush;
			}
			initRecordConfig(context);
			softVersion = getSoftVersion(context);
			if (barHeight > 0) {
				// Example: screenHeight 1920 and barHeight 1776 give toolbarHeight 145; without a
				// positive barHeight the value from calcLayoutSizes stays.
				toolbarHeight = screenHeight - barHeight + 1;
			}
			checkAndCreateFiles(context);
			// The flag is set before the remaining steps, so if any of them throws, a later init
			// call still skips them. For instance a fontsize setting that is not an integer makes
			// Integer.valueOf throw on the next step.
			initialized = true;
			if (serverSetting != null && serverSetting.fontSize != null && serverSetting.fontSize.length() > 0) {
				fontSize = Integer.valueOf(serverSetting.fontSize);
			}
			delayTime = 500;
			getDeviceInfo(context);
			// The current state is read before the listener is registered, so
			// DeviceUtil.networkState holds a value from the start.
			DeviceUtil.networkState = DeviceUtil.getNetworkState(context);
			DeviceUtil.registerNetworkListener(context);
			calcFontSize(context, true, userDefinedHome);
			ElementFactory.getInstance().init();
			// Constructed only for the work its constructor does; the object is not kept.
			new ContextInitializer(context);
			// Runs last; it needs the context stored above.
			initImageLoader();
		}
	}

	public void setCookie(String s) {
		String oldCookie = cookie;
		cookie = s;
		if (s != null && s.length() != 0) {
			String url = getInstance().getNewServerUrl();
			if (url == null || url.length() == 0) {
				url = getDefaultServerUrl();
			}
			if (!s.equals(oldCookie)) {
				// CookieSyncManager.createInstance must come before CookieSyncManager.getInstance,
				// which throws IllegalStateException otherwise.
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeAllCookie();
				cookieManager.setCookie(url.replace("/process/c", ""), s);
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	public void setUseCloseSwitch(boolean useCloseSwitch) {
		this.useCloseSwitch = useCloseSwitch;
	}

	/**
	 * Returns true for any non-null root, whether or not a register element exists; only when one
	 * exists are registerName and registerPhone replaced.
	 */
	public boolean loadRegisterInfo(XmlNode root, Context context) {
		boolean loaded;
		if (root == null) {
			loaded = false;
		} else {
			XmlNode register = root.getChild("register");
			if (register != null) {
				registerName = AppUtil.unescapeXml(register.getChild("name").getText());
				registerPhone = AppUtil.unescapeXml(register.getChild("phone").getText());
			}
			loaded = true;
		}
		return loaded;
	}

	/**
	 * First pass: an entry whose model, romver and teltype all equal the config's copies its four
	 * audio values and returns true at once. Other entries with an audio child become candidates
	 * built from the current device. Second pass: every candidate not skipped overwrites source,
	 * format and encoder, so the last one wins, and the method still returns false.
	 */
	public boolean loadAudioConfig(AudioConfig config, XmlNode root, Context context) {
		if (root != null) {
			ArrayList phones = root.getChildren("phone");
			ArrayList candidates = new ArrayList<>();
			for (XmlNode phone : (ArrayList<XmlNode>) phones) {
				if (phone != null) {
					String model = phone.getAttribute("model");
					String romVersion = phone.getAttribute("romver");
					String telType = phone.getAttribute("teltype");
					XmlNode audio = phone.getChild("audio");
					if (audio != null) {
						if (config.model.equals(model) && config.romVersion.equals(romVersion) && config.telType.equals(telType)) {
							config.audioSource = AppUtil.parseInt(audio.getAttribute("audio_source"), config.audioSource);
							config.outputFormat = AppUtil.parseInt(audio.getAttribute("output_format"), config.outputFormat);
							config.audioEncoder = AppUtil.parseInt(audio.getAttribute("audio_encoder"), config.audioEncoder);
							config.channel = AppUtil.parseInt(audio.getAttribute("channel"), config.channel);
							return true;
						}
						AudioConfig candidate = new AudioConfig(readPhoneModel(), getOsRelease(), getBrand());
						candidate.model = model;
						candidate.romVersion = romVersion;
						candidate.telType = telType;
						candidate.audioSource = AppUtil.parseInt(audio.getAttribute("audio_source"), candidate.audioSource);
						candidate.outputFormat = AppUtil.parseInt(audio.getAttribute("output_format"), candidate.outputFormat);
						candidate.audioEncoder = AppUtil.parseInt(audio.getAttribute("audio_encoder"), candidate.audioEncoder);
						candidate.channel = AppUtil.parseInt(audio.getAttribute("channel"), candidate.channel);
						candidates.add(candidate);
					}
				}
			}
			for (AudioConfig candidate : (ArrayList<AudioConfig>) candidates) {
				// && binds tighter than ||, so a candidate is skipped when its model and ROM both
				// match this device, or when its teltype does not contain the device brand
				// ignoring case. Example: brand "abc" with teltype "abc-x" and a different model
				// is applied.
				if (candidate.model.equals(readPhoneModel()) && candidate.romVersion.equals(getOsRelease()) || candidate.telType.toLowerCase().indexOf(getBrand().toLowerCase()) < 0) {
					continue;
				}
				config.audioSource = candidate.audioSource;
				config.outputFormat = candidate.outputFormat;
				config.audioEncoder = candidate.audioEncoder;
			}
			return false;
		}
		return false;
	}

	/**
	 * Each known child element is copied into settings; most absent elements leave fields as they
	 * were, while some take fixed defaults. Instance and static fields, AppUtils flags and shared
	 * preferences are written along the way. Returns true exactly when root is non-null.
	 */
	public boolean loadSetting(ClientSettings settings, XmlNode root, Context context) {
		boolean loaded = false;
		if (root != null) {
			if (settings == null) {
				settings = new ClientSettings();
			}
			// loadLogSetting writes to the static serverSetting rather than to settings, so
			// serverSetting must be non-null here; loadSettings passes that same object, so both
			// names point at one object there.
			loadLogSetting(root, context);
			XmlNode ipNode = root.getChild("ip");
			if (ipNode != null) {
				settings.ip = ipNode.getText();
			}
			XmlNode printLogNode = root.getChild("isprintlog");
			if (printLogNode != null) {
				settings.isPrintLog = "true".equalsIgnoreCase(printLogNode.getText());
			}
			XmlNode pnsTcpUrlNode = root.getChild("pnstcpurl");
			if (pnsTcpUrlNode != null) {
				settings.pnsTcpUrl = pnsTcpUrlNode.getText();
			}
			XmlNode newServerNode = root.getChild("isnewserver");
			if (newServerNode != null) {
				settings.isNewServer = "true".equalsIgnoreCase(newServerNode.getText());
			}
			XmlNode pnsUrlNode = root.getChild("pnsurl");
			if (pnsUrlNode != null) {
				settings.pnsUrl = pnsUrlNode.getText();
			}
			XmlNode pnsSslUrlNode = root.getChild("pnssslurl");
			if (pnsSslUrlNode != null) {
				settings.pnsSslUrl = pnsSslUrlNode.getText();
			}
			XmlNode notificationStyleNode = root.getChild("xpushnotificationstyle");
			if (notificationStyleNode != null) {
				settings.xpushNotificationStyle = notificationStyleNode.getText();
				if (settings.xpushNotificationStyle.equals("")) {
					settings.xpushNotificationStyle = "1";
				}
			} else {
				settings.xpushNotificationStyle = "1";
			}
			XmlNode titleNode = root.getChild("title");
			if (titleNode != null) {
				settings.title = titleNode.getText();
			}
			XmlNode portNode = root.getChild("port");
			if (portNode != null) {
				settings.isHttps = portNode.getAttribute("ishttps").equalsIgnoreCase("true");
				// Port text goes through AppUtil.parseInt with 8001 and 8443 as fallbacks.
				settings.normalPort = AppUtil.parseInt(portNode.getChild("normalport").getText(), 8001);
				settings.sslPort = AppUtil.parseInt(portNode.getChild("sslport").getText(), 8443);
			}
			XmlNode delayTimeNode = root.getChild("delaytime");
			if (delayTimeNode != null) {
				settings.delayTime = delayTimeNode.getText();
				if (settings.delayTime.length() > 0) {
					// Seconds become milliseconds: "3" gives 3000, the parseInt fallback 1 gives
					// 1000, and an empty element gives 500.
					delayTime = AppUtil.parseInt(settings.delayTime, 1) * 1000;
				} else {
					delayTime = 500;
				}
			}
			XmlNode apnTimeNode = root.getChild("apntime");
			if (apnTimeNode != null) {
				settings.apnTime = apnTimeNode.getText();
				if (settings.apnTime.length() > 0) {
					apnTime = AppUtil.parseInt(settings.apnTime, 15);
				} else {
					apnTime = 15;
				}
			}
			XmlNode pushIpNode = root.getChild("puship");
			if (pushIpNode != null) {
				settings.pushIp = pushIpNode.getText();
			} else {
				// Falls back to the ip read above, so the ip element must be handled first.
				settings.pushIp = settings.ip;
			}
			XmlNode pushPortNode = root.getChild("pushport");
			if (pushPortNode != null) {
				settings.pushPort = AppUtil.parseInt(pushPortNode.getText(), 8001);
			} else {
				// Depends on normalPort having already been parsed from the port element above.
				settings.pushPort = settings.normalPort;
			}
			XmlNode usePushNode = root.getChild("isusepush");
			if (usePushNode != null) {
				// Boolean.valueOf(String) is true only for "true" in any case; anything else, null
				// included, gives false.
				settings.usePush = Boolean.valueOf(usePushNode.getText());
				ActivityUtil.savePreference2(context, "exmobi_openpush", Boolean.valueOf(settings.usePush));
				// AppUtils.serviceEnabled is also written from isopenlbs further down, so when
				// both elements exist the later one decides.
				AppUtils.serviceEnabled = settings.usePush;
			}
			XmlNode tcpPushNode = root.getChild("issuporttcppush");
			if (tcpPushNode != null) {
				settings.supportTcpPush = Boolean.valueOf(tcpPushNode.getText());
			}
			XmlNode serverVersionNode = root.getChild("serverversion");
			if (serverVersionNode != null) {
				settings.serverVersion = serverVersionNode.getText();
			}
			XmlNode nightModeNode = root.getChild("isusepushnightmode");
			if (nightModeNode != null) {
				settings.usePushNightMode = Boolean.valueOf(nightModeNode.getText());
			}
			XmlNode pushFrequencyNode = root.getChild("pushfrequency");
			// A missing element makes getChild return null, so getText throws and the catch
			// applies 30, the same as for non-numeric text.
			try {
				settings.pushFrequency = Integer.valueOf(pushFrequencyNode.getText().trim()).intValue();
			} catch (Exception e) {
				settings.pushFrequency = 30L;
			}
			XmlNode pushTimeoutNode = root.getChild("pushtimeout");
			try {
				// Same pattern: missing or non-numeric text gives 5.
				settings.pushTimeout = Integer.valueOf(pushTimeoutNode.getText().trim());
			} catch (Exception e) {
				settings.pushTimeout = 5;
			}
			XmlNode notifyMannerNode = root.getChild("pushnotimanner");
			if (notifyMannerNode != null) {
				String s = notifyMannerNode.getText();
				if (s != null && s.length() > 0) {
					// Unlike the page animation names below, an unknown name here throws
					// IllegalArgumentException out of loadSetting, as Enum.valueOf does.
					settings.pushNotifyMode = PushNotifyMode.valueOf(s);
					// Each mode maps to a ring and vibrate pair; any other constant falls to ring
					// only.
					switch (settings.pushNotifyMode) {
						case Vibrate:
							settings.ringEnabled = false;
							settings.vibrateEnabled = true;
							break;
						case Ring:
							settings.ringEnabled = true;
							settings.vibrateEnabled = false;
							break;
						case Mute:
							settings.ringEnabled = false;
							settings.vibrateEnabled = false;
							break;
						case RingAndVibrate:
							settings.ringEnabled = true;
							settings.vibrateEnabled = true;
							break;
						default:
							settings.ringEnabled = true;
							settings.vibrateEnabled = false;
							break;
					}
				}
			}
			XmlNode pushDocIdNode = root.getChild("pushdocid");
			if (pushDocIdNode != null) {
				settings.pushDocId = pushDocIdNode.getText();
				// Empty text is stored as "0", the same as when the element is absent.
				if (settings.pushDocId.length() <= 0) {
					settings.pushDocId = "0";
				}
			} else {
				settings.pushDocId = "0";
			}
			XmlNode openSwitchNode = root.getChild("isuseopenswitch");
			if (openSwitchNode != null) {
				settings.useOpenSwitch = Boolean.valueOf(openSwitchNode.getText());
			}
			XmlNode openMannerNode = root.getChild("openpagemanner");
			if (openMannerNode != null) {
				String s = openMannerNode.getText();
				if (s != null && s.length() > 0) {
					try {
						// An unknown animation name falls back to slideleft; empty text leaves the
						// previous value.
						settings.openPageManner = PageOpenAnimation.valueOf(s);
					} catch (Exception e) {
						settings.openPageManner = PageOpenAnimation.slideleft;
					}
				}
			} else {
				settings.openPageManner = PageOpenAnimation.slideleft;
			}
			XmlNode closeSwitchNode = root.getChild("isusecloseswitch");
			if (closeSwitchNode != null) {
				settings.useCloseSwitch = Boolean.valueOf(closeSwitchNode.getText());
			}
			XmlNode closeMannerNode = root.getChild("closepagemanner");
			if (closeMannerNode != null) {
				String s = closeMannerNode.getText();
				if (s != null && s.length() > 0) {
					try {
						settings.closePageManner = PageCloseAnimation.valueOf(s);
					} catch (Exception e) {
						settings.closePageManner = PageCloseAnimation.slideright;
					}
				}
			} else {
				settings.closePageManner = PageCloseAnimation.slideright;
			}
			XmlNode apnNode = root.getChild("apn");
			if (apnNode != null) {
				settings.apn = apnNode.getText();
			}
			XmlNode userHomeNode = root.getChild("userdefinedhome");
			if (userHomeNode != null) {
				String s = userHomeNode.getText();
				// "sys:apps" is 8 characters, so substring(8) drops it and every slash and
				// backslash is removed: "sys:apps/demo/" becomes "demo". writeSetting writes the
				// value back behind the same prefix.
				if (s.length() > 0 && s.startsWith("sys:apps")) {
					userDefinedHome = s.substring(8).replace("\\", "").replace("/", "");
				}
			}
			XmlNode homeNode = root.getChild("home");
			if (homeNode != null) {
				settings.home = homeNode.getText();
				if (settings.home.length() > 0 && settings.home.startsWith("sys:apps")) {
					// Same prefix handling plus lower-casing, stored in both homeAppId and
					// homePage: "sys:apps\Demo" becomes "demo". A home without the prefix leaves
					// both fields as they were.
					homePage = homeAppId = settings.home.substring(8).replace("\\", "").replace("/", "").toLowerCase();
				}
			} else {
				settings.home = "";
			}
			XmlNode languageNode = root.getChild("language");
			if (languageNode != null) {
				settings.language = languageNode.getText();
			}
			XmlNode registerNode = root.getChild("register");
			if (registerNode != null) {
				settings.registerName = AppUtil.unescapeXml(registerNode.getChild("name").getText());
				settings.registerPhone = AppUtil.unescapeXml(registerNode.getChild("phone").getText());
				settings.registerEc = AppUtil.unescapeXml(registerNode.getChild("ec").getText());
			}
			XmlNode protectNode = root.getChild("protect");
			if (protectNode != null) {
				settings.protectShow = protectNode.getAttribute("isshow").equalsIgnoreCase("true");
				settings.protectPassword = protectNode.getChild("password").getText();
			}
			XmlNode imgCacheNode = root.getChild("imgcachemode");
			if (imgCacheNode != null) {
				settings.imgCacheMode = imgCacheNode.getText();
				// Any value other than "page", compared ignoring case, becomes "window"; "PAGE" is
				// kept with its own casing.
				if (!settings.imgCacheMode.equalsIgnoreCase("page")) {
					settings.imgCacheMode = "window";
				}
			}
			XmlNode fontSizeNode = root.getChild("fontsize");
			if (fontSizeNode != null) {
				settings.fontSize = fontSizeNode.getText();
			}
			XmlNode cacheDaysNode = root.getChild("savecachedays");
			if (cacheDaysNode != null) {
				String s = cacheDaysNode.getText();
				if (s.length() > 0) {
					settings.saveCacheDays = s;
				}
			}
			XmlNode orientationNode = root.getChild("isorientation");
			if (orientationNode != null) {
				String s = orientationNode.getText();
				// Only "true" in any case sets the flag; any other text, empty included, clears
				// it. The next two elements follow the same rule.
				if (s.length() > 0 && s.equalsIgnoreCase("true")) {
					settings.isOrientation = true;
				} else {
					settings.isOrientation = false;
				}
			}
			XmlNode customCameraNode = root.getChild("usecustomcamera");
			if (customCameraNode != null) {
				String s = customCameraNode.getText();
				if (s.length() > 0 && s.equalsIgnoreCase("true")) {
					settings.useCustomCamera = true;
				} else {
					settings.useCustomCamera = false;
				}
			}
			XmlNode saveAlbumNode = root.getChild("savealbum");
			if (saveAlbumNode != null) {
				String s = saveAlbumNode.getText();
				if (s.length() > 0 && s.equalsIgnoreCase("true")) {
					settings.saveAlbum = true;
				} else {
					settings.saveAlbum = false;
				}
			}
			// Copies the flag already held by settings; this method reads no element for it.
			isFullScreen = settings.isFullScreen;
			XmlNode apnSettingNode = root.getChild("apnsetting");
			if (apnSettingNode != null) {
				settings.apnType = apnSettingNode.getAttribute("type");
				XmlNode apnNameNode = apnSettingNode.getChild("apnname");
				if (apnNameNode != null) {
					settings.apnName = apnNameNode.getText();
				}
				XmlNode apnValueNode = apnSettingNode.getChild("apnvalue");
				if (apnValueNode != null) {
					settings.apnValue = apnValueNode.getText();
				}
				XmlNode apnUserNode = apnSettingNode.getChild("apnuser");
				if (apnUserNode != null) {
					settings.apnUser = apnUserNode.getText();
				}
				XmlNode apnPasswordNode = apnSettingNode.getChild("apnpassword");
				if (apnPasswordNode != null) {
					settings.apnPassword = apnPasswordNode.getText();
				}
			}
			XmlNode vpnNode = root.getChild("vpnsetting");
			if (vpnNode != null) {
				XmlNode vpnIpNode = vpnNode.getChild("vpnip");
				if (vpnIpNode != null) {
					settings.vpnIp = vpnIpNode.getText();
					// A non-empty vpnip stores vpnstatus true in preferences; this method only
					// ever sets that preference to true.
					if (settings.vpnIp != null && settings.vpnIp.length() > 0) {
						ActivityUtil.savePreference2(context, "vpnstatus", Boolean.valueOf(true));
					}
				}
				XmlNode vpnPortNode = vpnNode.getChild("vpnport");
				if (vpnPortNode != null) {
					settings.vpnPort = vpnPortNode.getText();
				}
				XmlNode authNameNode = vpnNode.getChild("authname");
				if (authNameNode != null) {
					settings.vpnAuthName = authNameNode.getText();
				}
				XmlNode authPasswordNode = vpnNode.getChild("authpassword");
				if (authPasswordNode != null) {
					settings.vpnAuthPassword = authPasswordNode.getText();
				}
				XmlNode certFileNode = vpnNode.getChild("certfile");
				if (certFileNode != null) {
					settings.vpnCertFile = certFileNode.getText();
				}
				XmlNode certPasswordNode = vpnNode.getChild("certpassword");
				if (certPasswordNode != null) {
					settings.vpnCertPassword = certPasswordNode.getText();
				}
			}
			XmlNode qqAppIdNode = root.getChild("qqappid");
			// These key fields are replaced only by non-empty text, so an empty element keeps an
			// earlier value.
			if (qqAppIdNode != null && qqAppIdNode.getText() != null && qqAppIdNode.getText().length() > 0) {
				settings.qqAppId = qqAppIdNode.getText();
			}
			XmlNode hwKeyNode = root.getChild("hwkey");
			if (hwKeyNode != null && hwKeyNode.getText() != null && hwKeyNode.getText().length() > 0) {
				settings.hwKey = hwKeyNode.getText();
			}
			XmlNode weixinKeyNode = root.getChild("weixinkey");
			if (weixinKeyNode != null && weixinKeyNode.getText() != null && weixinKeyNode.getText().length() > 0) {
				settings.weixinKey = weixinKeyNode.getText();
			}
			XmlNode weixinSecretNode = root.getChild("weixinappsecret");
			if (weixinSecretNode != null && weixinSecretNode.getText() != null && weixinSecretNode.getText().length() > 0) {
				settings.weixinAppSecret = weixinSecretNode.getText();
			}
			XmlNode weixinPartnerNode = root.getChild("weixinpartnerid");
			if (weixinPartnerNode != null && weixinPartnerNode.getText() != null && weixinPartnerNode.getText().length() > 0) {
				settings.weixinPartnerId = weixinPartnerNode.getText();
			}
			XmlNode sinaNode = root.getChild("sinaweibo");
			if (sinaNode != null) {
				XmlNode appKeyNode = sinaNode.getChild("appkey");
				if (appKeyNode != null) {
					settings.sinaAppKey = appKeyNode.getText();
				}
				XmlNode redirectNode = sinaNode.getChild("redirecturl");
				if (redirectNode != null) {
					settings.sinaRedirectUrl = redirectNode.getText();
				}
			}
			XmlNode networkNode = root.getChild("network");
			if (networkNode != null) {
				XmlNode timeoutNode = networkNode.getChild("timeout");
				if (timeoutNode != null) {
					settings.networkTimeout = timeoutNode.getText();
				}
				XmlNode connectTimeoutNode = networkNode.getChild("connectTimeout");
				if (connectTimeoutNode != null) {
					settings.connectTimeout = connectTimeoutNode.getText();
				}
			}
			XmlNode tencentNode = root.getChild("tencentweibo");
			if (tencentNode != null) {
				XmlNode appKeyNode = tencentNode.getChild("appkey");
				if (appKeyNode != null) {
					settings.tencentAppKey = appKeyNode.getText();
				}
				XmlNode redirectNode = tencentNode.getChild("redirecturl");
				if (redirectNode != null) {
					settings.tencentRedirectUrl = redirectNode.getText();
				}
				XmlNode appSecretNode = tencentNode.getChild("appsecret");
				if (appSecretNode != null) {
					settings.tencentAppSecret = appSecretNode.getText();
				}
			}
			XmlNode apnTypeNode = root.getChild("apntype");
			if (apnTypeNode != null) {
				settings.apnTypeShow = "true".equalsIgnoreCase(apnTypeNode.getAttribute("isshow"));
				settings.proxyEnable = "true".equalsIgnoreCase(apnTypeNode.getAttribute("proxyenable"));
				XmlNode proxyIpNode = apnTypeNode.getChild("proxyip");
				if (proxyIpNode != null) {
					settings.proxyIp = proxyIpNode.getText();
				}
				XmlNode proxyPortNode = apnTypeNode.getChild("proxyport");
				if (proxyPortNode != null) {
					settings.proxyPort = AppUtil.parseInt(proxyPortNode.getText(), 80);
				}
			}
			XmlNode newPushNode = root.getChild("newpush");
			if (newPushNode != null) {
				XmlNode paramNode = newPushNode.getChild("param");
				if (paramNode != null) {
					settings.newPushParam = paramNode.getText();
					// 格式: scheme://host:port/path
					String s = settings.newPushParam;
					int schemeEnd = s.indexOf("://");
					if (schemeEnd > 0) {
						int hostStart = schemeEnd + "://".length();
						int portSeparator = s.indexOf(58, hostStart);
						if (portSeparator > 0) {
							settings.newPushHost = s.substring(hostStart, portSeparator);
							int portStart = portSeparator + 1;
							int pathSeparator = s.indexOf(47, portStart);
							try {
								// With no '/' after the port, pathSeparator is -1 and substring
								// throws; the port becomes 0 and substring(0) below then stores
								// the whole parameter as the path.
								settings.newPushPort = Integer.valueOf(s.substring(portStart, pathSeparator));
							} catch (Exception e) {
								Log.e("Global", "loadSetting(): " + e.getMessage());
								settings.newPushPort = 0;
							}
							settings.newPushPath = s.substring(pathSeparator + 1);
							// A parsed parameter switches both flags on, overriding any
							// isnewserver element read earlier.
							settings.newPushEnabled = true;
							settings.isNewServer = true;
						}
					}
				} else {
					// A newpush element without param clears every new-push field and turns
					// isNewServer off.
					settings.newPushPath = "";
					settings.newPushHost = "";
					settings.newPushPort = 0;
					settings.newPushParam = "";
					settings.newPushEnabled = false;
					settings.isNewServer = false;
				}
				XmlNode pushTypeNode = newPushNode.getChild("pushtype");
				if (pushTypeNode != null) {
					settings.pushType = pushTypeNode.getText();
					// Each attribute is true only for "true" in any case.
					if (pushTypeNode.getAttribute("issubscribe").equalsIgnoreCase("true")) {
						settings.isSubscribe = true;
					} else {
						settings.isSubscribe = false;
					}
					if (pushTypeNode.getAttribute("isregister").equalsIgnoreCase("true")) {
						settings.isRegister = true;
					} else {
						settings.isRegister = false;
					}
				} else {
					settings.pushType = new String();
					settings.isRegister = false;
					settings.isSubscribe = false;
				}
				XmlNode maxDocIdNode = newPushNode.getChild("maxdocid");
				if (maxDocIdNode != null) {
					String s = maxDocIdNode.getText();
					try {
						settings.maxDocId = Integer.valueOf(s.trim());
					} catch (Exception e) {
						settings.maxDocId = 0;
					}
				} else {
					settings.maxDocId = 0;
				}
			}
			// Applies whether or not newpush was present: an empty push type becomes "UDP".
			if (settings.pushType.length() <= 0) {
				settings.pushType = "UDP";
			}
			XmlNode screenCaptureNode = root.getChild("screencapture");
			if (screenCaptureNode != null) {
				settings.supportScreenCapture = screenCaptureNode.getAttribute("issupport").equalsIgnoreCase("true");
			}
			XmlNode shortcutNode = root.getChild("issupportshortcut");
			if (shortcutNode != null) {
				// Anything except "false", in any case, keeps shortcut support on.
				settings.supportShortcut = !shortcutNode.getText().equalsIgnoreCase("false");
			}
			XmlNode openLbsNode = root.getChild("isopenlbs");
			if (openLbsNode != null) {
				// Only "true" in any case enables LBS; the value is also saved to preferences and
				// overwrites the AppUtils.serviceEnabled value set from isusepush.
				settings.openLbs = openLbsNode.getText().equalsIgnoreCase("true");
				ActivityUtil.savePreference2(context, "exmobi_openlbs", Boolean.valueOf(settings.openLbs));
				AppUtils.serviceEnabled = settings.openLbs;
			}
			XmlNode screenshotNode = root.getChild("prohibitscreenshot");
			if (screenshotNode != null) {
				settings.prohibitScreenshot = screenshotNode.getText().equalsIgnoreCase("true");
			}
			XmlNode rootActivityNode = root.getChild("rootactivity");
			if (rootActivityNode != null) {
				settings.rootActivity = rootActivityNode.getText();
			}
			XmlNode cacheDayNode = root.getChild("pagedatacacheday");
			if (cacheDayNode != null) {
				String s = cacheDayNode.getText();
				if (s != null && s.length() > 0) {
					// Empty or missing text gives 0 days.
					settings.pageDataCacheDay = AppUtil.parseInt(s, 0);
				} else {
					settings.pageDataCacheDay = 0;
				}
			}
			XmlNode baiduNode = root.getChild("baiduvoice");
			if (baiduNode != null) {
				XmlNode apiKeyNode = baiduNode.getChild("apikey");
				if (apiKeyNode != null) {
					settings.baiduApiKey = apiKeyNode.getText();
				}
				XmlNode secretKeyNode = baiduNode.getChild("secretkey");
				if (secretKeyNode != null) {
					settings.baiduSecretKey = secretKeyNode.getText();
				}
			}
			XmlNode xhsuaaNode = root.getChild("xhsuaa");
			if (xhsuaaNode != null) {
				XmlNode appIdNode = xhsuaaNode.getChild("appid");
				if (appIdNode != null) {
					settings.xhsuaaAppId = appIdNode.getText();
				}
				XmlNode appKeyNode = xhsuaaNode.getChild("appkey");
				if (appKeyNode != null) {
					settings.xhsuaaAppKey = appKeyNode.getText();
				}
				XmlNode channelNode = xhsuaaNode.getChild("channel");
				if (channelNode != null) {
					settings.xhsuaaChannel = channelNode.getText();
				}
			}
			XmlNode densityNode = root.getChild("densitydpi");
			// The flag is raised when either element is absent or its text is null; this method
			// never lowers it.
			if (densityNode == null || densityNode.getText() == null || densityNode.getText().length() < 0) {
				densityMissing = true;
			}
			XmlNode deviceTypeNode = root.getChild("devicetype");
			if (deviceTypeNode == null || deviceTypeNode.getText() == null || deviceTypeNode.getText().length() < 0) {
				densityMissing = true;
			}
			loaded = true;
		}
		return loaded;
	}

	/**
	 * In new-server mode the command ids listed below go to the default ip-and-port URL, all
	 * others to the new server URL. An empty result in either case falls back to the default.
	 * Example: with isNewServer on, commandId 7 and an empty serverUrl give the default URL.
	 */
	public String getServerUrl(int commandId) {
		String url;
		if (serverSetting.isNewServer) {
			// 这些命令始终走默认服务地址
			if (10 != commandId && 4 != commandId && 12 != commandId && 5 != commandId && 22 != commandId && commandId != 23 && 25 != commandId && 529 != commandId && 28 != commandId) {
				url = getNewServerUrl();
			} else {
				url = getDefaultServerUrl();
			}
		} else {
			url = getDefaultServerUrl();
		}
		if (url == null || url.length() <= 0) {
			url = getDefaultServerUrl();
		}
		Log.e("Global", "getServerUrl(): commandID = " + commandId);
		Log.e("Global", "getServerUrl(): url = " + url);
		return url;
	}

	/**
	 * loadAudioConfig returns false for a null tree, leaving the device defaults in place; the
	 * config is stored whatever it returns.
	 */
	public void initRecordConfig(Context context) {
		XmlNode root = SettingLoader.load("assets:/data/sys/recordphonemate.xml", context);
		AudioConfig config = new AudioConfig(readPhoneModel(), getOsRelease(), getBrand());
		loadAudioConfig(config, root, context);
		recordConfig = config;
	}

	/**
	 * Unlike loadSetting, the text must be exactly "true" in lower case. Each flag goes to
	 * preferences, the static serverSetting and AppUtils at once, so serverSetting must be
	 * non-null.
	 */
	public void loadLogSetting(XmlNode root, Context context) {
		if (root != null && context != null) {
			XmlNode xlocLogNode = root.getChild("printxloclog");
			if (xlocLogNode != null && xlocLogNode.getText() != null) {
				boolean enabled = "true".equals(xlocLogNode.getText());
				ActivityUtil.savePreference2(context, "exmobi_printxloclog", Boolean.valueOf(enabled));
				serverSetting.printXlocLog = enabled;
				AppUtils.printXlocLog = enabled;
			}
			XmlNode xpushLogNode = root.getChild("printxpushlog");
			if (xpushLogNode != null && xpushLogNode.getText() != null) {
				boolean enabled = "true".equals(xpushLogNode.getText());
				ActivityUtil.savePreference2(context, "exmobi_printxpushlog", Boolean.valueOf(enabled));
				serverSetting.printXpushLog = enabled;
				AppUtils.printXpushLog = enabled;
			}
		}
	}

	/**
	 * Only an English system locale gives "en-us"; any other language, and a null context, give
	 * "zh-cn". The result is also stored in locale.
	 */
	public String getLanguage(Context context) {
		locale = "zh-cn";
		if (context != null) {
			Configuration configuration = context.getResources().getConfiguration();
			if (configuration.locale != null && configuration.locale.getLanguage() != null
					&& configuration.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				locale = "en-us";
			}
		}
		return locale;
	}

	public void setScreenWidth(int width) {
		if (width > 0) {
			screenWidth = width;
		}
	}

	/**
	 * widthPixels and heightPixels follow the current orientation. rawHeight starts equal to
	 * screenHeight, and setScreenHeight later changes only screenHeight.
	 */
	public void initDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		rawHeight = displayMetrics.heightPixels;
		density = displayMetrics.density;
		densityDpi = displayMetrics.densityDpi;
		xdpi = displayMetrics.xdpi;
		ydpi = displayMetrics.ydpi;
		// Diagonal in pixels over densityDpi. Example: 1080 by 1920 at 480 dpi gives sqrt(4852800)
		// ≈ 2202.9, divided by 480 ≈ 4.59 inches, below the default pad threshold of 6.0.
		screenSize = Math.sqrt(screenWidth * screenWidth + rawHeight * rawHeight) / densityDpi;
	}

	public String getMacAddress(Context context) {
		if (context != null) {
			// "wifi" is the value of Context.WIFI_SERVICE. A null address becomes empty; a null
			// context returns the last stored value.
			macAddress = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
			if (macAddress == null) {
				macAddress = "";
			}
		}
		return macAddress;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	/**
	 * Read through AppUtil once and cached; an empty or null field triggers the lookup again.
	 */
	public String getSoftVersion(Context context) {
		if (softVersion == null || softVersion.length() <= 0) {
			softVersion = AppUtil.getAppVersion(context);
		}
		return softVersion;
	}

	/**
	 * Rereads density from the top activity and maps it to a bucket name, for example 1.5 to
	 * "hdpi", 2.0 to "xhdpi" and 2.625 to "xxhdpi". With no top activity it returns an empty
	 * string and leaves density unchanged.
	 */
	public String getDensityType() {
		if (GaeaManager.getTopActivity() != null) {
			density = GaeaManager.getTopActivity().getResources().getDisplayMetrics().density;
			if (density < 0.75) {
				return "ldpi";
			}
			if (density <= 1.0F && density > 0.75) {
				return "mdpi";
			}
			if (density <= 1.5 && density > 1.0F) {
				return "hdpi";
			}
			if (density <= 2.0F && density > 1.5) {
				return "xhdpi";
			}
			if (density > 2.0F) {
				return "xxhdpi";
			}
		}
		return "";
	}

	public String getDeviceId(Context context) {
		// Queries telephony on every call and updates the field, unlike the cached getters in this
		// class.
		deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
		// 无设备号时用MAC地址摘要代替
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = AppUtil.hashString(getMacAddress(context)).substring(0, 15);
		}
		return deviceId == null ? "123456" : deviceId;
	}

	public String getDeviceType() {
		// When GaeaManager.forceDeviceType is set the static isPad flag decides; otherwise a
		// diagonal of at least padThreshold inches (default 6.0) counts as a pad.
		return GaeaManager.forceDeviceType ? isPad ? "pad" : "phone" : screenSize >= padThreshold ? "pad" : "phone";
	}

	public String getSubscriberId(Context context) {
		// Re-reads on every call; null becomes empty.
		subscriberId = ((TelephonyManager) context.getSystemService("phone")).getSubscriberId();
		if (subscriberId == null) {
			subscriberId = "";
		}
		return subscriberId;
	}

	/**
	 * Unlike init, a still-fresh saved cookie goes through setCookie, so the WebView store is
	 * updated too. loadSettings then runs again, including the rebuild when the version changed.
	 */
	public void reload(Context context) {
		pageMode = "normal";
		if (PushService.cookieRecord != null) {
			String savedCookie = PushService.cookieRecord.getCookie();
			boolean fresh = AppUtil.isWithin(AppUtil.parseLong(PushService.cookieRecord.getSaveTime(), 0), System.currentTimeMillis(), 30);
			Log.v("@@@@@@@@@", "cookie loaded");
			if (savedCookie != null && savedCookie.length() > 0 && fresh) {
				getInstance().setCookie(savedCookie);
				Log.e("Global", "reLoad(): cookie is set");
			}
		}
		loadSettings(context);
	}

	public String getFilePreviewUrl() {
		StringBuffer buffer = new StringBuffer();
		if (serverSetting.isNewServer) {
			if (serverSetting.isHttps) {
				HostPort hostPort = AppUtil.parseHostPort(serverSetting.sslServerUrl);
				if (hostPort != null) {
					buffer.append("https://").append(hostPort.host).append(":").append(hostPort.port).append("/process/filepreview");
				}
			} else {
				HostPort hostPort = AppUtil.parseHostPort(serverSetting.serverUrl);
				if (hostPort != null) {
					buffer.append("http://").append(hostPort.host).append(":").append(hostPort.port).append("/process/filepreview");
				}
			}
		} else if (serverSetting.isHttps) {
			buffer.append("https://").append(serverSetting.ip).append(":").append(serverSetting.sslPort).append("/process/filepreview");
		} else {
			buffer.append("http://").append(serverSetting.ip).append(":").append(serverSetting.normalPort).append("/process/filepreview");
		}
		return buffer != null && buffer.length() > 0 ? buffer.toString() : getDefaultFilePreviewUrl();
	}

	public String getDeviceInfo(Context context) {
		// Stores and returns DeviceUtil's hardware description.
		deviceInfo = DeviceUtil.getHardwareInfo(context);
		return deviceInfo;
	}

	public String getDefaultFilePreviewUrl() {
		// Same host choice as getDefaultServerUrl, with the preview path instead of the command
		// path.
		synchronized (lock) {
			StringBuffer buffer = new StringBuffer();
			if (useMiapHost) {
				if (serverSetting.isHttps) {
					buffer.append("https://").append("gateway.example").append(":").append(8194).append("/process/filepreview");
				} else {
					buffer.append("http://").append("gateway.example").append(":").append(8194).append("/process/filepreview");
				}
			} else if (serverSetting.isHttps) {
				buffer.append("https://").append(serverSetting.ip).append(":").append(serverSetting.sslPort).append("/process/filepreview");
			} else {
				buffer.append("http://").append(serverSetting.ip).append(":").append(serverSetting.normalPort).append("/process/filepreview");
			}
			return buffer.toString();
		}
	}

	/**
	 * Creates the root, a .nomedia marker that makes Android's media scanner skip the folder, and
	 * each subdirectory. mkdir creates one level only, so every parent ("res", "data") must come
	 * before its children in the array.
	 */
	public void checkAndCreateFiles(Context context) {
		String[] dirs = {"res", "res/i18n", "res/theme", "data", "data/db", "data/download", "data/sys", "data/tmp",
				"apps", "wrapper", "nativeapps"};
		File rootDir = new File(getFileRootPath());
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		String noMediaPath = getFileRootPath() + ".nomedia";
		File noMediaFile = new File(noMediaPath);
		try {
			if (!noMediaFile.exists()) {
				// A failed create is only logged; directory creation continues.
				noMediaFile.createNewFile();
			}
		} catch (IOException e) {
			Log.e("Global", "checkAndCreateFiles(): " + e.getMessage());
		}
		for (String dir : dirs) {
			String fullPath = FileUtil.getFullPath(dir);
			File dirFile = new File(fullPath + "/");
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
		}
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getRawHeight() {
		return rawHeight;
	}

	/**
	 * Built lazily by appending "data/download" to AppUtil.getRootDir(), with no trailing slash;
	 * init resets downloadPath to empty, so it is rebuilt after start.
	 */
	public String getDownloadPath() {
		if (downloadPath.length() <= 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(AppUtil.getRootDir()).append("data").append('/').append("download");
			downloadPath = buffer.toString();
		}
		return downloadPath;
	}

	/**
	 * Same lazy pattern for "data/db"; unlike downloadPath, init does not reset it.
	 */
	public String getDbPath() {
		if (dbPath.length() <= 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(AppUtil.getRootDir()).append("data").append('/').append("db");
			dbPath = buffer.toString();
		}
		return dbPath;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	/**
	 * Returns the configured URL for the current scheme as is, which may be empty or null;
	 * getServerUrl and setCookie fall back to getDefaultServerUrl then.
	 */
	public String getNewServerUrl() {
		synchronized (lock) {
			String url;
			if (serverSetting.isHttps) {
				url = serverSetting.sslServerUrl;
			} else {
				url = serverSetting.serverUrl;
			}
			return url;
		}
	}

	public String getDefaultServerUrl() {
		synchronized (lock) {
			StringBuffer buffer = new StringBuffer();
			if (useMiapHost) {
				if (serverSetting.isHttps) {
					buffer.append("https://").append("gateway.example").append(":").append(8194).append("/process/c");
				} else {
					buffer.append("http://").append("gateway.example").append(":").append(8194).append("/process/c");
				}
			} else if (serverSetting.isHttps) {
				buffer.append("https://").append(serverSetting.ip).append(":").append(serverSetting.sslPort).append("/process/c");
			} else {
				buffer.append("http://").append(serverSetting.ip).append(":").append(serverSetting.normalPort).append("/process/c");
			}
			return buffer.toString();
		}
	}

	public boolean isUseCloseSwitch() {
		return useCloseSwitch;
	}

	/**
	 * Writes only when settings exist and ip is non-empty, and reports whether it wrote.
	 */
	public boolean saveSetting() {
		boolean saved;
		if (serverSetting != null && serverSetting.ip.length() > 0) {
			writeSetting();
			saved = true;
		} else {
			saved = false;
		}
		return saved;
	}

	/**
	 * Rebuilds the whole file from current state; loadSetting finds elements by name, so the order
	 * here does not matter for reading back.
	 */
	public void writeSetting() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		buffer.append("<setting>\r\n");
		buffer.append("<ip>").append(AppUtil.escapeXml(serverSetting.ip)).append("</ip>\r\n");
		buffer.append("<port ishttps=\"").append(serverSetting.isHttps ? "true" : "false").append("\">\r\n");
		// Negative ports become empty elements, which loadSetting reads back through
		// AppUtil.parseInt with 8001 and 8443 as fallbacks.
		if (serverSetting.normalPort < 0) {
			buffer.append("<normalport>").append("</normalport>\r\n");
		} else {
			buffer.append("<normalport>").append(serverSetting.normalPort).append("</normalport>\r\n");
		}
		if (serverSetting.sslPort < 0) {
			buffer.append("<sslport>").append("</sslport>\r\n");
		} else {
			buffer.append("<sslport>").append(serverSetting.sslPort).append("</sslport>\r\n");
		}
		buffer.append("</port>\r\n");
		buffer.append("<pnstcpurl>").append(serverSetting.pnsTcpUrl).append("</pnstcpurl>\r\n");
		buffer.append("<pnsurl>").append(serverSetting.pnsUrl).append("</pnsurl>\r\n");
		buffer.append("<pnssslurl>").append(serverSetting.pnsSslUrl).append("</pnssslurl>\r\n");
		buffer.append("<isnewserver>").append(serverSetting.isNewServer).append("</isnewserver>\r\n");
		buffer.append("<puship>").append(AppUtil.escapeXml(serverSetting.pushIp)).append("</puship>\r\n");
		buffer.append("<pushport>").append(serverSetting.pushPort).append("</pushport>\r\n");
		buffer.append("<pushdocid>").append(AppUtil.escapeXml(serverSetting.pushDocId)).append("</pushdocid>\r\n");
		buffer.append("<xpushnotificationstyle>").append(AppUtil.escapeXml(serverSetting.xpushNotificationStyle)).append("</xpushnotificationstyle>\r\n");
		buffer.append("<title>").append(AppUtil.escapeXml(serverSetting.title)).append("</title>\r\n");
		buffer.append("<apn>").append(AppUtil.escapeXml(serverSetting.apn)).append("</apn>\r\n");
		buffer.append("<home>").append(AppUtil.escapeXml(serverSetting.home)).append("</home>\r\n");
		buffer.append("<language>").append(AppUtil.escapeXml(serverSetting.language)).append("</language>\r\n");
		// Written from the instance flag, not from serverSetting.
		buffer.append("<isfullscreen>").append(isFullScreen ? "true" : "false").append("</isfullscreen>\r\n");
		buffer.append("<isorientation>").append(serverSetting.isOrientation ? "true" : "false").append("</isorientation>\r\n");
		buffer.append("<usecustomcamera>").append(serverSetting.useCustomCamera ? "true" : "false").append("</usecustomcamera>\r\n");
		buffer.append("<savealbum>").append(serverSetting.saveAlbum ? "true" : "false").append("</savealbum>\r\n");
		buffer.append("<register>\r\n");
		buffer.append("<name>").append(AppUtil.escapeXml(serverSetting.registerName)).append("</name>\r\n");
		buffer.append("<phone>").append(AppUtil.escapeXml(serverSetting.registerPhone)).append("</phone>\r\n");
		buffer.append("<ec>").append(AppUtil.escapeXml(serverSetting.registerEc)).append("</ec>\r\n");
		buffer.append("</register>\r\n");
		buffer.append("<pin>").append(AppUtil.escapeXml(serverSetting.pin)).append("</pin>\r\n");
		buffer.append("<protect isshow=\"").append(serverSetting.protectShow ? "true" : "false").append("\">\r\n");
		buffer.append("<password>").append(AppUtil.escapeXml(serverSetting.protectPassword)).append("</password>\r\n");
		buffer.append("</protect>\r\n");
		buffer.append("<savecachedays>").append(AppUtil.escapeXml(serverSetting.saveCacheDays)).append("</savecachedays>\r\n");
		buffer.append("<os>").append(AppUtil.escapeXml(osName)).append("</os>\r\n");
		buffer.append("<phonemodel>").append(AppUtil.escapeXml(phoneModel)).append("</phonemodel>\r\n");
		// The prefix is added back so loadSetting's substring(8) strips it; one reserved name,
		// compared ignoring case, is written as an empty element.
		if (userDefinedHome.length() > 0 && !userDefinedHome.equalsIgnoreCase("home_exmobi@welmerex")) {
			buffer.append("<userdefinedhome>").append("sys:apps\\").append(AppUtil.escapeXml(userDefinedHome)).append("</userdefinedhome>\r\n");
		} else {
			buffer.append("<userdefinedhome>").append("</userdefinedhome>\r\n");
		}
		if (this.httpHeaders.size() > 0) {
			buffer.append("<httpheader>\r\n");
			for (int i = 0; i < this.httpHeaders.size(); i++) {
				String key = this.httpHeaders.getKey(i);
				String value = this.httpHeaders.getValue(i);
				buffer.append("<").append(AppUtil.escapeXml(key)).append(">");
				buffer.append(AppUtil.escapeXml(value));
				buffer.append("</").append(AppUtil.escapeXml(key)).append(">\r\n");
			}
			buffer.append("</httpheader>\r\n");
		}
		buffer.append("<apnsetting type=\"").append(AppUtil.escapeXml(serverSetting.apnType == null ? "" : serverSetting.apnType)).append("\"").append(">\r\n");
		buffer.append("<apnname>").append(AppUtil.escapeXml(serverSetting.apnName == null ? "" : serverSetting.apnName)).append("</apnname>\r\n");
		buffer.append("<apnvalue>").append(AppUtil.escapeXml(serverSetting.apnValue == null ? "" : serverSetting.apnValue)).append("</apnvalue>\r\n");
		buffer.append("<apnuser>").append(AppUtil.escapeXml(serverSetting.apnUser == null ? "" : serverSetting.apnUser)).append("</apnuser>\r\n");
		buffer.append("<apnpassword>").append(AppUtil.escapeXml(serverSetting.apnPassword == null ? "" : serverSetting.apnPassword)).append("</apnpassword>\r\n");
		buffer.append("</apnsetting>\r\n");
		buffer.append("<vpnsetting>\r\n");
		buffer.append("<vpnip>").append(AppUtil.escapeXml(serverSetting.vpnIp == null ? "" : serverSetting.vpnIp)).append("</vpnip>\r\n");
		buffer.append("<vpnport>").append(AppUtil.escapeXml(serverSetting.vpnPort == null ? "" : serverSetting.vpnPort)).append("</vpnport>\r\n");
		buffer.append("<authname>").append(AppUtil.escapeXml(serverSetting.vpnAuthName == null ? "" : serverSetting.vpnAuthName)).append("</authname>\r\n");
		buffer.append("<authpassword>").append(AppUtil.escapeXml(serverSetting.vpnAuthPassword == null ? "" : serverSetting.vpnAuthPassword)).append("</authpassword>\r\n");
		buffer.append("<certfile>").append(AppUtil.escapeXml(serverSetting.vpnCertFile == null ? "" : serverSetting.vpnCertFile)).append("</certfile>\r\n");
		buffer.append("<certpassword>").append(AppUtil.escapeXml(serverSetting.vpnCertPassword == null ? "" : serverSetting.vpnCertPassword)).append("</certpassword>\r\n");
		buffer.append("</vpnsetting>\r\n");
		buffer.append("<apntype isshow=\"").append(serverSetting.apnTypeShow ? "true" : "false").append("\"").append(" proxyenable=\"")
				.append(serverSetting.proxyEnable).append("\">\r\n");
		buffer.append("<proxyip>").append(AppUtil.escapeXml(serverSetting.proxyIp)).append("</proxyip>\r\n");
		if (serverSetting.proxyPort < 0) {
			buffer.append("<proxyport>").append("</proxyport>\r\n");
		} else {
			buffer.append("<proxyport>").append(serverSetting.proxyPort).append("</proxyport>\r\n");
		}
		buffer.append("</apntype>\r\n");
		// Enum constants are written by name so loadSetting can turn them back with valueOf.
		buffer.append("<pushnotimanner>").append(serverSetting.pushNotifyMode).append("</pushnotimanner>\r\n");
		buffer.append("<serverversion>").append(serverSetting.serverVersion).append("</serverversion>\r\n");
		buffer.append("<issuporttcppush>").append(String.valueOf(serverSetting.supportTcpPush)).append("</issuporttcppush>\r\n");
		buffer.append("<isusepush>").append(String.valueOf(serverSetting.usePush)).append("</isusepush>\r\n");
		buffer.append("<isopenlbs>").append(String.valueOf(serverSetting.openLbs)).append("</isopenlbs>\r\n");
		buffer.append("<printxloclog>").append(String.valueOf(serverSetting.printXlocLog)).append("</printxloclog>\r\n");
		buffer.append("<printxpushlog>").append(String.valueOf(serverSetting.printXpushLog)).append("</printxpushlog>\r\n");
		buffer.append("<rootactivity>").append(serverSetting.rootActivity).append("</rootactivity>\r\n");
		buffer.append("<prohibitscreenshot>").append(String.valueOf(serverSetting.prohibitScreenshot)).append("</prohibitscreenshot>\r\n");
		buffer.append("<isusepushnightmode>").append(String.valueOf(serverSetting.usePushNightMode)).append("</isusepushnightmode>\r\n");
		buffer.append("<pushfrequency>").append(serverSetting.pushFrequency).append("</pushfrequency>\r\n");
		buffer.append("<pushtimeout>").append(serverSetting.pushTimeout).append("</pushtimeout>\r\n");
		buffer.append("<isuseopenswitch>").append(String.valueOf(serverSetting.useOpenSwitch)).append("</isuseopenswitch>\r\n");
		if (serverSetting.openPageManner != null) {
			buffer.append("<openpagemanner>").append(serverSetting.openPageManner).append("</openpagemanner>\r\n");
		}
		buffer.append("<isusecloseswitch>").append(String.valueOf(serverSetting.useCloseSwitch)).append("</isusecloseswitch>\r\n");
		buffer.append("<issupportshortcut>").append(String.valueOf(serverSetting.supportShortcut)).append("</issupportshortcut>\r\n");
		if (serverSetting.closePageManner != null) {
			buffer.append("<closepagemanner>").append(serverSetting.closePageManner).append("</closepagemanner>\r\n");
		}
		buffer.append("<newpush>\r\n");
		buffer.append("<param>").append(serverSetting.newPushParam).append("</param>\r\n");
		buffer.append("<pushtype ");
		buffer.append("issubscribe=\"");
		if (serverSetting.isSubscribe) {
			buffer.append("true");
		} else {
			buffer.append("false");
		}
		buffer.append("\" ");
		buffer.append("isregister=\"");
		if (serverSetting.isRegister) {
			buffer.append("true");
		} else {
			buffer.append("false");
		}
		buffer.append("\"");
		buffer.append(">");
		buffer.append(serverSetting.pushType);
		buffer.append("</pushtype>\r\n");
		buffer.append("<maxdocid>").append(serverSetting.maxDocId).append("</maxdocid>\r\n");
		buffer.append("</newpush>\r\n");
		buffer.append("<screencapture issupport=\"");
		if (serverSetting.supportScreenCapture) {
			buffer.append("true");
		} else {
			buffer.append("false");
		}
		buffer.append("\"/>\r\n");
		buffer.append("<weixinkey>").append(serverSetting.weixinKey).append("</weixinkey>\r\n");
		buffer.append("<weixinappsecret>").append(serverSetting.weixinAppSecret).append("</weixinappsecret>\r\n");
		buffer.append("<weixinpartnerid>").append(serverSetting.weixinPartnerId).append("</weixinpartnerid>\r\n");
		buffer.append("<sinaweibo>\r\n");
		buffer.append("<appkey>").append(serverSetting.sinaAppKey).append("</appkey>\r\n");
		buffer.append("<redirecturl>").append(serverSetting.sinaRedirectUrl).append("</redirecturl>\r\n");
		buffer.append("</sinaweibo>\r\n");
		buffer.append("<network>\r\n");
		buffer.append("<timeout>").append(serverSetting.networkTimeout).append("</timeout>\r\n");
		buffer.append("<connectTimeout>").append(serverSetting.connectTimeout).append("</connectTimeout>\r\n");
		buffer.append("</network>\r\n");
		buffer.append("<tencentweibo>\r\n");
		buffer.append("<appkey>").append(serverSetting.tencentAppKey).append("</appkey>\r\n");
		buffer.append("<appsecret>").append(serverSetting.tencentAppSecret).append("</appsecret>\r\n");
		buffer.append("<redirecturl>").append(serverSetting.tencentRedirectUrl).append("</redirecturl>\r\n");
		buffer.append("</tencentweibo>\r\n");
		buffer.append("<baiduvoice>\r\n");
		buffer.append("<apikey>").append(serverSetting.baiduApiKey).append("</apikey>\r\n");
		buffer.append("<secretkey>").append(serverSetting.baiduSecretKey).append("</secretkey>\r\n");
		buffer.append("</baiduvoice>\r\n");
		buffer.append("<xhsuaa>\r\n");
		buffer.append("<appid>").append(serverSetting.xhsuaaAppId).append("</appid>\r\n");
		buffer.append("<appkey>").append(serverSetting.xhsuaaAppKey).append("</appkey>\r\n");
		buffer.append("<channel>").append(serverSetting.xhsuaaChannel).append("</channel>\r\n");
		buffer.append("</xhsuaa>\r\n");
		buffer.append("<hwkey>").append(serverSetting.hwKey).append("</hwkey>\r\n");
		buffer.append("<qqappid>").append(serverSetting.qqAppId).append("</qqappid>\r\n");
		buffer.append("<pagedatacacheday>").append(serverSetting.pageDataCacheDay).append("</pagedatacacheday>\r\n");
		// Both values come from the current device at save time, so loadSetting finds these
		// elements on the next read.
		buffer.append("<densitydpi>").append(getDensityType()).append("</densitydpi>\r\n");
		buffer.append("<devicetype>").append(getDeviceType()).append("</devicetype>\r\n");
		StringBuffer result = buffer.append("</setting>");
		// Same data path that loadSettings reads as settingPath.
		FileUtil.writeFile(AppUtil.getDataFilePath("sys", "setting.xml"), result.toString());
	}

	public boolean isNewServer() {
		synchronized (lock) {
			return serverSetting.isNewServer;
		}
	}
	
	// ---------------------------------------------------------------- members the callers name

	/** Path of the app's home page, from its config.xml. */
	public String homePage = "";
	/** Name of the current APN (or network type), refreshed by loadDeviceInfo. */
	public static String apnName = "";
	/** App whose pages run alone in the client (no desktop), or "". */
	public static String mainAppId = "";
	public static Uri photoUri = null;
	public static boolean isBigScreen = false;
	/** Height of the status bar above the page, measured once the first page is laid out. */
	public float apnLoaded = 0.0F;
	public String channelCode = "";
	public boolean pushOn = false;
	public boolean titleBarVisible = false;
	/** Requests that carry files are sent as a multipart form submit (FormSubmitRequest); off, they go on their own route. */
	public boolean formSubmitEnabled;
	public String singleAppId = "";
	public HashMap openedApps = new HashMap();

	// Description of one installed or offered app, as read from its config.xml or the app list.
	public String appId = "";
	public String appName = "";
	public String name = "";
	public String version = "";
	public String appVersion = "";
	public String clientVersion = "";
	public String serverVersion = "";
	public String remoteVersion = "";
	public String description = "";
	public String defaultDescription = "";
	public String date = "";
	public String size = "";
	public int appType = 0;
	public int status = AppStatus.NOTSETUP;
	public String icon = "";
	public String iconUrl = "";
	public String iconPath = "";
	public String smallIconPath = "";
	public String mainIconPath = "";
	public String iconLogo = "";
	public String iconMain = "";
	public String iconSelectedLogo = "";
	public String apkPath = "";
	public String homePath = "";
	public String defaultPage = "";
	public String localPage = "";
	public String startUrl = "";
	public String pageName = "";
	public String pushListPage = "";
	public String themeId = "";
	public String themeColor = "";
	public boolean installed = false;
	public boolean managed = false;
	public boolean localOnly = false;
	public boolean autoLoad = false;
	public boolean autoRotate = true;
	public boolean landscape = false;
	public boolean fullscreen = false;
	public ArrayList categories = new ArrayList();

	/**
	 * Same as getServerSetting: null until settings are loaded.
	 */
	public static ClientSettings getSetting() {
		return serverSetting;
	}

	public static String getRootPath() {
		return getFileRootPath();
	}

	/** The gateway URL of the new-style server; may be empty, callers then use getCommandUrl(). */
	public String getHost() {
		return getNewServerUrl();
	}

	/** The command URL built from ip and port, "http(s)://ip:port/process/c". */
	public String getCommandUrl() {
		return getDefaultServerUrl();
	}

	public String getDensityName() {
		return getDensityType();
	}

	public void init2(Context context, int barHeight, boolean restart) {
		init(context, barHeight, restart);
	}

	/**
	 * Refreshes only the metrics; scaleX, scaleY and the layout sizes keep their earlier values.
	 */
	public void loadDisplayMetrics(Context context) {
		initDisplayMetrics(context);
	}

	public boolean trySaveSetting() {
		return saveSetting();
	}

	/** Refreshes the device description and apnName from the active network. */
	public void loadDeviceInfo(Context context) {
		getDeviceInfo(context);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			apnName = "";
		} else if (info.getExtraInfo() != null) {
			// Extra info holds the APN name or, on Wi-Fi, a quoted network name; quotes are
			// dropped, so "\"office\"" becomes office. Without extra info the type name, such as
			// WIFI or MOBILE, is used.
			apnName = info.getExtraInfo().replace("\"", "");
		} else {
			apnName = info.getTypeName();
		}
	}

	/** This app's description as the config.xml text of the app: one child element per value. */
	public String toXml() {
		// Tag names are fixed and values pass through escapeXml; the static extraInfo is shared by
		// every object, unlike the other values.
		String[][] values = {{"appid", appId}, {"name", name}, {"version", version}, {"description", description},
				{"date", date}, {"size", size}, {"icon", iconPath}, {"smallicon", smallIconPath}, {"mainicon", mainIconPath},
				{"homepage", defaultPage}, {"extrainfo", extraInfo}, {"managed", String.valueOf(managed)},
				{"localonly", String.valueOf(localOnly)}};
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		buffer.append("<config>\r\n");
		// Example: appId demo gives the line <appid>demo</appid> followed by CRLF.
		for (int i = 0; i < values.length; i++) {
			buffer.append("<").append(values[i][0]).append(">").append(AppUtil.escapeXml(values[i][1]));
			buffer.append("</").append(values[i][0]).append(">\r\n");
		}
		buffer.append("</config>");
		return buffer.toString();
	}

}
