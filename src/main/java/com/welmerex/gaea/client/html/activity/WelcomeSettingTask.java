package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.config.AppConfig2;

/**
 * Writes the settings file again when it was missing or its display data was.
 */
class WelcomeSettingTask implements Runnable {
	final WelcomeHandler handler;

	WelcomeSettingTask(WelcomeHandler welcomeHandler) {
		handler = welcomeHandler;
	}

	@Override
	public void run() {
		AppConfig2.getInstance().trySaveSetting();
	}
}
