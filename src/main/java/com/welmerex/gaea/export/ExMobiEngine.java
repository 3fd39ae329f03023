package com.welmerex.gaea.export;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.core.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ExMobi执行引擎类
 */
public class ExMobiEngine {

    /**
     * 是否初始化成功
     *
     * @return boolean
     */
    public static boolean isInit() {
        // Only reads the flag that GaeaManager keeps and does no work of its own.
        return GaeaManager.initialized;
    }

    /**
     * 引擎初始化操作
     *
     * @param context           安卓Application's context
     * @param exMobiSettingInfo 引擎配置信息类对象
     * @param exMobiRegisterInfo      注册信息类对象
     */
    public static void init(Context context,
                            ExMobiSettingInfo exMobiSettingInfo,
                            ExMobiRegisterInfo exMobiRegisterInfo) {
        // The whole startup is delegated; both info objects are passed through unchanged.
        GaeaManager.start(context, exMobiSettingInfo,
                exMobiRegisterInfo);
    }

    /**
     * 初始化引擎中使用的字体
     *
     * @param context
     */
    public static void initExMobiFontSize(Context context) {
        // Can run without init: it only sets the root and app contexts to the given context and
        // then initializes string resources.
        GaeaManager.setRootContext(context);
        GaeaManager.setAppContext(context);
        StringResources.initialize();
    }

    /**
     * 获取注册信息
     *
     * @param context
     * @return
     */
    public static ExMobiRegisterInfo getRegisterInfo(Context context) {
        // When settings are still null after loading, the returned bean keeps its default field
        // values and is never null.
        ExMobiRegisterInfo exMobiRegisterInfo = new ExMobiRegisterInfo();
        ClientSettings appStyle = AppConfig2.getSetting();
        // When no settings are present they are loaded and read again before use.
        if (appStyle == null) {
            AppConfig2.getInstance().loadSettings(context);
            appStyle = AppConfig2.getSetting();
        }
        if (appStyle != null) {
            exMobiRegisterInfo.ec = appStyle.registerEc;
            exMobiRegisterInfo.name = appStyle.registerName;
            exMobiRegisterInfo.phone = appStyle.registerPhone;
        }
        return exMobiRegisterInfo;
    }

    /**
     * 获取设置信息
     *
     * @param context
     * @return
     */
    public static ExMobiSettingInfo getSettingInfo(Context context) {
        ExMobiSettingInfo settingInfo = new ExMobiSettingInfo();
        ClientSettings appStyle = AppConfig2.getSetting();
        // As in getRegisterInfo, settings are loaded and read again when absent.
        if (appStyle == null) {
            AppConfig2.getInstance().loadSettings(context);
            appStyle = AppConfig2.getSetting();
        }
        if (appStyle != null) {
            // saveCacheDays is parsed with 3 passed as the fallback; for example, "7" gives 7.
            settingInfo.cacheTime = AppUtil.parseInt(
                    appStyle.saveCacheDays, 3);
            settingInfo.ip = appStyle.ip;
            settingInfo.isSsl = appStyle.isHttps;
            // Ports become strings; for example, a normalPort of 8080 gives "8080".
            settingInfo.port = String.valueOf(appStyle.normalPort);
            settingInfo.sslPort = String.valueOf(appStyle.sslPort);
            settingInfo.rootActivityName = appStyle.rootActivity;
        }
        return settingInfo;
    }

