/*
 * Invisible pass-through activity that receives WeChat SDK callbacks. onCreate and onNewIntent
 * hand the incoming intent to handleIntent, which calls back onReq or onResp on this handler. The
 * api comes from the static one shared through ExmobiSdkWeixin when set, otherwise a new one is
 * built from ExmobiSdkWeixin.APPID. Both callbacks make the top activity from Utils visible again
 * and then finish, so each launch serves exactly one callback.
 */
package com.welmerex.gaea.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.sdk.weixinshare.ExmobiSdkWeixin;
import com.welmerex.sdk.weixinshare.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Alpha 0 makes the window fully transparent while the callback is handled.
        wl.alpha = 0.0f;
        window.setAttributes(wl);
        if (ExmobiSdkWeixin.api != null) {
            api = ExmobiSdkWeixin.api;
        } else {
            api = WXAPIFactory.createWXAPI(this, ExmobiSdkWeixin.APPID, false);
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest callback; the api chosen in
        // onCreate is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 微信发送过来的请求
     */
    @Override
    public void onReq(BaseReq req) {
        // Only request types 3 and 4 are routed; any other type goes straight to finishing.
        switch (req.getType()) {
            case 3: // 从微信获取消息
                goToGetMsg();
                break;
            case 4: // 在本应用中展示微信消息
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
        if (Utils.getTopActivity() != null) {
            Utils.getTopActivity().setVisible(true);
        }
        finish();
    }

    /**
     * 微信客户端回应给请求方运行结果
     */
    @Override
    public void onResp(BaseResp resp) {
        // The default of -1 covers every errCode not listed, so only ERR_OK maps to 0; for
        // example, cancel, denial or any other error all give -1.
        int resultCode = -1;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resultCode = 0;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resultCode = -1;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resultCode = -1;
                break;
        }
        // The static flag decides the route: an auth-code flow gets the whole response, any other
        // flow gets only the mapped code and errStr.
        if (ExmobiSdkWeixin.isGetAuthCode) {
            // 获取授权码
            ExmobiSdkWeixin.executeCallback(resp);
        } else {
            ExmobiSdkWeixin.executeOnTextCallback(resultCode, resp.errStr);
        }
        if (Utils.getTopActivity() != null) {
            Utils.getTopActivity().setVisible(true);
        }
        finish();
    }

    private void goToGetMsg() {
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
    }

}
