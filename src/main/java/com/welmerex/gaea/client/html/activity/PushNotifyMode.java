package com.welmerex.gaea.client.html.activity;

/**
 * How a push message announces itself, as the setting pushnotimanner names it.
 */
public enum PushNotifyMode {
	Ring, Vibrate, Mute, RingAndVibrate
}