    /**
     * 获取所有已安装的应用信息
     *
     * @param context
     * @return ArrayList
     */
    public static ArrayList getAppInfos(Context context) {
        // Filled by loadInstalledApps with AppConfig2 entries; lists receives one ExMobiAppInfo per
        // entry.
        ArrayList listAppConfig = new ArrayList<AppConfig2>();
        ArrayList lists = new ArrayList();
        try {
            // Any exception while loading or converting is caught and printed, so the caller gets
            // the entries converted so far, possibly an empty list.
            AppUtil.loadInstalledApps(listAppConfig);

            for (int i = 0; i < listAppConfig.size(); i++) {
                AppConfig2 appconfig = (AppConfig2) listAppConfig
                        .get(i);
                ExMobiAppInfo exMobiAppInfo = new ExMobiAppInfo();
                // userDefinedHome is both the appId and the directory name that getUrlPath uses
                // for "res:" paths.
                exMobiAppInfo.appId = appconfig.userDefinedHome;
                exMobiAppInfo.appName = appconfig.appName;
                exMobiAppInfo.date = appconfig.date;
                exMobiAppInfo.description = appconfig.description;
                // Each path-like field is resolved through getUrlPath with the same app id.
                exMobiAppInfo.homePageSrc = getUrlPath(appconfig.homePage,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.iconLogo = getUrlPath(appconfig.iconLogo,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.iconMain = getUrlPath(appconfig.iconMain,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.iconSelectedLogo = getUrlPath(appconfig.iconSelectedLogo,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.version = appconfig.version;
                lists.add(exMobiAppInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * 根据包安装路径获取应用信息(此方法不检测应用是否安装)
     *
     * @param context
     * @param appPath
     * @return ExMobiAppInfo
     */
    public static ExMobiAppInfo getAppInfo(Context context, String appPath) {
        ExMobiAppInfo exMobiAppInfo = new ExMobiAppInfo();
        try {
            // Reads config.xml in the directory that AppUtil resolves from appPath; a null config
            // or an exception leaves the returned bean with its defaults, never null.
            String xmlpath = AppUtil.getAppFilePath(appPath,
                    "config.xml");
            AppConfig2 appconfig = AppUtil.loadAppConfig(xmlpath,
                    context);
            if (appconfig != null) {
                exMobiAppInfo.appId = appconfig.userDefinedHome;
                exMobiAppInfo.appName = appconfig.appName;
                exMobiAppInfo.date = appconfig.date;
                exMobiAppInfo.description = appconfig.description;
                exMobiAppInfo.homePageSrc = getUrlPath(appconfig.homePage,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.iconLogo = getUrlPath(appconfig.iconLogo,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.iconMain = getUrlPath(appconfig.iconMain,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.iconSelectedLogo = getUrlPath(appconfig.iconSelectedLogo,
                        appconfig.userDefinedHome, context);
                exMobiAppInfo.version = appconfig.version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exMobiAppInfo;
    }

    /**
     * 获取升级包路径
     *
     * @param context
     * @param appId   应用ID
     * @return String
     */
    public static String getDifferencePath(Context context, String appId) {
        String path = null;
        // A null or empty appId gives null; this only builds the MANIFEST.data path and does not
        // check that the file exists.
        if (appId != null && appId.length() > 0) {
            path = AppUtil.getAppFilePath(appId,
                    "MANIFEST.data");
        }
        return path;
    }

    /**
     * 获取应用路径
     *
     * @param context
     * @param appId   应用ID
     * @return String
     */
    public static String getAppPath(Context context, String appId) {
        String path = null;
        // Before init this returns null; otherwise AppUtil is asked for the path with an empty
        // file name.
        if (GaeaManager.initialized) {
            path = AppUtil.getAppFilePath(appId,
                    "");
        }
        return path;
    }

    /**
     * 判断应用是否存在
     *
     * @param context
     * @param appId   应用ID
     * @return boolean
     */
    public static boolean isAppExist(Context context, String appId) {
        boolean isExist = false;
        // isExist stays false when appId is empty, when the resolved path is null or empty, or
        // when MANIFEST.data is absent; that file's existence is the only test.
        String path = "";
        if (appId != null && appId.length() > 0) {
            path = AppUtil.getAppFilePath(appId,
                    "MANIFEST.data");
        }
        if (path != null && path.length() > 0) {
            File file = new File(path);
            isExist = file.exists();
        }
        return isExist;
    }

    /**
     * 获取已安装应用的下载时的包信息
     *
     * @param context
     * @param packerId 包类型
     * @return
     */
    public static ArrayList getDownloadInfos(Context context, int packerId) {
        ArrayList list = new ArrayList();
        if (GaeaManager.initialized) {
            // loadDownloadInfos fills the list in place; before init an empty list is returned.
            AppUtil.loadDownloadInfos(packerId, null, list);
        }
        return list;
    }

    /**
     * 获取SDK版本号
     *
     * @param context
     * @return String
     */
    public static String getSdkVersion(Context context) {
        // A fixed string that does not depend on the context.
        return "5.9.1.0";
    }

    /**
     * 安装或更新一个应用
     *
     * @param context
     * @param appId                应用ID
     * @param getInstall           获取类型
     * @param path                 fpk路径
     * @param installDownLoadCallB 安装下载进度和下载状态由此接口回传
     */
    public static void upadateApp(Context context, String appId,
                                  final int getInstall, String path,
                                  final ExMobiEngineListener installDownLoadCallB) {
        // Before init nothing happens and the listener is never called.
        if (GaeaManager.initialized) {
            if (path != null && path.length() > 0) {
                File file = new File(path);
                // A path to a missing file is reported through oncallBack instead of being
                // dispatched.
                if (!file.exists()) {
                    oncallBack(context, appId, getInstall, path,
                            installDownLoadCallB);
                    return;
                }
                // Unlike setupApp, this marks the request as an update and passes the caller's
                // gettype.
                NetResponse netResponse = new NetResponse();
                netResponse.appId = appId;
                netResponse.cacheIndex = 5;
                netResponse.commandType = 9;
                netResponse.filePath = path;
                netResponse.showProgress = false;
                netResponse.isUpdate = true;
                netResponse.needConfirm = false;
                netResponse.engineListener = installDownLoadCallB;
                netResponse.attributes.setAttribute(
                        "appid", appId);
                netResponse.parameters.putInt("gettype", getInstall);
                MessageDispatcher dispatcher = MessageDispatcher.getInstance();
                // The hand-off is asynchronous: the method returns at once, and progress and
                // outcome reach installDownLoadCallB through netResponse.engineListener.
                dispatcher.getHandler(0).aSend(2,
                        netResponse, context);
                return;
            }
            // A null or empty path also ends in the error callback.
            oncallBack(context, appId, getInstall, path, installDownLoadCallB);
        }
    }

    /**
     * Works in two steps: a "res:" prefix becomes "apps/<appID>/", and then any path starting with
     * "apps" gets the external storage path and the app directory name in front; for example,
     * "res:img/a.png" with appID "x" gives "apps/x/img/a.png" and then
     * "<storage>/<dir>/apps/x/img/a.png". Other values, such as absolute paths, come back
     * unchanged.
     */
    private static String getUrlPath(String sUrl, String appID, Context context) {
        String sRet = sUrl;
        if (sUrl.startsWith("res:")) {
            StringBuffer sbAbsolutePath = new StringBuffer();
            sbAbsolutePath.append("apps");
            sbAbsolutePath.append('/').append(appID).append('/')
                    .append(sUrl.substring(4));
            sRet = sbAbsolutePath.toString();
        }
        if (sRet.startsWith("apps")) {
            sRet = AppConfig2.getExternalStoragePath()
                    + "/"
                    + AppUtils.getAppDirName(context) + "/" + sRet;
        }
        return sRet;
    }

    private static void oncallBack(Context context, final String appId,
                                   final int getInstall, final String fpkFilePath,
                                   final ExMobiEngineListener installDownLoadCallB) {
        // Every caller gets the same report, onError(2, -1), whatever the arguments;
        // installDownLoadCallB is called directly, so it must be non-null.
        int error = 2;
        installDownLoadCallB.onError(error, -1);
    }

    /**
     * 打开一个已安装的应用
     *
     * @param context
     * @param appId    应用ID
     * @param sendData 跟随app打开后发送出去的数据
     */
    public static void openApp(Context context, String appId, String sendData) {
        if (GaeaManager.initialized) {
            // sendData is parsed as key=value pairs split on "&", each split at its first "=", so
            // "a=1&b=x=y" gives a→"1" and b→"x=y", each value passed through decodeParam. Pairs
            // with no "=" or with "=" at position 0 are skipped.
            if (sendData != null && sendData.length() > 0) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The split is used only when "&" appears after the first character; "&a=1" is
                    // parsed as one pair with the key "&a".
                    if (sendData.indexOf("&") > 0) {
                        String[] params = sendData.split("&");
                        for (int i = 0; i < params.length; i++) {
                            if (params[i] != null && params[i].length() > 0) {
                                if (params[i].indexOf("=") > 0) {
                                    int dex = params[i].indexOf("=");
                                    String key = params[i].substring(0, dex);
                                    String value = params[i].substring(dex + 1);
                                    value = AppUtil.decodeParam(value);
                                    map.put(key, value);
                                }
                            }

                        }
                    } else {
                        if (sendData != null && sendData.length() > 0) {
                            if (sendData.indexOf("=") > 0) {
                                int dex = sendData.indexOf("=");
                                String key = sendData.substring(0, dex);
                                String value = sendData.substring(dex + 1);
                                value = AppUtil
                                        .decodeParam(value);
                                map.put(key, value);
                            }
                        }
                    }
                    // The parsed map is stored under appId in AppConfig2's extraParams before
                    // launchApp runs.
                    AppConfig2.getInstance().extraParams
                            .put(appId, map);
                } catch (Exception e) {
                    // A parse failure is printed, and the launch still goes ahead.
                    e.printStackTrace();
                }
            }
            // The caller's context becomes the app context before the launch.
            GaeaManager.setAppContext(context);

            AppUtil.launchApp(appId, context, true);
        }
    }

    /**
     * 删除一个应用
     *
     * @param context
     * @param appId   应用ID
     * @param backfun 删除后的效果由此回传
     */
    public static void removeApp(Context context, String appId, ExMobiEngineListener backfun) {
        if (GaeaManager.initialized) {
            StringBuffer urlBuffer = new StringBuffer();
            // Removal is sent as a script URL; for example, appId "demo" gives
            // "script:srvmng.removeimmediate?id=demo".
            urlBuffer.append("script:srvmng.removeimmediate");
            urlBuffer.append("?id=").append(appId).append("");
            ActionData action = new ActionData();
            action.script = urlBuffer.toString();
            // The outcome of the removal reaches backfun through the action's listener.
            action.listener = backfun;
            action.promptUser = false;
            MessageDispatcher
                    .getInstance().dispatch(2,
                            action, context);
        }
    }

    /**
     * 安装一个应用
     *
     * @param context
     * @param appId    应用ID
     * @param AppParam 应用参数
     * @param callback 执行结果由此回传
     */
    public static void setupApp(Context context, String appId, String AppParam,
                                final ExMobiEngineListener callback) {
        if (GaeaManager.initialized) {
            // Same request shape as upadateApp, except that isUpdate is not set, gettype is 0, and
            // AppParam is used as filePath without checking that the file exists.
            NetResponse netResponse = new NetResponse();
            netResponse.appId = appId;
            netResponse.cacheIndex = 5;
            netResponse.commandType = 9;
            netResponse.filePath = AppParam;
            netResponse.showProgress = false;
            netResponse.needConfirm = false;
            netResponse.engineListener = callback;
            netResponse.attributes.setAttribute(
                    "appid", appId);
            netResponse.parameters.putInt("gettype", 0);
            MessageDispatcher dispatcher = MessageDispatcher.getInstance();
            dispatcher.getHandler(0).aSend(2,
                    netResponse, context);
        }
    }

    /**
     * 驱动指定的app进行推送消息
     *
     * @param context
     * @param pushInfo
     */
    public static void pushNotify(Context context, ExMobiPushInfo pushInfo) {
        String drectpushid = pushInfo.id;
        String pushmsgtype = pushInfo.type;
        String pushmsgcontent = pushInfo.message;
        // Directed push needs id, type and message all non-empty; the broadcast action is the
        // package name with the suffix added directly, so a package "com.a" gives
        // "com.acom.fh.exmobisdk.derecttcppush".
        if (drectpushid.length() > 0 && pushmsgtype.length() > 0
                && pushmsgcontent.length() > 0) {
            // Types are compared ignoring case: Notify, App and appinstall send the three extras,
            // bomb sends a broadcast with no extras, and any other type does nothing.
            if (pushmsgtype.equalsIgnoreCase("Notify")
                    || pushmsgtype.equalsIgnoreCase("App")
                    || pushmsgtype.equalsIgnoreCase("appinstall")) {
                Intent intent_drectRun = new Intent(context
                        .getApplicationInfo().packageName
                        + "com.fh.exmobisdk.derecttcppush");
                intent_drectRun.putExtra("pushmsgtype", pushmsgtype);
                intent_drectRun.putExtra("pushmsgcontent", pushmsgcontent);
                intent_drectRun.putExtra("drectpushid", drectpushid);
                context.sendBroadcast(intent_drectRun);
            } else if (pushmsgtype.equalsIgnoreCase("bomb")) {
                Intent intent_drectRun = new Intent(context
                        .getApplicationInfo().packageName
                        + "com.fh.exmobisdk.derecttcppush.bomb");
                context.sendBroadcast(intent_drectRun);
            }
        } else if (pushmsgcontent.length() > 0) {
            Logger.debug(
                    "TCPPushTCPPushEventHandler.EVENT_GET_PUSHLIST");
            // The network check only logs and does not stop the request.
            if (PushManager.appContext != null) {
                if (!AppUtil
                        .isNetworkAvailable(PushManager.appContext.getApplicationContext())) {
                    Logger.debug("xpush============> NetworkAvailable==false");
                }
            }
            // The push service is started with the caller's context only when none is running.
            if (PushManager.pushService == null) {
                PushManager.appContext = context;
                PushManager.start();
            }
            // While requests are pending this only logs; the push list is requested only when none
            // are pending.
            if (PushManager.pendingRequests != null
                    && PushManager.pendingRequests.size() > 0) {
                Logger
                        .debug("xpush==Delayed=6000ms==>TCPPushEventHandler.EVENT_GET_PUSHLIST");
            } else {
                PushManager.eventHandler.requestPushList();
            }
        }
    }

    /**
     * 退出引擎
     *
     * @param context
     */
    public static void exit(Context context) {
        if (GaeaManager.initialized) {
            // Passes true to GaeaManager's exit; before init the call has no effect.
            GaeaManager.getInstance().exit(context, true);
        }
    }

    /**
     * 判断app是否打开着
     *
     * @return
     */
    public static boolean isAppOpen() {
        // True only when the page manager at dispatcher handler 0 has a non-empty stack; a null
        // manager, a failed cast or any other exception gives false.
        try {
            MessageDispatcher dispatcher = MessageDispatcher.getInstance();
            PageManager localPageMgr = (PageManager) dispatcher
                    .getHandler(0);
            if (localPageMgr != null) {
                ArrayList vector = localPageMgr.getStacks();
                if (vector != null && vector.size() > 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean clearDownload(Context context) {
        // The delete is attempted only after init; true reports that the attempt ran, and false is
        // returned only before init.
        boolean isClear = false;
        if (GaeaManager.initialized) {
            String downloadPath = AppConfig2
                    .getInstance().getDownloadPath();
            FileUtil.deleteFiles(downloadPath);

            isClear = true;
        }
        return isClear;
    }

}
