package com.welmerex.xpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The SDK receiver's form of BombExitCallback: once the wipe is done, closes the wait dialog and
 * shows the alert whose button exits the client.
 */
class BombHandleCallback implements Handler.Callback {
	final ExmobiSDKReceiver receiver;
	final Context context;

	BombHandleCallback(ExmobiSDKReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (receiver.bombDialog != null) {
			receiver.bombDialog.dismiss();
			receiver.bombDialog = null;
		}
		AppUtil.showAlert(AlertType.ALERT_INFO,
				context.getResources().getString(AppUtil.getResId(context, "R.string.exmobi_res_msg_tip")),
				context.getResources().getString(AppUtil.getResId(context, "R.string.exmobi_message_bombexit"))
						+ AppUtils.getAppName(context),
				"script:forceexit", null, 0, context);
		return false;
	}
}
