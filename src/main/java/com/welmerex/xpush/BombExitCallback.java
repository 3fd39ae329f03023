/*
 * Finishes the bomb flow on the handler's thread. If the receiver's bombDialog is still set, it
 * dismisses it, picks an app name, and raises an info alert whose action is script:forceexit. It
 * then clears the field, so a second message does nothing.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.common.AppListManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.util.AppUtil;

class BombExitCallback implements Handler.Callback{

	final Context context;
	final EventBroadcastReceiver receiver;
	
	BombExitCallback(EventBroadcastReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (receiver.bombDialog != null) {
			receiver.bombDialog.dismiss();
			String homepagename = "";
			// The home app's name from the app list is used when a home app id is configured;
			// otherwise the package's own app name is appended to the exit message.
			if(AppConfig2.getInstance().homeAppId != null && AppConfig2.getInstance().homeAppId.length() > 0){
				homepagename = AppListManager.getInstance().getAppInfo(
						AppConfig2.getInstance().homeAppId).name;
			} else {
				homepagename = AppUtils.getAppName(context);
			}
	        
			AppUtil.showAlert(AlertType.ALERT_INFO,
					context.getResources().getString(
							AppUtil.getResId(context, "R.string.exmobi_res_msg_tip")),
					context.getResources().getString(
							AppUtil.getResId(context, "R.string.exmobi_message_bombexit"))
							+ homepagename,
					"script:forceexit", null,
					0, context);

			receiver.bombDialog = null;
		}
		// Returning false lets the Handler still run its own handleMessage for this message.
		return false;
	}

}
