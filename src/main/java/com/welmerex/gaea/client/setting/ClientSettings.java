package com.welmerex.gaea.client.setting;

import com.welmerex.gaea.client.html.activity.PageCloseAnimation;
import com.welmerex.gaea.client.html.activity.PageOpenAnimation;
import com.welmerex.gaea.client.html.activity.PushNotifyMode;

/**
 * The client's settings as read from and written to "sys/setting.xml" by AppConfig2: gateway
 * address, push, page animations, proxy, VPN and third-party keys.
 */
public class ClientSettings {
	public String ip = "";
	public boolean isHttps = false;
	public int normalPort = 8001;
	public int sslPort = 8443;
	public boolean isNewServer = false;
	public String serverUrl = "";
	public String sslServerUrl = "";
	public String serverVersion = "";
	public String title = "";
	public String home = "";
	public String language = "";
	public String apn = "";
	public String pin = "";
	public String delayTime = "";
	public String apnTime = "";
	public String fontSize = "";
	public String saveCacheDays = "";
	public String imgCacheMode = "window";
	public String rootActivity = "";
	public int pageDataCacheDay = 0;
	public boolean isPrintLog = false;
	public boolean printXlocLog = false;
	public boolean printXpushLog = false;
	public boolean isFullScreen = true;
	public boolean isOrientation = false;
	public boolean useCustomCamera = false;
	public boolean saveAlbum = false;
	public boolean supportScreenCapture = false;
	public boolean supportShortcut = true;
	public boolean prohibitScreenshot = false;
	/** Network type handed to session requests (0 lets the connection pick it). */
	public int netType = 0;
	/** When set, session commands go to the host URL instead of the command URL. */
	public boolean useHostUrl = false;

	// 注册信息
	public String registerName = "";
	public String registerPhone = "";
	public String registerEc = "";
	public boolean protectShow = false;
	public String protectPassword = "";

	// 推送
	public String pnsTcpUrl = "";
	public String pnsUrl = "";
	public String pnsSslUrl = "";
	public String pushIp = "";
	public int pushPort = 8001;
	public boolean usePush = false;
	public boolean supportTcpPush = false;
	public boolean usePushNightMode = false;
	public long pushFrequency = 30L;
	public int pushTimeout = 5;
	public PushNotifyMode pushNotifyMode = PushNotifyMode.Ring;
	public boolean ringEnabled = true;
	public boolean vibrateEnabled = false;
	public String pushDocId = "0";
	public String xpushNotificationStyle = "1";
	public String newPushParam = "";
	public String newPushHost = "";
	public int newPushPort = 0;
	public String newPushPath = "";
	public boolean newPushEnabled = false;
	public String pushType = "";
	public boolean isSubscribe = false;
	public boolean isRegister = false;
	public int maxDocId = 0;
	public boolean openLbs = false;

	// 页面切换动画
	public boolean useOpenSwitch = false;
	public PageOpenAnimation openPageManner;
	public boolean useCloseSwitch = false;
	public PageCloseAnimation closePageManner;

	// APN、代理与VPN
	public String apnType = "";
	public String apnName = "";
	public String apnValue = "";
	public String apnUser = "";
	public String apnPassword = "";
	public boolean apnTypeShow = false;
	public boolean proxyEnable = false;
	public String proxyIp = "";
	public int proxyPort = 80;
	public String vpnIp = "";
	public String vpnPort = "";
	public String vpnAuthName = "";
	public String vpnAuthPassword = "";
	public String vpnCertFile = "";
	public String vpnCertPassword = "";
	public String networkTimeout = "";
	public String connectTimeout = "";

	// 第三方平台
	public String qqAppId = "";
	public String hwKey = "";
	public String weixinKey = "";
	public String weixinAppSecret = "";
	public String weixinPartnerId = "";
	public String sinaAppKey = "";
	public String sinaRedirectUrl = "";
	public String tencentAppKey = "";
	public String tencentAppSecret = "";
	public String tencentRedirectUrl = "";
	public String baiduApiKey = "";
	public String baiduSecretKey = "";
	public String xhsuaaAppId = "";
	public String xhsuaaAppKey = "";
	public String xhsuaaChannel = "";
}
