package com.welmerex.gaea.export.customalerm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an alarm that a page set, when AlarmManager wakes it: its caption and text as a
 * notification, with a vibration when the alarm asks to shake. The alarm is then done.
 */
public class CustomAlermReceiver extends BroadcastReceiver {
	static final String ACTION = "com.welmerex.gaea.export.customalerm.ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		String json = CustomAlermNotify.getInstance(context).getAlarm(id, context);
		if (json.length() == 0) {
			return;
		}
		try {
			JSONObject alarm = new JSONObject(json);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(ACTION, "alarms", NotificationManager.IMPORTANCE_HIGH));
				builder = new Notification.Builder(context, ACTION);
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm).setContentTitle(alarm.optString("caption"))
					.setContentText(alarm.optString("text")).setAutoCancel(true);
			nm.notify(id.hashCode(), builder.build());
			if (alarm.optInt("shake", 0) != 0) {
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
			}
		} catch (JSONException e) {
		}
		CustomAlermNotify.getInstance(context).removeAlarm(id, context);
	}
}
