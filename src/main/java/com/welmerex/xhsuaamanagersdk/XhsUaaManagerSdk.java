package com.welmerex.xhsuaamanagersdk;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xinhua.analytics.analytics.AnalyticsAgent;
import org.xinhua.analytics.analytics.AnalyticsJSInterface;
import org.xinhua.analytics.analytics.BeHaviorInfo;

public class XhsUaaManagerSdk {

    public static void init(
            Context context,
            String appId,
            String appKey,
            String channel
    ) {
        // An empty or null id, key or channel is skipped, keeping whatever the agent already
        // holds.
        if (appId != null && appId.length() > 0) {
            AnalyticsAgent.setAppID(context, appId);
        }
        if (appKey != null && appKey.length() > 0) {
            AnalyticsAgent.setAppKey(context, appKey);
        }
        if (channel != null && channel.length() > 0) {
            AnalyticsAgent.setAppStoreID(context, channel);
        }
        // Whatever ids were given are set before the agent starts, so they apply from its first
        // use.
        AnalyticsAgent.startWithAppKey(context);//初始化
        AnalyticsAgent.setPageMode(false);//设置采集模式
        AnalyticsAgent.setDebugMode(true); //采用调试模式
    }

    /**
     * Expects a JSON object with "appId", "appKey" and "channel". A missing key leaves that value
     * empty, so init skips it. Input that will not parse means init is not called at all.
     */
    public static void setConfig(String data, Context context) {
        if (data != null && data.length() > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                String appId = "";
                try {
                    appId = jsonObject.getString("appId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String appKey = "";
                try {
                    appKey = jsonObject.getString("appKey");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String channel = "";
                try {
                    channel = jsonObject.getString("channel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                init(context, appId, appKey, channel);
            }
        }
    }

    public static void setUserName(String userName, Context context) {
        if (userName != null && userName.length() > 0) {
            AnalyticsAgent.setUserName(context, userName);
        }
    }

    public static void setUserId(String userId, Context context) {
        if (userId != null && userId.length() > 0) {
            AnalyticsAgent.setUserId(context, userId);
        }
    }

    /**
     * Passed straight through; a null Integer fails when it is unboxed on the way in.
     */
    public static void setSessionContinueMillis(Integer millis) {
        AnalyticsAgent.setSessionContinueMills(millis);
    }

    public static void onResume(Context context, String pageId) {
        AnalyticsAgent.onPageStart(context, pageId);
    }

    public static void onPause(Context context, String pageId) {
        AnalyticsAgent.onPageEnd(context, pageId);
    }

    /**
     * Expects JSON with "operateType", "operateObjID" and "serviceParm" (spelled that way). A
     * missing field is sent as an empty string; unparseable input sends no event.
     */
    public static void onEvent(Context context, String data) {
        if (data != null && data.length() > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                String operateType = "";
                try {
                    operateType = jsonObject.getString("operateType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String operateObjID = "";
                try {
                    operateObjID = jsonObject.getString("operateObjID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String serverParam = "";
                try {
                    serverParam = jsonObject.getString("serviceParm");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BeHaviorInfo beHaviorInfo = new BeHaviorInfo();
                beHaviorInfo.setOperateType(operateType);//操作类型
                beHaviorInfo.setOperateObjID(operateObjID);//统计标识
                beHaviorInfo.setServiceParm(serverParam);//附加参数
                AnalyticsAgent.setEvent(context, beHaviorInfo);
            }
        }
    }

    public static void setWebviewAnalyticsJSInterface(Context context, WebView webView) {
        // The object is built and then dropped; only the constructor's own effect is relied on.
        new AnalyticsJSInterface(context, webView);
    }
}
