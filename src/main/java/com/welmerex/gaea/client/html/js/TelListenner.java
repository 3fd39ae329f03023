package com.welmerex.gaea.client.html.js;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the phone's call state while the client runs: a ringing or answered call pauses the
 * page audio player, and it resumes once the call is over.
 */
public class TelListenner extends Service {

	private TelephonyManager telephony_;

	private boolean pausedByCall_;

	private final PhoneStateListener listener_ = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			JSAudioPlayerHolder player = JSAudioPlayerValue.audioplayerholder;
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (pausedByCall_ && player != null) {
					player.resume();
				}
				pausedByCall_ = false;
			} else if (player != null && player.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING) {
				player.pause();
				pausedByCall_ = true;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		telephony_ = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony_ != null) {
			telephony_.listen(listener_, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	public void onDestroy() {
		if (telephony_ != null) {
			telephony_.listen(listener_, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
