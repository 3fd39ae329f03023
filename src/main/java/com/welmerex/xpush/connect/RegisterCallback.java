/*
 * Handles the push server's reply to a register request. It closes the registrar's progress dialog
 * when progress was requested, clears the busy flag, and on an HTTP 200 reply parses the body to
 * choose a push mode and start the matching background services. A result code of "1" with content
 * starts a further registration using that content as the type. Any non-200 status stops the
 * background service and cancels the timer alarm. The script callback is always posted to the main
 * thread last, whatever the outcome.
 */
package com.welmerex.xpush.connect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.BGForPushService;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.core.PollState;
import com.welmerex.xpush.core.PushManager;
import com.welmerex.xpush.core.RegisterResponse;
import com.welmerex.xpush.core.ResponseListener;
import com.welmerex.xpush.data.PushResponse;

import org.mozilla.javascript.Function;

class RegisterCallback implements ResponseListener {
	final PushRegistrar registrar;
	final boolean progress;
	final Function callback;

	RegisterCallback(PushRegistrar r, boolean progress, Function callback) {
		this.registrar = r;
		this.progress = progress;
		this.callback = callback;
	}

	@Override
	public void onResponse(int type, int httpStatus, Object params,Context context){
		PushResponse rspregevt = (PushResponse) params;
		if (this.registrar.progressDialog != null && this.progress) {
			this.registrar.progressDialog.dismiss();
		}
		registrar.busy = false;
		if (rspregevt.status == 200) {
			RegisterResponse response = new RegisterResponse();
			Logger.log("xpush---rspregevt.rsp.body="+rspregevt.body);
			response.parse(rspregevt.body);
			// Result code "0" selects the push mode from the response content, falling back to the
			// push-type header for SMS and empty types.
			if ("0".equals(response.resultCode)) {
				if ("UDP".equals(response.content) || "POLL".equals(response.content)) {
			
					// UDP and POLL both set mode 1 and turn polling on; only UDP also sets
					// udpEnabled.
					this.registrar.pushMode = 1;
					Logger.log("xpush---============> 定时连接创建");
					PollState.active = true;
					if("UDP".equals(response.content)){
					PushManager.udpEnabled = true;
					}
					Intent alarmIntent = new Intent();
					alarmIntent.setAction(this.registrar.context.getPackageName()+ "com.fh.xpush.com.welmerex.timer");
					PendingIntent sender2 = PendingIntent.getBroadcast(
							this.registrar.context, 999, alarmIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager am2 = (AlarmManager) this.registrar.context
							.getSystemService(Context.ALARM_SERVICE);
					// The existing timer alarm is cancelled here; its action and request code 999
					// must match the ones stopPushServices uses.
					am2.cancel(sender2);
					Intent intent = new Intent(Intent.ACTION_RUN);
					intent.putExtra(
							"relesseWakeLock", true);
					intent.setClass(this.registrar.context, BackgroundService.class);
					intent.setAction("osboot");
					if(AppConfig2.getSetting().usePush){
						// BackgroundService starts only when push is enabled, but BGForPushService
						// starts regardless of that setting.
						this.registrar.context.startService(intent);
						}
					Intent i2 = new Intent(Intent.ACTION_RUN);
					i2.setClass(this.registrar.context,BGForPushService.class);
					i2.setAction("osboot");
					this.registrar.context.startService(i2);
				} else  if ("TCP".equals(response.content)) {

					 Intent intent = new Intent(Intent.ACTION_RUN);
                     intent.putExtra("relesseWakeLock", true);
					 intent.setClass(registrar.context, BackgroundService.class);
					 intent.setAction("osboot");
					if(AppConfig2.getSetting().usePush){
					 registrar.context.startService(intent);
					}
					
					Intent intent2 = new Intent(Intent.ACTION_RUN);
					intent2.setClass(this.registrar.context,TCPPushService.class);
					intent2.setAction("osboot");
					
						// The net-change extra is set on every TCP start, telling TCPPushService
						// it is being started as if the network changed.
						intent2.putExtra("com.welmerex.tcppush.net.change", true);
					if(AppConfig2.getSetting().usePush){
						this.registrar.context.startService(intent2);
						}
					Logger.log("xpush---============> 定时连接创建");
				} else if ("SMS".equals(rspregevt.headers.get("push-type"))) {
					this.registrar.pushMode = 0;
				} else if ("".equals(rspregevt.headers.get("push-type"))) {
					this.registrar.pushMode = 4;
				}
			} else if ("1".equals(response.resultCode) && response.content != null && response.content.trim().length() > 0) {
					// The server-provided content becomes the type of a new register request, sent
					// without callback or progress, and only when no registerAsync callback is
					// pending.
					if(registrar.pendingCallback==null)
					this.registrar.sendRegister(response.content.trim(), null, false);
			} else {
				Logger.log("xpush---rspregevt.resultcode="+response.resultCode+ "\n rspregevt.msg====" +  response.msg);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_RUN);
			  intent.putExtra("relesseWakeLock", true);
				intent.setClass(registrar.context, BackgroundService.class);
				intent.setAction("osboot");
			    registrar.context.stopService(intent);
			    Intent alarmIntent = new Intent();
				// Here the context passed in is used rather than the registrar's context.
				alarmIntent.setAction(context.getPackageName()+ "com.fh.xpush.com.welmerex.timer");
				PendingIntent sender2 = PendingIntent.getBroadcast(
						context, 999, alarmIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am2 = (AlarmManager)context
						.getSystemService(Context.ALARM_SERVICE);
				am2.cancel(sender2);
			Logger.log("xpush======="+rspregevt.status);
		}
		// Posting to the main handler makes the script call run on the main thread, since this
		// listener may be called from another thread.
		if (callback != null) {
			Handler handler = AppUtil.getMainHandler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					AppUtil.enterJsContext();
					JScript.call(callback, new Object[0]);
				}
			});
		}
	}
}
